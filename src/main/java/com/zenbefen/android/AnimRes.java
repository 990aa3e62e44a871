/*
 * Re-exports the app's screen transition animation ids as constants of this package: slides in
 * four directions and a stay, each equal to its R.anim id.
 */
package com.zenbefen.android;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Integer handles for animation resources, the screen transitions.
 */
public final class AnimRes {
    public static final int slide_down = R.anim.slide_down;
    public static final int slide_from_left = R.anim.slide_from_left;
    public static final int slide_from_right = R.anim.slide_from_right;
    public static final int slide_to_left = R.anim.slide_to_left;
    public static final int slide_to_right = R.anim.slide_to_right;
    public static final int slide_up = R.anim.slide_up;
    public static final int stay = R.anim.stay;
}
