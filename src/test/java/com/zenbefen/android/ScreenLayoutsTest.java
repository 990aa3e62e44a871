package com.zenbefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * The layouts of the start and login screens inflate under the app theme and hold the views that
 * StartActivity, LoginActivity and their base classes look up, of the classes they cast them to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenLayoutsTest {

    private Context context;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // As in App.onCreate: the build's theme is current before any themed view is made.
        String theme = application.getString(R.string.app_theme);
        ThemesManager themesManager = ThemesManager.getInstance();
        themesManager.setDefaultTheme(theme);
        themesManager.setCurrentTheme(theme);
        themesManager.getCurrentTheme(application);

        context = new ContextThemeWrapper(application, R.style.AppTheme);
    }

    private View inflate(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    @Test
    public void startLayoutHoldsTheButtonsAndNames() {
        View root = inflate(R.layout.act_start);

        assertNotNull(root.findViewById(ViewIds.layout_top));
        assertTrue(root.findViewById(R.id.text_product) instanceof TextView);
        assertTrue(root.findViewById(R.id.text_company) instanceof TextView);
        // StartActivity sets no text on its buttons: the layout labels them.
        TextView login = root.findViewById(R.id.login_button);
        TextView signUp = root.findViewById(R.id.signup_button);
        assertEquals(context.getString(R.string.action_login), login.getText().toString());
        assertEquals(context.getString(R.string.action_signup), signUp.getText().toString());
    }

    @Test
    public void loginLayoutHoldsTheToolbarFieldsAndButton() {
        View root = inflate(R.layout.act_login);

        // AbstractActivity and AbstractLoginActivity look these up through the pinned ids.
        assertTrue(root.findViewById(ViewIds.toolbar) instanceof ThemedToolbar);
        assertNotNull(root.findViewById(ViewIds.layout_top));
        assertTrue(root.findViewById(ViewIds.txt_error) instanceof TextView);

        assertTrue(root.findViewById(R.id.edit_login) instanceof ThemedEditText);
        assertTrue(root.findViewById(R.id.edit_psw) instanceof ThemedEditText);
        assertTrue(root.findViewById(R.id.login_button) instanceof ThemedButton);
        assertTrue(root.findViewById(R.id.btn_forgot) instanceof TextView);
        assertTrue(root.findViewById(R.id.change_server) instanceof ImageView);
    }

    @Test
    public void formatStringsTakeTheArgumentsTheCodePasses() {
        Resources resources = context.getResources();

        // ErrorMessages passes the user's int port, DeviceSetupActivity the int step and step
        // count, LowEnergyDialogFragment three ints; a %s/%d mismatch would throw here.
        assertTrue(resources.getString(StringIds.error_server_read_error_port, 9443).contains("9443"));
        String steps = resources.getString(R.string.prompt_setup_device_steps, 2, 5);
        assertTrue(steps.contains("2") && steps.contains("5"));
        assertTrue(resources.getString(StringIds.prompt_low_energy, 500, 2, 498).contains("498"));
        // MenuPickerDialog and LabelListDialog fill the hint with the item's position.
        String hint = resources.getString(StringIds.format_menu_item_hint);
        assertTrue(String.format(Locale.ENGLISH, hint, 3).contains("3"));
        assertTrue(resources.getString(StringIds.format_report_date, "Today", "10:00").contains("10:00"));
    }
}
