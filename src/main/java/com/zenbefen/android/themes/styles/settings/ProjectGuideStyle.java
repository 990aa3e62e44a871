package com.zenbefen.android.themes.styles.settings;

/**
 * Style of the sharing guide and link blocks in project settings. No screen reads any of its
 * values yet, so it holds none.
 */
public class ProjectGuideStyle {

    public ProjectGuideStyle() {
    }
}
