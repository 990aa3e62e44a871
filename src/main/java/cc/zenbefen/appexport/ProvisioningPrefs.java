/*
 * Preference store for this app, built on AppPreferences and seeded with the server host and port
 * from resources. Alongside the base settings it keeps a provisioning flag, a template id for each
 * device, and for each product a JSON list of up to five recently used meta templates, newest
 * last. Keys for all three are reported as transient, so the base class treats them like its own
 * transient keys. Templates count as duplicates when their field arrays are equal, so the list
 * never holds two templates with the same fields.
 */
package cc.zenbefen.appexport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.zenbefen.appexport.modelaiot.R;

import com.zenbefen.android.AppPreferences;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.util.GsonFactory;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;

public class ProvisioningPrefs extends AppPreferences {

    /**
     * Package-private; App creates the store from createStorage.
     */
    ProvisioningPrefs(Context context) {
        super(context, context.getString(R.string.server_host),
                context.getResources().getInteger(R.integer.server_port));
    }

    @Override
    protected boolean isTransientKey(String key) {
        // Per-device template ids, the provisioning flag and per-product template lists are added to the
        // base set of transient keys.
        return super.isTransientKey(key) || key.startsWith("device_") || "on_prov".equals(key) || key.startsWith("meta_templates_");
    }

    public boolean isOnProvisioning() {
        return getPreferences().getBoolean("on_prov", false);
    }

    public void setDeviceTemplateId(int deviceId, int templateId) {
        // Locale.ENGLISH keeps the digits ASCII, so device 12 always maps to the key "device_12"
        // used by the getter and by remove.
        getPreferences().edit().putInt(String.format(Locale.ENGLISH, "device_%d", deviceId), templateId).apply();
    }

    public void removeDeviceTemplateId(int deviceId) {
        getPreferences().edit().remove(String.format(Locale.ENGLISH, "device_%d", deviceId)).apply();
    }

    public int getDeviceTemplateId(int deviceId) {
        // -1 means no template is stored for the device.
        return getPreferences().getInt(String.format(Locale.ENGLISH, "device_%d", deviceId), -1);
    }

    /**
     * Stored JSON that fails to parse is treated as an empty list. Adding a template whose fields
     * are already present changes nothing, and the stored entry keeps its own name and date.
     */
    public void addMetaTemplate(int productId, MetaTemplate metaTemplate) {
        final SharedPreferences prefs = getPreferences();
        String templatesJson = prefs.getString("meta_templates_" + productId, null);
        final Type type = new TypeToken<MetaTemplate[]>() {}.getType();
        MetaTemplate[] metaTemplateArray;
        boolean updated = false;
        if (!TextUtils.isEmpty(templatesJson)) {
            try {
                metaTemplateArray = GsonFactory.getGson().fromJson(templatesJson, type);
            } catch (JsonSyntaxException e) {
                metaTemplateArray = new MetaTemplate[0];
            }

            int index = ArrayUtils.indexOf(metaTemplateArray, metaTemplate);
            if (index < 0) {
                //content is not found
                if (metaTemplateArray.length >= 5) {
                    //delete the oldest templates, keeping five
                    System.arraycopy(metaTemplateArray, metaTemplateArray.length - 4, metaTemplateArray, 0, 4);
                    metaTemplateArray[4] = metaTemplate;
                    metaTemplateArray = Arrays.copyOf(metaTemplateArray, 5);

                } else {
                    metaTemplateArray = ArrayUtils.add(metaTemplateArray, metaTemplate);
                }

                updated = true;
            }
        } else {
            // A missing or empty entry starts a new one-element list.
            metaTemplateArray = new MetaTemplate[]{metaTemplate};
            updated = true;
        }

        // Preferences are written only when the list changed.
        if (updated) {
            try {
                templatesJson = GsonFactory.getGson().toJson(metaTemplateArray, type);
            } catch (JsonSyntaxException e) {
                templatesJson = null;
            }
            prefs.edit().putString("meta_templates_" + productId, templatesJson).apply();
        }
    }

    public MetaTemplate[] getMetaTemplates(int productId) {
        final SharedPreferences prefs = getPreferences();
        String templatesJson = prefs.getString("meta_templates_" + productId, null);
        // Null is returned both for a missing or empty entry and for unparseable JSON, which is
        // removed so later reads start clean.
        if (TextUtils.isEmpty(templatesJson)) {
            return null;
        }

        final Type type = new TypeToken<MetaTemplate[]>() {}.getType();
        try {
            return GsonFactory.getGson().fromJson(templatesJson, type);
        } catch (JsonSyntaxException e) {
            prefs.edit().remove("meta_templates_" + productId).apply();
            return null;
        }
    }

    public void setOnProvisioning(boolean onProvisioning) {
        getPreferences().edit().putBoolean("on_prov", onProvisioning).apply();
    }

    public static final class MetaTemplate {
        private String name;
        private DateTime createdAt;
        private MetaField[] fields;

        public MetaTemplate(String name, MetaField[] fields) {
            this.name = name;
            // The creation time is taken at construction and kept through JSON, but it plays no
            // part in equality.
            this.createdAt = DateTime.now();
            this.fields = fields;
        }

        public DateTime getCreatedAt() {
            return createdAt;
        }

        public MetaField[] getFields() {
            return fields;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MetaTemplate that = (MetaTemplate) o;

            // Equality compares only the field arrays element by element; name and createdAt are
            // ignored.
            if (!Arrays.equals(fields, that.fields)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // The hash uses the same field array as equals, so equal templates hash alike.
            return Arrays.hashCode(fields);
        }
    }

}
