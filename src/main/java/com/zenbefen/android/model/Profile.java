package com.zenbefen.android.model;

import java.util.List;

/**
 * The user's profile as the server sends it on login: projects, apps and the last pin values.
 * Any part may be missing from the JSON and is then null.
 */
public class Profile {

    private List<Project> projects;
    private List<App> apps;
    private PinStorage pinsStorage;

    public List<App> getApps() {
        return apps;
    }

    public PinStorage getPinsStorage() {
        return pinsStorage;
    }

    public List<Project> getProjects() {
        return projects;
    }
}
