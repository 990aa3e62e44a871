/*
 * Shows a dialog that takes its look from the current ThemesManager theme and its text and buttons
 * from a Builder. The Builder collects the title, message, button text resources, listeners and
 * cancel flags, and create passes it to the constructor. The constructor inflates the alert
 * layout, finds its views, styles them with the picker colors and font, then fills or hides each
 * part and sizes the window. Each button runs its listener and then dismisses the dialog.
 */
package com.zenbefen.android.themes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.Picker;
import com.zenbefen.android.util.OsUtil;

/**
 * Colorized dialog.
 */
public class ThemedAlertDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Package-private, so callers go through Builder.create; the dialog style comes from
     * ThemesManager before any view exists.
     */
    ThemedAlertDialog(Context context, final Builder builder) {
        super(context, ThemesManager.getInstance().getDialogStyle());

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.alert, null);
        setContentView(view);

        titleView = view.findViewById(ViewIds.title);
        contentView = view.findViewById(ViewIds.content);
        positiveButton = view.findViewById(ViewIds.action_positive);
        negativeButton = view.findViewById(ViewIds.action_negative);

        ThemesManager themesManager = ThemesManager.getInstance();
        AppTheme theme = themesManager.getCurrentAppTheme();

        // Runs after the findViewById calls because it writes to the view fields.
        applyTheme(view, themesManager, theme);

        // An empty or null title or message hides its view rather than showing a blank line.
        if (TextUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(builder.title);
        }

        if (TextUtils.isEmpty(builder.message)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(builder.message);
            // Links in the message are detected with Linkify.ALL, and LinkMovementMethod makes
            // taps on them reach the link spans.
            OsUtil.addLinks(contentView, Linkify.ALL);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // -1 means no text was set, and the button is hidden; with setPositiveButtonText alone the
        // default no-op listener stays, so a click only dismisses.
        if (builder.positiveButtonTextRes == -1) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(builder.positiveButtonTextRes);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismiss, so it still sees the dialog open.
                    builder.positiveListener.onPositiveClick(ThemedAlertDialog.this);
                    ThemedAlertDialog.this.dismiss();
                }
            });
        }

        if (builder.negativeButtonTextRes == -1) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(builder.negativeButtonTextRes);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.negativeListener.onNegativeClick(ThemedAlertDialog.this);
                    ThemedAlertDialog.this.dismiss();
                }
            });
        }

        Window window = getWindow();
        if (window != null) {
            // Copying the current attributes first keeps the style's settings, and only width,
            // height and gravity change. Width is three quarters of the screen, e.g. 1080 px gives
            // 1080 * 3 / 4 = 810, multiplied before dividing in int arithmetic.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    private void applyTheme(View rootLayout, ThemesManager themesManager, AppTheme theme) {
        Picker picker = theme.widgetSettings.picker;

        // Title and message both use the typeface of the picker header style, while the message
        // and both buttons share the pin type style's color.
        TextStyle titleStyle = theme.getTextStyle(picker.getHeaderTextStyle());
        Typeface titleTypeface = themesManager.loadTypeface(getContext(), titleStyle.getFont(theme));

        // Resolved through parseColor(int), so the text style's own alpha is not applied.
        int contentColor = theme.parseColor(
                theme.getTextStyle(theme.widgetSettings.picker.getPinTypeTextStyle()).getColor()
        );

        // create theme style
        Drawable background = ThemeViews.createDialogBackground(rootLayout.getContext(), theme.parseColor(picker.getBackgroundColor()
        ));
        // The background drawable is built from the picker background color.
        rootLayout.setBackground(background);

        // apply to title
        titleView.setTextColor(theme.parseColor(titleStyle.getColor()));
        titleView.setTypeface(titleTypeface);
        // OR-ing keeps the flags already set and adds subpixel text positioning.
        titleView.setPaintFlags(titleView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // apply to content
        contentView.setTextColor(contentColor);
        contentView.setTypeface(titleTypeface);
        contentView.setPaintFlags(contentView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        // Links in the message take the theme's primary color.
        contentView.setLinkTextColor(theme.getPrimaryColor());

        // apply to buttons
        negativeButton.setTextColor(contentColor);
        positiveButton.setTextColor(contentColor);
    }

    /**
     * With nothing set, the dialog is cancelable by back and by an outside touch, has no buttons,
     * and hides title and message.
     */
    public static class Builder {

        private CharSequence title;
        private CharSequence message;

        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        private int positiveButtonTextRes = -1;
        /**
         * The no-op defaults let the click handlers call the listener without a null check.
         */
        private PositiveButtonListener positiveListener = new PositiveButtonListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {

            }
        };

        private int negativeButtonTextRes = -1;
        private NegativeButtonListener negativeListener = new NegativeButtonListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {

            }
        };

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Both flags are set together; the constructor applies them through setCancelable and
         * setCanceledOnTouchOutside.
         */
        public Builder setCancelableOptions(boolean cancelable, boolean canceledOnTouchOutside) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setPositiveButtonText(int positiveButtonTextRes) {
            this.positiveButtonTextRes = positiveButtonTextRes;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonTextRes,
                                         PositiveButtonListener positiveListener) {
            this.positiveButtonTextRes = positiveButtonTextRes;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonTextRes,
                                         NegativeButtonListener negativeListener) {
            this.negativeButtonTextRes = negativeButtonTextRes;
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values, so one builder can
         * create several dialogs.
         */
        public ThemedAlertDialog create(Context context) {
            return new ThemedAlertDialog(context, this);
        }

    }

    public interface PositiveButtonListener {

        void onPositiveClick(Dialog dialog);

    }

    public interface NegativeButtonListener {

        void onNegativeClick(Dialog dialog);

    }

}
