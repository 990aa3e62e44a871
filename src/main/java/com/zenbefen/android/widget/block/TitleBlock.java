package com.zenbefen.android.widget.block;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Row block with an icon and a title. The views come from getLayoutResId, which subclasses
 * replace to add their own views beside these. The title takes the theme's device name style; the
 * block color, the theme's device icon color, tints the icon and, unless locked, the title.
 */
public class TitleBlock extends LinearLayout implements ThemeListener {

    /**
     * Row kind from the blockType attribute; lists use it to tell their add and erase rows from
     * item rows. 0 when not set.
     */
    private int type;

    private ImageView iconView;
    private TextView titleView;

    private String themeName;
    private int color;

    /**
     * Set by setIconColor: the icon keeps that color instead of the block color.
     */
    private boolean iconColorSet;
    /**
     * Set by clearIconColor: the icon is drawn untinted.
     */
    private boolean iconColorCleared;
    /**
     * Set by lockTitleColor: the title keeps its text style color.
     */
    private boolean titleColorLocked;

    public TitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBlock(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        inflate(context, getLayoutResId(), this);
        onViewInit();

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBlock);
            type = ta.getInt(R.styleable.TitleBlock_blockType, 0);
            CharSequence title = ta.getText(R.styleable.TitleBlock_title);
            if (title != null) {
                setTitle(title);
            }
            int iconRes = ta.getResourceId(R.styleable.TitleBlock_icon, 0);
            if (iconRes != 0) {
                setIcon(iconRes);
            }
            ta.recycle();
        }

        onThemeChanged(ThemesManager.getInstance().getCurrentAppTheme());
    }

    protected int getLayoutResId() {
        return R.layout.block_title;
    }

    /**
     * Finds the views of the inflated layout. Subclasses call super first, then find their own.
     */
    protected void onViewInit() {
        iconView = findViewById(ViewIds.icon);
        titleView = findViewById(ViewIds.title);
    }

    public int getType() {
        return type;
    }

    /**
     * The block color that the theme last gave, or 0 before any theme.
     */
    protected int getColor() {
        return color;
    }

    /**
     * Same-named themes are skipped, so a row is styled once however often it is bound.
     */
    @Override
    public void onThemeChanged(AppTheme appTheme) {
        if (TextUtils.equals(appTheme.getName(), themeName)) {
            return;
        }
        themeName = appTheme.getName();

        applyTextStyles(appTheme);

        color = appTheme.parseColor(appTheme.devices.getIconColor());
        applyColors(appTheme, color);
    }

    protected void applyTextStyles(AppTheme appTheme) {
        ThemedTextView.applyStyle(titleView, appTheme, appTheme.getTextStyle(appTheme.devices.getNameTextStyle()));
    }

    /**
     * Runs after applyTextStyles, so the title color set here replaces the text style color.
     */
    protected void applyColors(AppTheme appTheme, int color) {
        if (!iconColorSet && !iconColorCleared) {
            iconView.setColorFilter(color);
        }
        if (!titleColorLocked) {
            titleView.setTextColor(color);
        }
    }

    /**
     * From here on the title keeps the color of its text style.
     */
    protected void lockTitleColor() {
        titleColorLocked = true;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleAlpha(float alpha) {
        titleView.setAlpha(alpha);
    }

    /**
     * The tint in force stays on the icon view, so it applies to the new image too.
     */
    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the device icon of the given name.
     */
    public void setIcon(String iconName) {
        setIcon(DeviceIcons.getIconId(iconName, getContext()));
    }

    public void setIconAlpha(float alpha) {
        iconView.setAlpha(alpha);
    }

    /**
     * Tints the icon with the given color, which theme changes keep.
     */
    public void setIconColor(int color) {
        iconColorSet = true;
        iconColorCleared = false;
        iconView.setColorFilter(color);
    }

    /**
     * Draws the icon untinted, for icons that carry their own colors, until setIconColor.
     */
    public void clearIconColor() {
        iconColorSet = false;
        iconColorCleared = true;
        iconView.clearColorFilter();
    }

}
