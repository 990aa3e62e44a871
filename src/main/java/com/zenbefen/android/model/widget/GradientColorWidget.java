/*
 * Subtype of ColorWidget that declares no methods of its own.
 */
package com.zenbefen.android.model.widget;

public interface GradientColorWidget extends ColorWidget {

}
