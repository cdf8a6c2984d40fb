/*
 * Wraps a path in a File. isDirectory asks the file system on every call, so it tracks the current
 * state and is false for a missing path.
 */
package com.soltara.voicechanger.utils.file;

import java.io.File;

/**
 * One file or folder to copy.
 */
public class FileEntry {

    private final File file;

    public FileEntry(String path) {
        file = new File(path);
    }

    public String getPath() {
        return file.getPath();
    }

    public String getName() {
        return file.getName();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }
}
