/*
 * Requests write-storage and audio-recording permission together but checks only storage, so
 * hasStoragePermission says nothing about RECORD_AUDIO.
 */
package com.soltara.voicechanger.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Storage comes first: the result handler reads only the first result.
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        // The order of this array sets the order of the results.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                requestCode);
    }

    public static boolean hasStoragePermission(Context context) {
        // From API 23 this reflects the user's runtime choice; before that, the manifest grant
        // decides.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
