/*
 * Drives the life cycle of one dashboard widget's view. createView inflates a layout, or bindView
 * reuses an existing root, and both then run a fixed bind sequence: find the title view, let the
 * subclass initialize its views, apply the project's theme, then run the onBind and onPostBind
 * hooks. Between calls the instance caches the title view and the name of the last applied theme,
 * so it serves one bound view at a time, and unbindView clears that state. Static builders produce
 * animators that blend the background's stroke color and fade its shadow and highlight layers.
 * Shared helpers fill titles and toggle enabled state.
 */
package com.zenbefen.android.widget.dashboard.action;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.views.WidgetConstraintLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetFrameLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetLinearLayout;
import com.zenbefen.android.widget.dashboard.views.WidgetRelativeLayout;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.card.MaterialCardView;

/**
 * Abstract class for an application widget.
 * <p>
 * Class that provides a common base behavior that can be redefined
 * depending on implementation type.
 *
 */
public abstract class BaseWidget {

    /**
     * Layout resource inflated by createView; set once by the subclass constructor and never
     * changed here.
     */
    private int layoutResId;

    /**
     * String resource shown when a title is empty; -1 means there is none, and the title methods
     * then show an empty string instead.
     */
    private int emptyTitleResId;

    /**
     * Title view found under ViewIds.title in the bound root; null when the layout has no such
     * view or after unbindView, and every title method returns early in that case.
     */
    private ThemedTextView titleView;
    /**
     * Name of the theme last styled onto the bound root. Each bind resets it to null so styling is
     * reapplied, and isThemeUnchanged compares against it to skip repeated styling.
     */
    private String themeName;

    /**
     * Builds a widget with no empty-title resource, so empty titles render as blank text.
     */
    public BaseWidget(int layoutResId) {
        this(layoutResId, -1);
    }

    public BaseWidget(int layoutResId, int labelResId) {
        this.layoutResId = layoutResId;
        this.emptyTitleResId = labelResId;
    }

    /**
     * Binds common data and visual state of widget.
     *
     * @param rootView a related root view
     * @param project  a related project
     * @param widget   a related widget
     */
    public void onBind(View rootView, Project project, Widget widget) {
    }

    /**
     * If awaken widget cares of device state it can here set an event listener.
     * Widget should manage all added listeners himself.
     *
     * @param rootView previously created root view
     * @param listener listener to get events from widget
     */
    public void setEventListener(View rootView, WidgetEventListener listener) {
    }

    /**
     * Called then a widget is shown in screen visible rect
     */
    public void onShow() {
    }

    /**
     * Called then a widget is hidden from screen visible rect
     */
    public void onHide() {
    }

    /**
     * Called then a widget view is attached after bind
     *
     * @param rootView a related root view
     */
    public void onViewAttached(View rootView) {
    }

    /**
     * Called then a widget view is detached after bind
     *
     * @param rootView a related root view
     */
    public void onViewDetached(View rootView) {
    }

    /**
     * Gets animator for activation
     */
    public Animator getActiveAnimator(Context context, View rootView, AppTheme theme, boolean dragged) {
        // Instance hook over the static builder so a subclass can replace or extend the activation
        // animation.
        return buildActiveAnimator(context, rootView, theme, dragged);
    }

    /**
     * Gets inactive animator
     */
    public Animator getInactiveAnimator(Context context, View rootView, AppTheme theme, boolean dragged) {
        // Instance hook over the static builder so a subclass can replace or extend the
        // deactivation animation.
        return buildInactiveAnimator(context, rootView, theme, dragged);
    }

    /**
     * Sets views enabled/disabled state.
     */
    public void setEnabledState(View rootView, Project project, Widget widget, boolean enabled) {
        // The root is toggled as a whole; the loop below then visits only its direct children,
        // never deeper descendants.
        setViewEnabled(rootView, enabled);

        if (!(rootView instanceof ViewGroup)) {
            return;
        }

        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = rootViewGroup.getChildAt(i);
            // Buttons and text inputs also get click and long-click toggled, so a disabled one
            // stops taking touches.
            if (childView instanceof ImageButton || childView instanceof EditText) {
                setViewEnabled(childView, enabled);
            } else if (childView instanceof TextView) {
                TextView childTextView = (TextView) childView;
                // Scrollable text views get the same full toggling. Plain labels only change their
                // enabled flag, which keeps them from becoming clickable when the widget is
                // enabled.
                if (childTextView.isVerticalScrollBarEnabled() || childTextView.isHorizontalScrollBarEnabled()) {
                    setViewEnabled(childView, enabled);
                } else {
                    childTextView.setEnabled(enabled);
                }
            } else {
                // Any other child, including a nested layout, only gets its enabled flag set; that
                // child's own children are left unchanged.
                childView.setEnabled(enabled);
            }
        }
    }

    /**
     * Sets click listener.
     */
    public void setClickListener(View rootView, Widget widget, View.OnClickListener clickListener) {
        rootView.setOnClickListener(clickListener);
    }

    /**
     * Updates title view.
     */
    public void updateTitle(View rootView, Widget widget) {
        // Does nothing when the bound layout had no title view.
        if (titleView == null) {
            return;
        }

        String label = widget.getLabel();
        // Empty or null label: a title-optional type hides the title (label "" gives GONE). Any
        // other type keeps the title and shows the empty-title resource, or blank text when that
        // is -1.
        if (TextUtils.isEmpty(label)) {
            WidgetType type = widget.getType();
            if (type.isTitleOptional()) {
                // Layout is requested only when visibility actually changes, so repeated binds
                // with the same state cause no extra layout passes.
                if (titleView.getVisibility() != View.GONE) {
                    titleView.setVisibility(View.GONE);
                    OsUtil.requestLayoutSafe(rootView);
                }
            } else {
                if (emptyTitleResId == -1) {
                    titleView.setText("");
                } else {
                    titleView.setText(emptyTitleResId);
                }
            }
        } else {
            WidgetType type = widget.getType();
            titleView.setText(label);
            // A non-empty label brings back a title that was hidden earlier. Types whose title is
            // not optional are never hidden by this method, so they need no visibility check.
            if (type.isTitleOptional() && titleView.getVisibility() != View.VISIBLE) {
                titleView.setVisibility(View.VISIBLE);
                OsUtil.requestLayoutSafe(rootView);
            }
        }
    }

    /**
     * Sets the title text, falling back to the empty title resource.
     */
    public void setTitle(String title) {
        // Unlike updateTitle, this never changes visibility, so a hidden title stays hidden even
        // when it gets new text.
        if (titleView == null) {
            return;
        }

        if (TextUtils.isEmpty(title)) {
            if (emptyTitleResId == -1) {
                titleView.setText("");
            } else {
                titleView.setText(emptyTitleResId);
            }
        } else {
            titleView.setText(title);
        }
    }

    /**
     * Binds all widget views.
     */
    private void bindViews(Context context, Project project, Widget widget, View rootView) {
        // Re-read on every bind because bindView may pass in a reused root.
        titleView = rootView.findViewById(ViewIds.title);
        // Clearing the cached name makes applyThemeIfChanged restyle this root even when the theme
        // has the same name as the one applied to the previously bound view.
        themeName = null;

        // Order matters. Subclass views must be found before styling touches them, and styling
        // runs before onBind, so colors that onBind sets from the model (such as a ColorWidget
        // icon tint) override the theme defaults.
        initViews(context, rootView, project, widget);
        applyThemeIfChanged(context, rootView, widget, project);
        onBind(rootView, project, widget);
        onPostBind(rootView, project, widget);
    }

    /**
     * Initialize all the widget views.
     */
    protected abstract void initViews(Context context, View rootView, Project project, Widget widget);

    /**
     * Binds data to all widget views.
     */
    protected void onPostBind(View rootView, Project project, Widget widget) {
    }

    /**
     * Release all widget views to prevent leaks.
     */
    protected abstract void releaseViews(View rootView);

    /**
     * Returns true when the theme name equals the cached one. Otherwise it records the new name as
     * a side effect and returns false, so two calls with theme A after a bind give false, then
     * true.
     */
    private boolean isThemeUnchanged(AppTheme theme) {
        String newThemeName = theme.getName();
        if (TextUtils.equals(themeName, newThemeName)) {
            return true;
        }
        themeName = newThemeName;
        return false;
    }

    /**
     * Applies theme style.
     */
    protected void applyThemeStyle(Context context, View rootView, ThemesManager themesManager, AppTheme theme, Project project) {
        WidgetBaseStyle base = theme.widget;
        if (titleView != null) {
            // The title gets the theme's name-label text style before the background is handled.
            TextStyle labelTextStyle = theme.getTextStyle(base.getNameLabelTextStyle());
            titleView.applyTextStyle(theme, labelTextStyle);
        }

        Drawable background = rootView.getBackground();
        // Only the listed widget container types with a layered background are restyled; any other
        // root keeps its background as it is.
        if (background instanceof LayerDrawable
                && (rootView instanceof WidgetLinearLayout
                || rootView instanceof WidgetFrameLayout || rootView instanceof WidgetRelativeLayout
                || rootView instanceof WidgetConstraintLayout || rootView instanceof MaterialCardView)
                ) {
            // mutate gives this view its own drawable state, so stroke and alpha changes do not
            // spread to other views inflated from the same background resource.
            LayerDrawable layers = (LayerDrawable) background.mutate();
            ThemeViews.styleWidgetBackground(layers, context, theme, base);
            // For an active project the background is set to its resting state. The stroke uses
            // the project-active color when widget backgrounds are on, else the widget background
            // color, and the shadow and highlight layers become fully transparent.
            if (project.isActive()) {
                // The layer list must hold GradientDrawable layers under these three ids; a
                // missing layer or another drawable type makes the calls below fail.
                GradientDrawable backgroundLD = (GradientDrawable) layers.findDrawableByLayerId(ViewIds.widget_bg_back);
                backgroundLD.setStroke(OsUtil.dpToPxInt(base.getBorderStrokeWidth(), context),
                        project.isWidgetBackgroundOn() ? theme.getProjectActiveBackgroundColor() : theme.getWidgetBackgroundColor());

                GradientDrawable shadowLD = (GradientDrawable) layers.findDrawableByLayerId(ViewIds.widget_bg_shadow);
                shadowLD.setAlpha(0);

                GradientDrawable highlightLD = (GradientDrawable) layers.findDrawableByLayerId(ViewIds.widget_bg_highlight);
                highlightLD.setAlpha(0);
            }
        }
    }

    /**
     * Applies widget's theme style if theme changed.
     */
    public final void applyThemeIfChanged(Context context, View rootView, Widget widget, Project project) {
        ThemesManager themesManager = ThemesManager.getInstance();
        AppTheme appTheme = themesManager.getProjectTheme(project);
        // Skips both style passes when the project's theme name matches the one last applied to
        // this root.
        if (isThemeUnchanged(appTheme)) {
            return;
        }

        // Base style runs first and the subclass's type-specific style second, so the subclass's
        // settings win where both touch the same view.
        applyThemeStyle(context, rootView, themesManager, appTheme, project);
        applyWidgetStyle(context, rootView, themesManager, appTheme, widget);
    }

    /**
     * Applies widget's theme style for any theme state.
     */
    public final void refreshTheme(Context context, View rootView, Project project) {
        ThemesManager themesManager = ThemesManager.getInstance();
        AppTheme appTheme = themesManager.getProjectTheme(project);
        // Restyles the title and background unconditionally. The type-specific style is not
        // reapplied and the cached theme name is not updated.
        applyThemeStyle(context, rootView, themesManager, appTheme, project);
    }

    /**
     * Applies widget's theme styles that are most specific for the widget type.
     */
    protected abstract void applyWidgetStyle(Context context, View rootView, ThemesManager themesManager, AppTheme theme, Widget widget);

    /**
     * Creates view for current widget.
     *
     * @param project the project source of widget
     * @param widget  the widget instance
     * @return a created view for widget
     */
    public View createView(Context context, Project project, Widget widget) {
        // Inflated without a parent, so no container supplies layout params here; the caller
        // attaches the returned root.
        View rootView = LayoutInflater.from(context).inflate(layoutResId, null);
        bindViews(context, project, widget, rootView);
        return rootView;
    }

    /**
     * Binds widget data to view.
     */
    public View bindView(Context context, Project project, Widget widget, View rootView) {
        if (rootView == null) {
            // if root view is null then bind will create a view and return it
            return createView(context, project, widget);
        }

        // A reused root is rebound in place. bindViews looks up the title again and forces
        // restyling of this root.
        bindViews(context, project, widget, rootView);
        return rootView;
    }

    /**
     * Unbinds view.
     */
    public void unbindView(View rootView) {
        // Subclass references are released first, then the title view; after this the title
        // methods do nothing until the next bind.
        releaseViews(rootView);
        titleView = null;
    }

    /**
     * Gets a title view.
     */
    protected TextView getTitleView() {
        return titleView;
    }

    /**
     * Sets the text to text view.
     */
    public void setTitleText(TextView textView, String text) {
        if (textView == null) {
            return;
        }

        // Same empty-text fallback as setTitle, but for any text view, such as the title view of a
        // WidgetValueLayout.
        if (TextUtils.isEmpty(text)) {
            if (emptyTitleResId == -1) {
                textView.setText("");
            } else {
                textView.setText(emptyTitleResId);
            }
        } else {
            textView.setText(text);
        }
    }

    /**
     * Builds animator for switching between inactive and active display.
     */
    public static Animator buildActiveAnimator(Context context, View rootView, AppTheme theme, boolean dragged) {
        // Returns an empty set when the root is not one of the styled container types or has no
        // layer list, so callers can start the result either way.
        AnimatorSet animatorSet = new AnimatorSet();

        Drawable background = rootView.getBackground();
        if ((rootView instanceof WidgetLinearLayout
                || rootView instanceof WidgetFrameLayout
                || rootView instanceof WidgetRelativeLayout
                || rootView instanceof WidgetConstraintLayout
                || rootView instanceof MaterialCardView)
                && background instanceof LayerDrawable) {
            WidgetBaseStyle base = theme.widget;

            LayerDrawable layers = (LayerDrawable) background.mutate();

            GradientDrawable backgroundLD = (GradientDrawable) layers.findDrawableByLayerId(ViewIds.widget_bg_back);
            GradientDrawable shadowLD = (GradientDrawable) layers.findDrawableByLayerId(ViewIds.widget_bg_shadow);
            GradientDrawable highlightLD = (GradientDrawable) layers.findDrawableByLayerId(ViewIds.widget_bg_highlight);

            final int inactiveStrokeColor = theme.parseColor(base.getBorderStrokeColor());
            // The "active" color is the project-active background color while dragged, otherwise
            // the widget background color; the "inactive" color is parsed from the theme's border
            // color.
            final int activeStrokeColor = dragged ? theme.getProjectActiveBackgroundColor() : theme.getWidgetBackgroundColor();
            // Width is converted once and reused for every frame, because setStroke needs it along
            // with each new color.
            int strokeWidth = OsUtil.dpToPxInt(base.getBorderStrokeWidth(), context);

            // Activation moves the stroke from the active color to the border color while both
            // layers fade in from alpha 0 to 255.
            ValueAnimator strokeAnimator = ValueAnimator.ofInt(activeStrokeColor, inactiveStrokeColor);
            // ArgbEvaluator blends each color channel separately; plain int interpolation of
            // packed colors would pass through unrelated colors.
            strokeAnimator.setEvaluator(new ArgbEvaluator());
            strokeAnimator.addUpdateListener(new StrokeAnimatorListener(backgroundLD, strokeWidth));

            ValueAnimator shadowAnimator = ValueAnimator.ofInt(0, 255);
            shadowAnimator.addUpdateListener(new AlphaAnimatorListener(shadowLD));

            ValueAnimator highlightAnimator = ValueAnimator.ofInt(0, 255);
            highlightAnimator.addUpdateListener(new AlphaAnimatorListener(highlightLD));

            // All three animators start at once and share the set's timing.
            animatorSet.playTogether(strokeAnimator, shadowAnimator, highlightAnimator);
        }

        return animatorSet;
    }

    /**
     * Builds animator for switching between active and inactive display.
     */
    public static Animator buildInactiveAnimator(Context context, View rootView, AppTheme theme, boolean dragged) {
        AnimatorSet animatorSet = new AnimatorSet();

        Drawable background = rootView.getBackground();
        if ((rootView instanceof WidgetLinearLayout
                || rootView instanceof WidgetFrameLayout
                || rootView instanceof WidgetRelativeLayout
                || rootView instanceof WidgetConstraintLayout
                || rootView instanceof MaterialCardView)
                && background instanceof LayerDrawable) {
            WidgetBaseStyle base = theme.widget;

            LayerDrawable layers = (LayerDrawable) background.mutate();

            GradientDrawable backgroundLD = (GradientDrawable) layers.findDrawableByLayerId(ViewIds.widget_bg_back);
            GradientDrawable shadowLD = (GradientDrawable) layers.findDrawableByLayerId(ViewIds.widget_bg_shadow);
            GradientDrawable highlightLD = (GradientDrawable) layers.findDrawableByLayerId(ViewIds.widget_bg_highlight);

            final int inactiveStrokeColor = theme.parseColor(base.getBorderStrokeColor());
            final int activeStrokeColor = dragged ? theme.getProjectActiveBackgroundColor() : theme.getWidgetBackgroundColor();
            int strokeWidth = OsUtil.dpToPxInt(base.getBorderStrokeWidth(), context);

            // Mirror of the activation animation: the stroke returns from the border color to the
            // active color, and both layers fade out from 255 to 0.
            ValueAnimator strokeAnimator = ValueAnimator.ofInt(inactiveStrokeColor, activeStrokeColor);
            strokeAnimator.setEvaluator(new ArgbEvaluator());
            strokeAnimator.addUpdateListener(new StrokeAnimatorListener(backgroundLD, strokeWidth));

            ValueAnimator shadowAnimator = ValueAnimator.ofInt(255, 0);
            shadowAnimator.addUpdateListener(new AlphaAnimatorListener(shadowLD));

            ValueAnimator highlightAnimator = ValueAnimator.ofInt(255, 0);
            highlightAnimator.addUpdateListener(new AlphaAnimatorListener(highlightLD));

            animatorSet.playTogether(strokeAnimator, shadowAnimator, highlightAnimator);
        }

        return animatorSet;
    }

    /**
     * Enabled, clickable and long-clickable are set together, so the view's touch handling follows
     * its enabled state.
     */
    private void setViewEnabled(View view, boolean enable) {
        view.setClickable(enable);
        view.setLongClickable(enable);
        view.setEnabled(enable);
    }

    /**
     * Listener that updates drawable stroke color.
     */
    private static class StrokeAnimatorListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        /**
         * Dropped when the listener receives an end or cancel callback, after which updates are
         * ignored and no drawable reference is kept.
         */
        private GradientDrawable drawable;
        private int strokeWidth;

        StrokeAnimatorListener(GradientDrawable drawable, int strokeWidth) {
            this.drawable = drawable;
            this.strokeWidth = strokeWidth;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (drawable == null) {
                return;
            }

            // ArgbEvaluator yields a packed color; the width stays fixed and only the color
            // changes per frame.
            int color = (int) animation.getAnimatedValue();
            drawable.setStroke(strokeWidth, color);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            drawable = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            drawable = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Listener that updates drawable alpha
     */
    private static class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        /**
         * Dropped on end or cancel, just like the stroke listener's drawable.
         */
        private Drawable drawable;

        AlphaAnimatorListener(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (drawable == null) {
                return;
            }

            // Values run between 0 and 255 in the direction the builder chose.
            int alpha = (int) animation.getAnimatedValue();
            drawable.setAlpha(alpha);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            drawable = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            drawable = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

}
