/*
 * Callbacks by which the activity opens recent setups and sends the chosen meta fields back.
 */
package cc.zenbefen.appexport.setup;

import com.zenbefen.android.model.device.MetaField;

public interface SetupNavigationListener {

    void onRecentSetupClicked(MetaFieldsListener listener);

    public interface MetaFieldsListener {

        void onMetaFieldsUpdated(MetaField[] fields);

    }

}
