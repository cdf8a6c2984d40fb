package com.soltara.voicechanger.ui;

import android.content.Context;

import com.soltara.voicechanger.service.MusicService;

/**
 * Recorder screen checks. Each method reports its outcome through its callback rather than a
 * return value.
 */
public interface RecorderContract {
    interface ValueCallback {
        void onValueValid(String processedValue, int originalValue);

        void onValueInvalid();
    }

    interface FileNameCallback {
        void onEmptyName();

        void onFileExists();

        /**
         * finalName is the full path ending in ".aac"; nameFile is the bare name as entered.
         * Callers depend on this order.
         */
        void onFileNameReady(String finalName, String nameFile);
    }

    interface ModeCallback {
        void onNormalMode(boolean executeHandler);
        /**
         * "Compine" is spelled as used throughout, including the preference key.
         */
        void onCompineMode(boolean executeHandler);
    }

    interface ServiceCallback {
        void onServiceRunning();

        void onServiceStopped();
    }

    void validateName(String name, ValueCallback callback, int filterId);

    void checkFileName(String fileName, FileNameCallback callback, Context context, String path);

    void handleCompineMode(ModeCallback callback, boolean executeHandler);

    void checkServiceRunning(MusicService musicService, ServiceCallback callback);

    void reset();
}
