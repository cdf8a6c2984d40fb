/*
 * Started service holding one MediaRecorder. The first start command with an intent sets source,
 * format, encoder and output in the order MediaRecorder requires, then records; later commands
 * leave it untouched. Stopping the service stops and finalizes the file in onDestroy.
 */
package com.soltara.voicechanger.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.soltara.voicechanger.utils.Log;

import java.io.IOException;

/**
 * Records the microphone as AAC (ADTS) to the path of EXTRA_PATH until the service is stopped.
 */
public class RecordService extends Service {

    public static final String EXTRA_PATH = "path";
    private MediaRecorder recorder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while recording keeps the running recorder.
        if (recorder == null && intent != null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(intent.getStringExtra(EXTRA_PATH));
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {
                Log.e("RecordService", "prepare failed: " + e.getMessage());
                // After a prepare failure, onDestroy still calls stop on the unstarted recorder,
                // catches the error and releases it.
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            try {
                // stop throws RuntimeException when no valid audio was captured, for example right
                // after start; release must still run.
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e("RecordService", "stop failed: " + e.getMessage());
            }
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
