package com.soltara.voicechanger.utils.file;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileOps {

    public static boolean mkdirs(Context context, File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createFile(Context context, File file) throws IOException {
        return file.createNewFile();
    }

    /**
     * Copies the bytes of src over dst; with deleteSource the source is removed afterwards, which
     * makes it a move.
     *
     * @return true when every byte was copied
     */
    public static boolean copy(Context context, boolean deleteSource, File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return false;
        }
        return !deleteSource || src.delete();
    }

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    /**
     * The names numbered from 1, one a line, e.g. "1. a.aac\n2. b.aac\n".
     */
    public static String buildFileListMessage(List<File> files) {
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            message.append(i + 1).append(". ").append(files.get(i).getName()).append("\n");
        }
        return message.toString();
    }
}
