/*
 * Edits the recipient address of a mail widget. onWidgetLoaded fills the field and remembers the
 * loaded value in previousEmail. applySettings validates the typed text with the Apache Commons
 * EmailValidator and writes it, or null, to the widget. previousEmail keeps the invalid-address
 * toast from showing when the user left the field as it was loaded.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.activity.AbstractWidgetSettingsActivity;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.widget.themed.ThemedEditText;

import org.apache.commons.validator.routines.EmailValidator;

import app.ui.ids.LayoutRes;
import app.ui.ids.StringRes;
import app.ui.ids.ViewIds;

public final class MailEditActivity extends AbstractWidgetSettingsActivity<Mail> {

    public static Intent createEditIntent(Context context, int projectId, Mail mail) {
        Intent intent = new Intent(context, MailEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", mail.getId());
        return intent;
    }

    /**
     * Holds the loaded recipient, with null turned into "", for comparison with the typed text in
     * applySettings.
     */
    private String previousEmail;
    private ThemedEditText editText;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.act_export_edit_mail;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.EMAIL;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        ((TextView) findViewById(ViewIds.title_edit)).setText(StringRes.title_mail_to);

        editText = findViewById(ViewIds.edit);
        editText.setHint(StringRes.hint_mail_edit);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    protected void applySettings(Mail mail) {
        // The text is not trimmed, so it is validated and stored exactly as typed.
        final String recipient = editText.getText().toString();

        final EmailValidator emailValidator = EmailValidator.getInstance();
        // Text accepted by the EmailValidator is stored as typed. Anything else sets the recipient
        // to null.
        if (emailValidator.isValid(recipient)) {
            mail.setTo(recipient);
        } else {
            mail.setTo(null);
            if (!TextUtils.equals(previousEmail, recipient)) {
                Toast.makeText(this, StringRes.error_email_validation_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onWidgetLoaded(Mail widget) {
        super.onWidgetLoaded(widget);

        previousEmail = widget.getTo();
        // Turning null into "" lets an untouched empty field compare equal to it in applySettings.
        if (previousEmail == null) {
            previousEmail = "";
        }
        editText.setText(previousEmail);
    }

}
