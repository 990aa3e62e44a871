/*
 * Checks, in one Robolectric test on a plain Application, that the numeric id classes ViewIds,
 * app.ui.ids.ViewIds, PluralIds, BoolIds, IntegerIds, ArrayIds, PinnedMenuIds and R resolve
 * against the built resources. Ids are checked by entry name, and the rest by the value they read.
 */
package com.zenbefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The numeric id classes of the code name the resources that aapt builds under the same numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    @Test
    public void pinnedIdsNameTheirResources() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("action_ok", resources.getResourceEntryName(ViewIds.action_ok));
        // Both ViewIds classes must carry the same number for action_ok, or one of these two
        // lookups names another entry.
        assertEquals("action_ok", resources.getResourceEntryName(app.ui.ids.ViewIds.action_ok));
        // Quantity 2 picks the plural form and the second 2 fills its format argument, giving "2
        // devices".
        assertEquals("2 devices", resources.getQuantityString(PluralIds.devices, 2, 2));
        assertFalse(resources.getBoolean(BoolIds.screen_resizable));
        assertEquals(200, resources.getInteger(IntegerIds.switch_toggle_duration));
        assertEquals(3, resources.getStringArray(ArrayIds.accelerometer_descriptions).length);
        assertEquals("qr", resources.getResourceEntryName(PinnedMenuIds.qr));
        assertEquals("server_prod_crt", resources.getResourceEntryName(R.server_prod_crt));
        assertEquals("joda_africa_abidjan", resources.getResourceEntryName(R.joda_africa_abidjan));
    }
}
