/*
 * Lists a project's devices so their report data can be erased. The project id comes from saved
 * state or, on first launch, from the intent extras, and the screen closes if no project matches
 * it. From the adapter, erase-all opens a confirmation dialog tagged "confirm_erase_all", and only
 * that tag sends the erase-all action. A single device opens a separate screen with the project
 * and device ids, and nothing is sent from here. onSaveInstanceState writes the id back under the
 * same "projectId" key that onCreate reads.
 */
package com.zenbefen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.EraseConfirmDialogFragment;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.action.EraseReportsDataAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.dashboard.views.table.TableSpacingDecoration;
import com.zenbefen.android.widget.erase.EraseDeviceAdapter;

/**
 * Erases report data of a project's devices: of all of them at once after a confirmation, or of
 * one device picked from the list, which opens EraseDeviceActivity.
 */
public class EraseDevicesActivity extends AbstractActivity implements EraseConfirmDialogFragment.EraseListener {

    /**
     * Stays -1 when no bundle carries the key. onCreate then finishes whenever the project lookup
     * returns null.
     */
    private int projectId = -1;

    public static Intent createIntent(Context context, int projectId) {
        Intent intent = new Intent(context, EraseDevicesActivity.class);
        intent.putExtra("projectId", projectId);
        return intent;
    }

    @Override
    public void onEraseConfirmed(String tag) {
        // Only the tag passed in onEraseAll leads to an action. Confirmations with any other tag
        // are ignored. The erase-all action carries only the project id.
        if ("confirm_erase_all".equals(tag)) {
            sendAction(EraseReportsDataAction.newEraseAllDevicesDataAction(projectId));
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();

        AppTheme appTheme = getAppTheme();
        findViewById(ViewIds.layout_top).setBackgroundColor(
                appTheme.parseColor(appTheme.widgetSettings.body.getBackgroundColor()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_erase_devices);

        enableBackNavigation();

        setTitle(StringIds.title_erase_data);

        // Saved state takes priority over the launching extras. Both use the "projectId" key, so
        // the same read below serves both.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId", -1);
        }

        final Project project = UserProfile.INSTANCE.getProjectById(projectId);
        // Finishing here, before any view is set up, keeps the list from being built without a
        // project.
        if (project == null) {
            finish();
            return;
        }

        if (project.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        EraseDeviceAdapter adapter = new EraseDeviceAdapter(new EraseDeviceAdapter.OnEraseDeviceListener() {
            @Override
            public void onEraseAll() {
                // The message is built from the device count: a project with 3 devices passes 3.
                // "erase_confirm" is the fragment tag, and "confirm_erase_all" is the tag handed
                // back to onEraseConfirmed.
                EraseConfirmDialogFragment.createWithMessageAndTag(
                        EraseConfirmDialogFragment.getEraseDeviceMessage(getBaseContext(), project.getDevices().size()),
                        "confirm_erase_all").show(getSupportFragmentManager(), "erase_confirm");
            }

            @Override
            public void onEraseDevice(int deviceId) {
                startActivity(EraseDeviceActivity.createIntent(getBaseContext(), projectId, deviceId));
            }
        });
        adapter.setDevices(project.getDevices(), getString(StringIds.default_device_name));

        RecyclerView recyclerView = findViewById(ViewIds.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // block_padding is converted to pixels for the current density before it becomes the
        // spacing between rows.
        recyclerView.addItemDecoration(new TableSpacingDecoration(getResources().getDimensionPixelSize(DimenRes.block_padding), false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity find its project again through the saved-state branch of
        // onCreate.
        outState.putInt("projectId", projectId);
    }
}
