package com.zenbefen.android.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProjectStyle;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * Themed dialog with a spinning indicator and "Connecting…", shown by an activity while it waits
 * for the server. The activity removes it by its tag once connected; the user cannot dismiss it.
 */
public class ConnectProgressDialogFragment extends ThemedDialogFragment {

    private ProgressBar progressBar;
    private TextView promptView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_connect_progress, container, false);
        progressBar = view.findViewById(R.id.progress);
        promptView = view.findViewById(R.id.prompt);
        return view;
    }

    @Override
    protected void applyTheme(View rootView, AppTheme appTheme, ProjectStyle projectStyle) {
        super.applyTheme(rootView, appTheme, projectStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(appTheme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        promptView.setTextColor(appTheme.parseColor(
                appTheme.getTextStyle(appTheme.widgetSettings.picker.getPinTypeTextStyle()).getColor()));
    }
}
