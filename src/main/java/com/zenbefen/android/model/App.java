package com.zenbefen.android.model;

/**
 * An app the user built from projects: its id and the ids of its projects. Apps with the same id
 * are equal.
 */
public class App {

    private String id;
    private int[] projectIds = new int[0];

    public String getId() {
        return id;
    }

    public int[] getProjectIds() {
        return projectIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        App app = (App) o;
        return id != null ? id.equals(app.id) : app.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
