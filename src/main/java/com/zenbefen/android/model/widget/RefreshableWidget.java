/*
 * Contract for widgets that refresh themselves for a user and a project.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.auth.User;

public interface RefreshableWidget {

    boolean refresh(User user, Project dash);

}
