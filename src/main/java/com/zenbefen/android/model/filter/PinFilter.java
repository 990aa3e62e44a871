/*
 * Empty marker type that extends Serializable; each implementation declares its own filter method.
 */
package com.zenbefen.android.model.filter;

import java.io.Serializable;

public interface PinFilter extends Serializable {
}
