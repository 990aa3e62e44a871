package com.zenbefen.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenbefen.android.themes.ThemesManager;

public class ThemedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme lookup runs before super.onCreate, where AppCompat sets up the window.
        ThemesManager.getInstance().getCurrentTheme(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onActivityResumed();
    }

    /**
     * Called on every resume, once the activity and its fragments have resumed, so fragment
     * transactions can be committed here.
     */
    protected void onActivityResumed() {
    }
}
