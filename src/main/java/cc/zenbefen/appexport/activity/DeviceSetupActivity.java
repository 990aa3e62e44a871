/*
 * Walks a user through setting up a device as a numbered chain of fragment steps in one container.
 * Step 0 is the start screen, steps 1 to stepCount each edit one provisioning meta field, then
 * come review (stepCount + 1), thanks (stepCount + 2) and exit (stepCount + 3). goNextStep saves
 * the current field, increments step, swaps in the fragment from createStepFragment and calls
 * updateStepUi, while onBackPressed walks step back down with the back stack. A sliding panel
 * offers meta templates saved earlier for the same product. step and stepCount survive recreation
 * through the saved state.
 */
package cc.zenbefen.appexport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.ProvisioningPrefs;
import cc.zenbefen.appexport.ProvisioningPrefs.MetaTemplate;
import cc.zenbefen.appexport.setup.DeviceSetupEndFragment;
import cc.zenbefen.appexport.setup.SetupExitFragment;
import cc.zenbefen.appexport.setup.SetupNavigationListener;
import cc.zenbefen.appexport.setup.SetupNavigationListener.MetaFieldsListener;
import cc.zenbefen.appexport.setup.SetupReviewFragment;
import cc.zenbefen.appexport.setup.SetupStartFragment;
import cc.zenbefen.appexport.modelaiot.R;
import cc.zenbefen.appexport.review.ReviewAdapter;

import com.zenbefen.android.AppConfig;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.activity.DeviceMetaFieldEditActivity;
import com.zenbefen.android.fragment.metafield.MetaFieldFragment;
import com.zenbefen.android.fragment.metafield.TextMetaFieldFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceMetaFieldAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.dashboard.views.table.TableSpacingDecoration;
import com.zenbefen.android.widget.metafield.MetaFieldAdapter;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.List;

/**
 * Implements the listener interfaces so its step fragments and the meta field list can call back
 * into it: onRecentSetupClicked opens the template panel, onAddDeviceRequested ends the flow and
 * onItemClick opens a field editor.
 */
public class DeviceSetupActivity extends AbstractActivity implements MetaFieldAdapter.OnMetaFieldClickListener,
                                                                     SetupExitFragment.OnExitActionListener, SetupNavigationListener {

    //top step views
    private View stepsLayout;
    private ThemedTextView stepsCounter;
    private ProgressBar stepsProgress;
    private ThemedButton actionButton;

    private SlidingUpPanelLayout slidingLayout;
    private LinearLayout dragLayout;
    private ImageView dragIcon;

    /**
     * The fragment now in R.id.layout_fr. goNextStep and onActivityResult check its type, and
     * after recreation it is looked up again from the container rather than rebuilt.
     */
    private Fragment currentFragment;

    /**
     * Templates saved earlier for this device's product, or null or empty when there are none. A
     * non-empty array enables the panel and changes the start screen's button text.
     */
    private MetaTemplate[] templates;

    /**
     * Receives fields picked in the panel. It is set by onRecentSetupClicked and cleared on every
     * goNextStep, so a later pick does not reach a fragment that is gone.
     */
    private MetaFieldsListener panelCallback;

    /**
     * Both ids stay -1 until onCreate reads them from the saved state or the launch extras.
     */
    private int projectId = -1;
    private int deviceId = -1;

    /**
     * step is the current position in the chain, and stepCount is the number of field steps, which
     * fixes where review, thanks and exit fall. Example: with 3 provisioning fields, review is
     * step 4, thanks is 5 and exit is 6.
     */
    private int step = 0;
    private int stepCount = 0;
    /**
     * True when launched with the SETUP_REVIEW action; onCreate then sets stepCount to 0, so the
     * flow opens on review.
     */
    private boolean reviewMode = false;

    /**
     * Provisioning fields filtered from the device in onCreate; field step n edits
     * metaFields.get(n - 1). Its size can exceed stepCount once review mode or a template pick has
     * set stepCount to 0.
     */
    private List<MetaField> metaFields = null;

    /**
     * Both factories put projectId and deviceId under the same keys that onCreate reads back as
     * saved state. Only this factory sets the review action.
     */
    public static Intent createReviewIntent(Context context, int projectId, int deviceId) {
        Intent intent = new Intent(context, DeviceSetupActivity.class);
        intent.setAction("cc.zenbefen.appexport.SETUP_REVIEW");
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    public static Intent createIntent(Context context, int projectId, int deviceId) {
        Intent intent = new Intent(context, DeviceSetupActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    /**
     * Maps a step number to its fragment, using the same ranges as updateStepUi. The start
     * fragment is told whether templates can be offered, which needs a launch outside review mode
     * and at least one template.
     */
    private Fragment createStepFragment(int step, Device device) {
        if (step == 0) {
            return SetupStartFragment.newInstance(projectId, deviceId, !"cc.zenbefen.appexport.SETUP_REVIEW".equalsIgnoreCase(getIntent().getAction())
                                                             && templates != null && templates.length > 0);
        } else if (step == stepCount + 1) {
            return SetupReviewFragment.newInstance(projectId, deviceId, templates != null && templates.length > 0);
        } else if (step == stepCount + 2) {
            return DeviceSetupEndFragment.newInstance(projectId, deviceId);
        } else if (step == stepCount + 3) {
            return new SetupExitFragment();
        } else {
            // Any other step is a field step, so step 1 edits metaFields index 0. Callers must
            // keep step within 1 to metaFields.size() here, or List.get throws.
            AppConfig config = getZenbefenApp().getConfig();
            return config.createFragment(projectId, device, metaFields.get(step - 1));
        }
    }

    /**
     * Sets the panel state only when the panel is not already collapsed.
     */
    private void collapsePanel() {
        PanelState state = slidingLayout.getPanelState();
        if (state != PanelState.COLLAPSED) {
            slidingLayout.setPanelState(PanelState.COLLAPSED);
        }
    }

    /**
     * Syncs the header with step. Field steps show the step bar with its counter and progress and
     * move the header shadow onto it. Every other step hides the bar, gives the shadow back to the
     * toolbar and picks its own title and button text.
     */
    private void updateStepUi() {
        AppTheme appTheme = getAppTheme();
        float stepShadowElevation = getAppTheme()
                .getShadowStyle(appTheme.header.getShadow())
                .getElevation(getBaseContext());
        // Only field steps, 1 to stepCount, take this branch; with stepCount 0 it never runs.
        if (step > 0 && step <= stepCount) {
            stepsLayout.setVisibility(View.VISIBLE);
            ViewCompat.setElevation(stepsLayout, stepShadowElevation);
            ViewCompat.setElevation(toolbar, 0);

            stepsCounter.setText(getString(R.string.prompt_setup_device_steps, step, stepCount));
            // onCreate set the progress maximum to the number of fields, so step 2 of 3 fills two
            // thirds of the bar.
            stepsProgress.setProgress(this.step);

            actionButton.setText(R.string.action_next);
            setTitle(R.string.title_device_info);
        } else {
            stepsLayout.setVisibility(View.GONE);
            ViewCompat.setElevation(stepsLayout, 0);
            ViewCompat.setElevation(toolbar, stepShadowElevation);
            if (step == stepCount + 1) {
                setTitle(R.string.title_review);
                actionButton.setText(R.string.action_done);
            } else if (step == stepCount + 2) {
                actionButton.setText(R.string.action_ok_great);
                setTitle(R.string.title_thanks);
            } else if (step == stepCount + 3) {
                actionButton.setText(R.string.action_finish_exit);
                setTitle(R.string.title_setup_device_next);
            } else {
                // On the start step the button text depends on whether saved templates exist.
                if (templates != null && templates.length > 0) {
                    actionButton.setText(R.string.action_setup_new);
                } else {
                    actionButton.setText(R.string.action_continue);
                }
                setTitle(R.string.title_setup_device);
            }
        }
    }

    /**
     * Dispatches an UpdateDeviceMetaFieldAction for the field and also applies it to the cached
     * Device, so later steps and the review see the new value.
     */
    private void updateMetaField(MetaField metaField) {
        sendAction(new UpdateDeviceMetaFieldAction(deviceId, metaField));

        Device device = getDevice();
        if (device != null) {
            device.updateMetaField(metaField);
        }
    }

    @Override
    public void onRecentSetupClicked(MetaFieldsListener panelCallback) {
        slidingLayout.setEnabled(true);
        slidingLayout.setPanelState(PanelState.EXPANDED);
        this.panelCallback = panelCallback;
    }

    @Override
    public void onItemClick(int pos) {
        Device device = getDevice();
        if (device == null) {
            return;
        }

        MetaField metaField = device.getMetaField(pos);
        if (metaField == null) {
            return;
        }

        Intent intent = DeviceMetaFieldEditActivity.createIntent(getBaseContext(), projectId, deviceId, metaField.getId());
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Looks the device up in the shared UserProfile on every call and returns null when the
     * project or device no longer exists. Callers treat null as removal and finish.
     */
    protected Device getDevice() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        return project != null && project.containsDevice(deviceId) ? project.getDevice(deviceId) : null;
    }

    /**
     * Advances one step. The order matters: the exit step finishes first, the device check runs
     * before anything uses the device, and the field of the step being left is saved before its
     * fragment is replaced.
     */
    public void goNextStep() {
        //done
        if (step == stepCount + 3) {
            //setting final result
            setResult(Activity.RESULT_OK);
            //exiting
            finish();
            return;
        }

        Device device = getDevice();
        if (device == null) {
            //device was removed while this screen was open
            Toast.makeText(this, R.string.error_device_removed, Toast.LENGTH_LONG).show();
            // Result code 4 is also what onCreate returns when the device is missing at start.
            setResult(4);
            finish();
            return;
        }

        // Leaving the thanks step stores the device's provisioning fields as a template, under its
        // product id and labelled with the device name. onCreate loads these templates for later
        // devices of the same product.
        if (step == stepCount + 2) {
            BaseApplication zenbefenApplication = getZenbefenApp();
            AppConfig config = zenbefenApplication.getConfig();
            ProvisioningPrefs prefs = ((ProvisioningPrefs) zenbefenApplication.storage);
            MetaField[] list = config.filterProvisionFields(device.getMetaFields()).toArray(new MetaField[0]);
            prefs.addMetaTemplate(device.getProductId(), new MetaTemplate(device.getName(), list));
        }

        // The panel belongs to the step being left, so its callback is dropped and the panel
        // closed.
        panelCallback = null;
        collapsePanel();

        //the panel should be available on the first step and the review step only
        slidingLayout.setEnabled(templates != null && templates.length > 0 && (step + 1 == 0 || step + 1 == stepCount + 1));

        //metafield editing requires special handling
        if (currentFragment instanceof MetaFieldFragment) {
            // Saves the field value from the step being left; a null field is skipped.
            MetaField metaField = ((MetaFieldFragment) currentFragment).getMetaField();
            if (metaField != null) {
                updateMetaField(metaField);
            }

            if (currentFragment instanceof TextMetaFieldFragment) {
                EditText editText = ((TextMetaFieldFragment) currentFragment).getEditText();

                //hiding keyboard
                if (editText != null && editText.isFocused()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null && inputMethodManager.isAcceptingText()) {
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // step is incremented before createStepFragment so the new fragment matches the new step.
        // The step number is both the fragment tag and the back stack name, and that entry is what
        // onBackPressed pops.
        currentFragment = createStepFragment(++step, device);
        fragmentTransaction.replace(R.id.layout_fr, currentFragment, String.valueOf(step));
        fragmentTransaction.addToBackStack(String.valueOf(step));
        fragmentTransaction.commit();

        // Must follow the increment so the title, button and progress reflect the new step.
        updateStepUi();
    }

    @Override
    protected void onThemeChanged() {
        // Rebuilds the themed drawables. The progress bar gets a rounded track and a ClipDrawable
        // fill that it reveals from the start edge in proportion to progress. The panel header
        // gets a rounded background whose radius the theme gives in dp and which is converted to
        // pixels.
        super.onThemeChanged();

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        ProvisioningStyle style = appTheme.provisioning;

        findViewById(R.id.layout_top).setBackground(style.getBackgroundDrawable(appTheme));
        stepsLayout.setBackgroundColor(appTheme.parseColor(appTheme.header.getBackgroundColor()));

        ProvisioningStyle.DeviceSetupScreenStyle nestedStyle = style.getDeviceSetupScreenStyle();
        stepsCounter.applyTextStyleByName(appTheme, nestedStyle.getStepTextStyle());

        // The bar's height dimension serves as the corner radius for both the track and the fill.
        float progressBarCorners = getResources().getDimension(R.dimen.horizontal_progress_height);

        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(progressBarCorners);
        bg.setColor(appTheme.parseColor(nestedStyle.getProgressBarBgColor(), nestedStyle.getProgressBarBgAlpha()));

        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(progressBarCorners);
        progress.setColor(
                appTheme.parseColor(nestedStyle.getProgressBarProgressColor(), nestedStyle.getProgressBarProgressAlpha())
        );
        Drawable progressDrawable = new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL);

        stepsProgress.setIndeterminate(false);
        stepsProgress.setBackground(bg);
        stepsProgress.setProgressDrawable(progressDrawable);

        dragIcon.setColorFilter(appTheme.parseColor(nestedStyle.getRecentDragColor(), nestedStyle.getRecentDragAlpha()));
        GradientDrawable topLayoutDrawable = new GradientDrawable();
        topLayoutDrawable.setShape(GradientDrawable.RECTANGLE);
        topLayoutDrawable.setColor(
                appTheme.parseColor(nestedStyle.getRecentLayoutBg(), nestedStyle.getRecentLayoutAlpha())
        );
        float radius = nestedStyle.getRecentLayoutCornersRadius();
        topLayoutDrawable.setCornerRadius(OsUtil.dpToPx(radius, getBaseContext()));
        dragLayout.setBackground(topLayoutDrawable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only results from the field editor started with request 100, and only while
        // review is showing. The edited field is fetched from the cached device by the returned
        // metaFieldId, and the review row is refreshed.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (currentFragment instanceof SetupReviewFragment) {
                    int metaFieldId = data.getIntExtra("metaFieldId", -1);
                    Device device = getDevice();
                    if (device != null) {
                        MetaField metaField = device.getMetaField(metaFieldId);
                        if (metaField != null) {
                            ((SetupReviewFragment) currentFragment).refreshMetaField(metaField);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel. In review mode step 1 is the first screen, so back
        // cancels. From thanks or exit, back finishes with OK. Otherwise step is decremented to
        // match the back stack entry that super.onBackPressed pops.
        if (slidingLayout.getPanelState() == PanelState.EXPANDED) {
            slidingLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            if (reviewMode && step == 1) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (step >= stepCount + 2) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                step = (step - 1);
                updateStepUi();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_device_setup);
        enableBackNavigation();
        // The toolbar arrow cancels the whole flow from any step, while the back button steps
        // backwards.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Intent intent = getIntent();
        // With no saved state the launch extras stand in, so the ids use the same keys. The extras
        // carry no step, so step reads as -1 below and triggers a fresh start.
        if (savedInstanceState == null) {
            savedInstanceState = intent.getExtras();
        }

        stepsLayout = findViewById(R.id.layout_steps);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The outline covers only the lower half of the step bar, so its elevation shadow
            // shows along the bottom edge.
            stepsLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRect(view.getLeft(),
                            view.getHeight() / 2,
                            view.getRight(),
                            view.getHeight());
                }
            });
        }
        stepsCounter = stepsLayout.findViewById(R.id.steps_counter);
        stepsProgress = stepsLayout.findViewById(R.id.steps_progress);
        actionButton = findViewById(R.id.action_continue);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                goNextStep();
            }
        });
        RecyclerView templatesView = findViewById(R.id.templates);
        templatesView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
        templatesView.addItemDecoration(new TableSpacingDecoration(OsUtil.dpToPxInt(16.0F, getBaseContext()), false));
        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.setShadowHeight(0);
        slidingLayout.setScrollableView(templatesView); //offer scroll to recycler view
        dragLayout = findViewById(R.id.drag_layout);
        dragIcon = findViewById(R.id.drag);

        if (savedInstanceState != null) {
            projectId = savedInstanceState.getInt("projectId");
            deviceId = savedInstanceState.getInt("deviceId");

            //the step has been saved
            step = savedInstanceState.getInt("step", -1);
        }

        Device device = getDevice();
        if (device != null) {
            BaseApplication zenbefenApplication = getZenbefenApp();
            AppConfig config = zenbefenApplication.getConfig();
            // Only the fields the config picks for provisioning become steps, and their count is
            // also the progress maximum.
            metaFields = config.filterProvisionFields(device.getMetaFields());
            stepCount = metaFields.size();
            stepsProgress.setMax(stepCount);

            // Review mode drops the field steps, so review becomes step 1.
            reviewMode = "cc.zenbefen.appexport.SETUP_REVIEW".equalsIgnoreCase(intent.getAction());
            if (reviewMode) {
                stepCount = 0;
            }
            // A saved stepCount overrides the recomputed one, which keeps a 0 set by review mode
            // or a template pick.
            if (savedInstanceState != null && savedInstanceState.containsKey("stepCount")) {
                stepCount = savedInstanceState.getInt("stepCount");
            }

            templates = ((ProvisioningPrefs) zenbefenApplication.storage).getMetaTemplates(device.getProductId());
            if (templates != null && templates.length > 0) {
                String serverUrl = "https://" + zenbefenApplication.getAppUser().server;
                String baseUrl = serverUrl + device.getProductLogoUrl();

                ReviewAdapter reviewAdapter = new ReviewAdapter(baseUrl, new ReviewAdapter.MetaFieldClickListener() {
                    @Override
                    public void onMetaFieldsClick(MetaField[] fields) {
                        // A pick on the start screen sets stepCount to 0, so the next step, 1, is
                        // review and the field steps are skipped. The picked fields are copied
                        // into the device and passed to any waiting panel callback, and the panel
                        // is closed.
                        if (step == 0) {
                            stepCount = 0;
                        }

                        Device device = getDevice();
                        if (device != null) {
                            device.copy(fields);
                        }

                        if (panelCallback != null) {
                            panelCallback.onMetaFieldsUpdated(fields);
                        }

                        collapsePanel();

                        // Only a pick made on the start screen advances the flow; elsewhere it
                        // just updates the fields.
                        if (step == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    goNextStep();
                                }
                            });
                        }
                    }
                });
                reviewAdapter.setDevices(getBaseContext(), templates);

                templatesView.setAdapter(reviewAdapter);
            }

            //no saved step: start from the first one
            if (step == -1) {
                // On a fresh start, review mode opens on step 1, which is review because stepCount
                // is 0. The first fragment is added without a back stack entry.
                step = reviewMode ? 1 : 0;
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                currentFragment = createStepFragment(step, device);
                fragmentTransaction.add(R.id.layout_fr, currentFragment);
                fragmentTransaction.commit();
            } else {
                // After recreation the fragment manager has restored the fragment, so it is
                // fetched from the container rather than rebuilt.
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.layout_fr);
            }

            updateStepUi();
        } else {
            // The device is gone before setup starts, so this shows the same toast and returns the
            // same result code 4 as goNextStep.
            Toast.makeText(this, R.string.error_device_removed, Toast.LENGTH_LONG).show();
            setResult(4);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate reads back. stepCount is saved because it can differ from
        // the field count.
        super.onSaveInstanceState(outState);

        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);

        outState.putInt("step", step);
        outState.putInt("stepCount", stepCount);
    }

    @Override
    public void onAddDeviceRequested(boolean add) {
        // When add is true, finishes with result 3 carrying the device id and, if the device still
        // exists, its product id; otherwise finishes with result 2.
        if (add) {
            Intent intent = new Intent();
            intent.putExtra("deviceId", deviceId);
            Device device = getDevice();
            if (device != null) {
                intent.putExtra("deviceProductId", device.getProductId());
            }
            setResult(3, intent);
        } else {
            setResult(2);
        }

        finish();
    }
}
