/*
 * Each seek bar maps its progress to a percent by adding 50, stores it under the bar's key, and
 * calls applyTune so the file now playing changes at once.
 */
package com.soltara.voicechanger.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bs.voicechanger.R;
import com.soltara.voicechanger.application.MyApplication;
import com.soltara.voicechanger.utils.SharedPrefs;

/**
 * The Audio Tune tab: pitch and tempo from 50% to 200%, kept in SharedPrefs and applied to the
 * player at once and to every later playback.
 */
public class AudioTuneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_tune, container, false);
        bindBar(view.findViewById(R.id.seek_pitch), "pitch");
        bindBar(view.findViewById(R.id.seek_tempo), "tempo");
        return view;
    }

    private void bindBar(SeekBar seekBar, String key) {
        // A stored 100, the default, shows progress 50; the progress is set before the listener is
        // attached, so this initial value is not written back.
        seekBar.setProgress(SharedPrefs.getInstance().get(key, Integer.class, 100) - 50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress 0 stores 50 and progress 150 stores 200; fromUser is not checked, so
                // changes made in code are stored too.
                SharedPrefs.getInstance().put(key, progress + 50);
                // applyTune does nothing before the first play or below API 23.
                MyApplication.getInstance().getMusicService().applyTune();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }
}
