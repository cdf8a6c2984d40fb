package com.soltara.voicechanger.utils;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

public class PathUtils {

    /**
     * The local folder of a tree URI from the system folder picker, for example "primary:Music"
     * gives "<external storage>/Music" and "1234-ABCD:Music" gives "/storage/1234-ABCD/Music".
     * A tree from another documents provider has no local path and gives null.
     */
    public static String getFullPathFromTreeUri(Uri treeUri) {
        if (treeUri == null || !"com.android.externalstorage.documents".equals(treeUri.getAuthority())) {
            return null;
        }
        String[] parts = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        String volumePath = "primary".equalsIgnoreCase(parts[0])
                ? Environment.getExternalStorageDirectory().getPath()
                : "/storage/" + parts[0];
        return parts.length > 1 && !parts[1].isEmpty() ? volumePath + "/" + parts[1] : volumePath;
    }
}
