/*
 * Widget that takes several string values at once through varargs.
 */
package com.zenbefen.android.model.widget;

public interface MultipleValueWidget {

    void setValues(String... values);

}
