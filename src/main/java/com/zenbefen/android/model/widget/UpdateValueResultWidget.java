/*
 * Contract for widgets that take a pin value for a device and return a boolean result.
 */
package com.zenbefen.android.model.widget;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.PinType;

public interface UpdateValueResultWidget {

    boolean updateValue(Project project, int deviceId, PinType pinType, int pin, String value);

}
