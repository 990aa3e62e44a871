package com.zenbefen.android.activity;

import android.os.Bundle;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.AcknowledgementsFragment;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Lists the third-party libraries and their licences (AcknowledgementsFragment) under a toolbar
 * with back navigation. Opened from the About screen; it needs no server.
 */
public class AcknowledgementsActivity extends AbstractActivity {

    @Override
    protected boolean usesService() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_acknowledgements);

        setTitle(R.string.title_acknowledgements);
        enableBackNavigation();

        // Added once; a recreated activity gets the fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.layout_fr, new AcknowledgementsFragment())
                    .commit();
        }
    }
}
