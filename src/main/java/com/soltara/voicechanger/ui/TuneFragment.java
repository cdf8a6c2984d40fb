/*
 * The keep-screen switch stores 1 or 0 under keep_screen and broadcasts updatE_keep_screen_on for
 * a listener to apply. The folder label shows the save folder and opens a picker on tap; the
 * chosen path comes back as a SavePath broadcast whose PATH extra updates the label.
 * savePathReceiver is registered in onCreateView and removed in onDestroyView, so updates reach
 * only a live view.
 */
package com.soltara.voicechanger.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.bs.voicechanger.R;
import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.utils.RecordManager;
import com.soltara.voicechanger.utils.SharedPrefs;

/**
 * Settings: keep the screen on, and the save folder, picked by the system folder picker that
 * MainActivity receives as request 12 (API 21 and later), or else by its directory chooser.
 */
public class TuneFragment extends Fragment {

    /**
     * Assigned before the receiver is registered, so onReceive finds it set.
     */
    private TextView folderText;

    private final BroadcastReceiver savePathReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same format string as the initial text, with the received path.
            folderText.setText(getString(R.string.save_folder, intent.getStringExtra("PATH")));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tune, container, false);
        Switch keepScreenSwitch = view.findViewById(R.id.switch_keep_screen);
        // A missing or non-Integer value falls back to 0, which is off.
        keepScreenSwitch.setChecked(SharedPrefs.getInstance().get("keep_screen", Integer.class, 0) == 1);
        keepScreenSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            SharedPrefs.getInstance().put("keep_screen", isChecked ? 1 : 0);
            // Intent actions match case-sensitively, so a receiver must use exactly this spelling.
            getActivity().sendBroadcast(new Intent("updatE_keep_screen_on"));
        });
        folderText = view.findViewById(R.id.text_save_folder);
        // getSaveFolder also creates the folder if it is missing.
        folderText.setText(getString(R.string.save_folder, RecordManager.getSaveFolder()));
        folderText.setOnClickListener(v -> {
            // Started from the activity: the fragment's own start would change the request code
            if (Build.VERSION.SDK_INT >= 21) {
                getActivity().startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 12);
            } else {
                ((MainActivity) getActivity()).showDirectoryChooser();
            }
        });
        getActivity().registerReceiver(savePathReceiver, new IntentFilter("SavePath"));
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(savePathReceiver);
        super.onDestroyView();
    }
}
