package com.soltara.voicechanger.utils;

import android.content.Context;
import android.os.Environment;

import com.soltara.voicechanger.model.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recordings are the files of the save folder; there is no other store.
 */
public class RecordManager {

    private static RecordManager instance;

    public static RecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /**
     * LocalSaveFile, ending in "/", or the default folder under external storage; created when
     * missing.
     */
    public static String getSaveFolder() {
        String path = SharedPrefs.getInstance().get("LocalSaveFile", String.class,
                Environment.getExternalStorageDirectory().getPath() + "/BVoiceChanger/");
        new File(path).mkdirs();
        return path;
    }

    public List<Record> getRecords() {
        List<Record> records = new ArrayList<>();
        File[] files = new File(getSaveFolder()).listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                records.add(new Record(file.getPath()));
            }
        }
        return records;
    }
}
