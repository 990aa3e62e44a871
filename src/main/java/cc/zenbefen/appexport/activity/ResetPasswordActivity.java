package cc.zenbefen.appexport.activity;

import android.content.Intent;

import com.zenbefen.android.activity.AbstractResetPasswordActivity;

/**
 * Password reset screen of this build. Restore links point at the host of the stored server, and
 * leaving the flow returns to the login screen.
 */
public final class ResetPasswordActivity extends AbstractResetPasswordActivity {

    @Override
    protected String getServerUrl() {
        return getZenbefenApp().storage.getServer().host;
    }

    /**
     * Returns to the login screen below, with the e-mail of the reset filled in when one is known.
     */
    @Override
    public void onBack(String email) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (email != null) {
            intent.putExtra("login", email);
        }
        startActivity(intent);
        finish();
    }
}
