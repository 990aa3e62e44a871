/*
 * Each test builds the app host from the seed file and logs in, and tearDown closes the host. The
 * test opens the device screen for project 1's device 0 and opens the icon picker from it. It then
 * taps the third cell of the picker's grid and closes the dialog. Finally it checks that the
 * device now holds the matching entry of DeviceIcons' list.
 */
package com.zenbefen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.AppHost;
import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.fragment.picker.IconPickerDialog;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The icon picker, as the device screen opens it for the seeded project's board
 * (settings-user.json): the icon tapped on its grid comes back to the screen, which gives it to
 * the device.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IconPickerTest {

    /**
     * Built afresh in setUp and closed in tearDown, so each test starts from the same seed file.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The seed is read as UTF-8 from the classpath next to this class; getResourceAsStream
        // returns null if settings-user.json is not there.
        host = AppHost.start(new InputStreamReader(
                IconPickerTest.class.getResourceAsStream("settings-user.json"), StandardCharsets.UTF_8));
        host.logIn(AppHost.DEMO_EMAIL, AppHost.DEMO_PASSWORD);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void iconTappedOnTheGridIsReturnedToTheDeviceScreen() {
        Intent intent = new Intent(host.app, DeviceActivity.class);
        intent.putExtra("projectId", 1);
        intent.putExtra("deviceId", 0);
        DeviceActivity screen = host.launch(DeviceActivity.class, intent);

        // The test calls idle before the lookup so that the work the click posts has run and the
        // fragment can be found by its tag.
        screen.findViewById(R.id.icon_button).performClick();
        host.idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("image_picker");
        assertTrue(fragment instanceof IconPickerDialog);
        Dialog dialog = fragment.getDialog();

        RecyclerView grid = dialog.findViewById(R.id.grid);
        // The grid is measured and laid out by hand at 1080 by 1920 so its holders are created and
        // bound; findViewHolderForAdapterPosition only finds holders of laid-out rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Position 2 is the third icon, the same index read from the icon list at the end.
        RecyclerView.ViewHolder third = grid.findViewHolderForAdapterPosition(2);
        assertNotNull(third);
        third.itemView.performClick();
        // Only after closing and idling is the device checked, so the chosen icon has reached the
        // screen and the device.
        dialog.findViewById(R.id.action_close).performClick();
        host.idle();

        List<String> icons = DeviceIcons.getIconUris();
        Device device = UserProfile.INSTANCE.getProjectById(1).getDevice(0);
        // The stored name must equal the URI at index 2 of getIconUris, which ties the grid's
        // order to that list's order.
        assertEquals(icons.get(2), device.getIconName());
    }
}
