package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.themes.AppTheme;

import java.util.List;

/**
 * Widgets whose colors follow the app theme. checkAndFixTheme changes nothing unless overridden.
 */
public interface ThemableWidget {

    /**
     * @return true if changes have been applied.
     */
    boolean changeTheme(AppTheme oldTheme, AppTheme newTheme, boolean deepThemeCheck, List<ServerAction> actions, int projectId);

    /**
     * @return true if changes have been applied.
     */
    default boolean checkAndFixTheme(AppTheme theme) {
        return false;
    }

}
