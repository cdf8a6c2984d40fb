/*
 * Lists the save folder's recordings by file name, keeping list positions equal to indexes in
 * records, so a tap plays records.get(position) through MusicService. A successful play fills in
 * and shows the panel and sets PanelState's flag; a failed play is logged and leaves the panel as
 * it was. The close_sliding broadcast hides the panel again. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so it lives as long as the view.
 */
package com.soltara.voicechanger.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bs.voicechanger.R;
import com.soltara.voicechanger.application.MyApplication;
import com.soltara.voicechanger.model.Record;
import com.soltara.voicechanger.service.MusicService;
import com.soltara.voicechanger.utils.Log;
import com.soltara.voicechanger.utils.RecordManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The studio: the recordings of the save folder; a tap plays one and opens the player panel,
 * which "close_sliding" closes.
 */
public class StudioFragment extends Fragment {

    /**
     * Assigned in onCreateView before the receiver is registered, so onReceive finds it set.
     */
    private View panel;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            panel.setVisibility(View.GONE);
            PanelState.isSlidingPanelOpen = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_studio, container, false);
        MusicService musicService = MyApplication.getInstance().getMusicService();
        // Read once each time the view is created; recordings made later appear only after the
        // view is rebuilt.
        List<Record> records = RecordManager.getInstance(getActivity()).getRecords();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        // Names are added in records order, which keeps adapter positions and record indexes in
        // step.
        for (Record record : records) {
            adapter.add(new File(record.getPath()).getName());
        }
        panel = view.findViewById(R.id.panel);
        TextView playingText = view.findViewById(R.id.text_playing);
        Button pauseButton = view.findViewById(R.id.button_pause);
        ListView listView = view.findViewById(R.id.list_records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> {
            try {
                // play releases any current player first, so only one recording plays at a time.
                musicService.play(records.get(position).getPath());
            } catch (IOException e) {
                Log.e("StudioFragment", "play failed: " + e.getMessage());
                return;
            }
            playingText.setText(adapter.getItem(position));
            // A new player starts unpaused, so the button goes back to offering Pause.
            pauseButton.setText(R.string.pause);
            panel.setVisibility(View.VISIBLE);
            PanelState.isSlidingPanelOpen = true;
        });
        pauseButton.setOnClickListener(v -> {
            // The label always names the next action: Pause while playing, Resume while paused.
            if (musicService.player.isPaused()) {
                musicService.player.resume();
                pauseButton.setText(R.string.pause);
            } else {
                musicService.player.pause();
                pauseButton.setText(R.string.resume);
            }
        });
        getActivity().registerReceiver(closeReceiver, new IntentFilter("close_sliding"));
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(closeReceiver);
        // Clears the flag so MainActivity's Back does not try to close a panel whose view is gone.
        PanelState.isSlidingPanelOpen = false;
        super.onDestroyView();
    }
}
