package app.ui.ids;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Integer handles for the animation resources of the export screens, the screen transitions.
 */
public final class AnimRes {
    public static final int slide_down = R.anim.slide_down;
    public static final int slide_up = R.anim.slide_up;
    public static final int stay = R.anim.stay;
}
