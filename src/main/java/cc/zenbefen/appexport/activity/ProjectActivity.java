package cc.zenbefen.appexport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.modelaiot.R;
import cc.zenbefen.export.activity.ExportProjectActivity;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ServerResponse;
import com.zenbefen.android.model.protocol.action.user.LoadProfileAction;
import com.zenbefen.android.model.protocol.response.LoadProfileResponse;
import com.zenbefen.android.widget.dashboard.DashboardLayout;

import java.util.List;

/**
 * The app's main screen: the dashboard of the logged-in user's project, with its devices in the
 * drawer. The app holds one project a user, so the screen takes the first project of the
 * profile; until the profile has loaded it shows the loading state.
 */
public class ProjectActivity extends ExportProjectActivity {

    /**
     * Takes the user's project from the loaded profile, if none is chosen yet.
     */
    private void selectProject() {
        if (projectId != -1 || !UserProfile.INSTANCE.isLoaded()) {
            return;
        }
        List<Project> projects = UserProfile.INSTANCE.getParentProjects();
        if (!projects.isEmpty()) {
            projectId = projects.get(0).getId();
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        selectProject();
        if (projectId == -1) {
            onStartLoading();
        } else {
            loadProject();
        }
        updateView();
    }

    @Override
    public void onServerResponse(ServerResponse response) {
        // The project must be known before the dashboard handles the loaded profile.
        if (response instanceof LoadProfileResponse && response.isSuccess()) {
            selectProject();
        }
        super.onServerResponse(response);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onProjectLoaded(Project project) {
        super.onProjectLoaded(project);
        setTitle(project.getName());
    }

    @Override
    protected void onProjectActivated(Project project) {
        // The server has started the project: widgets leave edit mode and take values.
        activateProject(false);
    }

    @Override
    protected void onProjectDeactivated(Project project) {
        // The server has stopped the project: the dashboard goes back to its inactive look, with
        // the widgets disabled.
        project.setActive(false);
        DashboardLayout dashboardLayout = getDashboardLayout();
        if (dashboardLayout != null) {
            dashboardLayout.setEditMode(true, isTabLayoutEnabled());
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected boolean isWifiTilesMode() {
        return ((App) getApplication()).isWifiProvisioningEnabled();
    }

    @Override
    protected void showAddDevicePrompt() {
        // Without a device tiles widget a new device has no place on the dashboard.
        showAlertDialog(R.string.alert_tiles_device_create_failed);
    }

    @Override
    protected void onProjectMissing() {
        showNoProject();
    }

    @Override
    protected void onProvisionTokenReceived(int deviceId, String token) {
        launchTokenDevice(deviceId, token);
    }

    @Override
    protected void retryConnection() {
        showLoading();
        sendAction(new LoadProfileAction());
    }

    @Override
    protected Intent newTileIntent(int deviceId) {
        Intent intent = new Intent(this, WiFiProvisioningActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    @Override
    protected Intent newProvisionIntent(boolean scanBarcode) {
        // Outside WiFi tiles mode devices are added from the QR code on the board.
        Intent intent = new Intent(this, QrProvisioningActivity.class);
        intent.putExtra("projectId", projectId);
        if (scanBarcode) {
            intent.setAction("cc.zenbefen.export.SHOW_QR_SCAN");
        }
        return intent;
    }
}
