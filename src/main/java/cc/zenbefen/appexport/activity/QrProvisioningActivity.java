package cc.zenbefen.appexport.activity;

/**
 * Sets devices up from the QR code on the board, outside WiFi tiles mode. Closing reports to the
 * project screen whether a device was set up.
 */
public final class QrProvisioningActivity extends cc.zenbefen.export.activity.QrProvisioningActivity {

    @Override
    protected void closeProvisioning(boolean wasProvisioned) {
        setResult(wasProvisioned ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
