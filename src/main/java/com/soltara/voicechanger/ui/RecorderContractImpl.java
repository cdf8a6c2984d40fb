package com.soltara.voicechanger.ui;

import android.content.Context;

import com.soltara.voicechanger.model.Record;
import com.soltara.voicechanger.service.MusicService;
import com.soltara.voicechanger.utils.RecordManager;
import com.soltara.voicechanger.utils.SharedPrefs;

import java.util.List;

public class RecorderContractImpl implements RecorderContract {

    @Override
    public void validateName(String name, ValueCallback callback, int filterId) {
        // A lone "." and whitespace-only names are rejected. filterId is passed through unchanged
        // as originalValue.
        if (name.equals(".")) {
            callback.onValueInvalid();
        } else if (isBlank(name)) {
            callback.onValueInvalid();
        } else {
            callback.onValueValid(name, filterId);
        }
    }

    @Override
    public void checkFileName(String fileName, FileNameCallback callback, Context context, String path) {
        // Compared case-insensitively against every stored record path. For example, "/x/" plus
        // "Voice" gives "/x/Voice.aac", which matches "/X/voice.AAC". Any match marks the name as
        // taken.
        if (!fileName.isEmpty()) {
            String nameFile = path + fileName + ".aac";
            boolean isExist = false;
            List<Record> records = RecordManager.getInstance(context).getRecords();
            for (Record record : records) {
                isExist = record.getPath().toLowerCase().equals(nameFile.toLowerCase()) || isExist;
            }
            if (isExist) {
                callback.onFileExists();
            } else {
                callback.onFileNameReady(nameFile, fileName);
            }
        } else {
            callback.onEmptyName();
        }
    }

    @Override
    public void handleCompineMode(ModeCallback callback, boolean executeHandler) {
        // Only a stored value of 1 selects combine mode; a missing or other value selects normal
        // mode.
        if (SharedPrefs.getInstance().get("compine", Integer.class, 0) == 1) {
            callback.onCompineMode(executeHandler);
        } else {
            callback.onNormalMode(executeHandler);
        }
    }

    @Override
    public void checkServiceRunning(MusicService musicService, ServiceCallback callback) {
        // "Running" here means a player object exists, not that it is playing.
        if (musicService != null && musicService.player != null) {
            callback.onServiceRunning();
        } else {
            callback.onServiceStopped();
        }
    }

    @Override
    public void reset() {

    }

    private boolean isBlank(String s) {
        // True only for a non-null string made up of whitespace
        return s != null && s.trim().isEmpty();
    }
}
