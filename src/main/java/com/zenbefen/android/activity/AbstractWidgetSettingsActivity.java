/*
 * Base screen for editing the settings of one widget of type T in a project. onCreate reads
 * "projId" and "id" from the launch extras, or from saved state on recreation, and loads the
 * widget from UserProfile. It finishes early if anything is missing, and otherwise hands the
 * widget to onWidgetLoaded. Back and the home button both go through saveAndExit, which lets the
 * subclass apply its settings, optionally sends UpdateWidgetAction, and returns the widget id with
 * RESULT_OK. The project's theme, when the project exists, drives the background colour.
 */
package com.zenbefen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.action.widget.UpdateWidgetAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;

public abstract class AbstractWidgetSettingsActivity<T extends Widget> extends AbstractActivity {

    protected int projectId;
    protected int widgetId;

    protected ScrollView scrollView;

    protected T widget;

    protected String getSettingsTitle() {
        WidgetType wt = getWidgetType();
        return getString(StringIds.format_title_widget_settings, getString(wt.getTitleResId()));
    }

    protected abstract int getLayoutResId();

    protected abstract WidgetType getWidgetType();

    protected void initScrollView() {
        this.scrollView = (ScrollView) findViewById(ViewIds.layout_top);
    }

    protected void saveAndExit() {
        Bundle data = new Bundle(2);

        data.putInt("id", widgetId);

        if (widget != null) {
            applySettings(widget);
            // Subclasses can return false from shouldSendUpdate to apply settings to the widget
            // without sending UpdateWidgetAction.
            if (shouldSendUpdate()) {
                sendAction(new UpdateWidgetAction(projectId, widget));
            }
        }

        // The result carries "id" even when widget is null, so callers always get the id back.
        Intent intent = new Intent();
        intent.putExtras(data);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    protected abstract void applySettings(T widget);

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme theme = getAppTheme();
        int backgroundColor = theme.parseColor(theme.widgetSettings.body.getBackgroundColor());
        this.scrollView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(getLayoutResId());

        initScrollView();

        enableBackNavigation();

        boolean isNewState = (state == null);
        // A first creation reads the intent extras, and a recreation reads the state saved by
        // onSaveInstanceState. getInt returns 0 for a missing key.
        Bundle data = isNewState ? getIntent().getExtras() : state;
        if (data == null) {
            finish();
            return;
        }

        projectId = data.getInt("projId");
        widgetId = data.getInt("id");

        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project == null) {
            finish();
            return;
        }

        // The cast is unchecked, so a widget of another type is only detected when a subclass uses
        // it as T, which fails with ClassCastException.
        widget = (T) project.getWidget(widgetId);
        if (widget == null) {
            AppLogger.logError("AbstractEditActivity", "onCreate", new IllegalArgumentException("widget is null"));
            finish();
            return;
        }

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setTitle(getSettingsTitle());

        onWidgetLoaded(widget);

        scrollView.setFocusable(true);
        scrollView.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        widget = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            saveAndExit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("projId", projectId);
        outState.putInt("id", widgetId);
    }

    protected boolean shouldSendUpdate() {
        return true;
    }

    protected void onWidgetLoaded(T widget) {
    }

    @Override
    public AppTheme getAppTheme() {
        // The project theme is used when projectId resolves to a project, and the current app
        // theme otherwise. onThemeChanged takes its background colour from this.
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            return ThemesManager.getInstance().getProjectTheme(project);
        }
        return ThemesManager.getInstance().getCurrentAppTheme();
    }

}
