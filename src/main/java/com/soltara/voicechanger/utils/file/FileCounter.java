/*
 * Walks each entry's path recursively to count leaf items and to sum byte sizes. Both walks treat
 * anything listFiles cannot list, such as a plain file or a missing path, as a leaf.
 */
package com.soltara.voicechanger.utils.file;

import java.io.File;
import java.util.List;

public class FileCounter {

    /**
     * Each file counts once, inside folders too, and an empty folder counts as one item.
     */
    public static int countFiles(List<FileEntry> entries) {
        int count = 0;
        for (FileEntry entry : entries) {
            count += countFiles(new File(entry.getPath()));
        }
        return count;
    }

    private static int countFiles(File file) {
        File[] children = file.listFiles();
        // A plain file and an empty folder each count 1, so a folder holding one file and one
        // empty subfolder counts 2.
        if (children == null || children.length == 0) {
            return 1;
        }
        int count = 0;
        for (File child : children) {
            count += countFiles(child);
        }
        return count;
    }

    public static long getTotalSize(List<FileEntry> entries) {
        long size = 0;
        for (FileEntry entry : entries) {
            size += getSize(new File(entry.getPath()));
        }
        return size;
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // A leaf contributes its length(), which is 0 for a missing path; an empty folder
            // contributes 0 because its loop never runs.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
