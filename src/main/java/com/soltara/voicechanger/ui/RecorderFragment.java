/*
 * One button switches between starting and stopping RecordService, and the recording flag decides
 * which. Before a start, RecorderContract checks the typed name against the save folder and
 * answers through one of three callbacks: empty name, existing file, or a ready path. Only the
 * ready path starts the service, passing finalName as the output file, and only then does the flag
 * flip.
 */
package com.soltara.voicechanger.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bs.voicechanger.R;
import com.soltara.voicechanger.service.RecordService;
import com.soltara.voicechanger.utils.RecordManager;

/**
 * The Recorder tab: a name and one button that records into the save folder and stops.
 */
public class RecorderFragment extends Fragment {

    /**
     * Name checks sit behind this contract; this fragment calls only checkFileName.
     */
    private final RecorderContract recorderContract = new RecorderContractImpl();
    /**
     * Not saved in instance state, so a recreated fragment starts at false even if RecordService
     * is still running.
     */
    private boolean recording;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recorder, container, false);
        EditText nameText = view.findViewById(R.id.edit_name);
        Button recordButton = view.findViewById(R.id.button_record);
        recordButton.setOnClickListener(v -> {
            if (recording) {
                // Stopping the service makes its onDestroy stop and release the recorder, which
                // finalizes the file.
                getActivity().stopService(new Intent(getActivity(), RecordService.class));
                recording = false;
                recordButton.setText(R.string.record);
            } else {
                recorderContract.checkFileName(nameText.getText().toString(), new RecorderContract.FileNameCallback() {
                    @Override
                    public void onEmptyName() {
                        Toast.makeText(getActivity(), R.string.name_empty, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFileExists() {
                        Toast.makeText(getActivity(), R.string.name_exists, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFileNameReady(String finalName, String nameFile) {
                        // finalName, not nameFile, becomes the recorder's output path.
                        getActivity().startService(new Intent(getActivity(), RecordService.class)
                                .putExtra(RecordService.EXTRA_PATH, finalName));
                        recording = true;
                        // The label now offers the next action, stopping.
                        recordButton.setText(R.string.stop);
                    }
                }, getActivity(), RecordManager.getSaveFolder());
            }
        });
        return view;
    }
}
