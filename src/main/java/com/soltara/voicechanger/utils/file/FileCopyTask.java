package com.soltara.voicechanger.utils.file;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.soltara.voicechanger.utils.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * AsyncTask to copy files and directories into a destination folder.
 * <p>
 * Reports the progress, the failed files, the duplicates and the overlapping folder
 * <p>
 * Implements resolution like skipping the conflict files
 * <p>
 * Note: Does not copy a directory from the source which would be
 * copied into its own self in the destination folder
 */
public class FileCopyTask extends AsyncTask<Void, File, Void> {

    private static final String TAG = FileCopyTask.class.getSimpleName();

    /**
     * -1 means no entry overlaps the destination.
     */
    private int overlapIndex = -1;
    private int totalCount;
    private int copiedCount;
    private File destDir;
    private int scanMode;
    private WeakReference<Context> contextRef;
    private boolean insufficientSpace;

    private ArrayList<FileEntry> entries;
    private ArrayList<Integer> duplicateIndices;
    private ArrayList<File> failedFiles;
    private ConflictPolicy conflictPolicy;

    private CopyCallback callback;

    public enum ConflictPolicy {
        DO_NOT_REPLACE, REPLACE
    }

    public interface CopyCallback {
        void onFinished();

        void onProgress(int totalCount);

        void onOverlap(FileEntry entry);

        void onProgressMessage(String msg);

        void onDuplicates(String message, ArrayList<FileEntry> list);

        void onInsufficientSpace();

        void onFailedFiles(String msg);
    }

    /**
     * Constructor.
     * <p>
     * to be called from Main thread
     *
     * @param context
     * @param list
     * @param dstPath
     */
    public FileCopyTask(Context context, ArrayList<FileEntry> list, String dstPath,
                        int scanMode) {
        // These resets are overwritten below; the effective defaults are DO_NOT_REPLACE and zero
        // counts.
        contextRef = null;
        callback = null;
        destDir = null;
        insufficientSpace = false;
        totalCount = 0;
        copiedCount = 0;
        conflictPolicy = ConflictPolicy.DO_NOT_REPLACE;
        contextRef = new WeakReference<>(context);
        // initLists makes a fresh entries list that is then replaced by the caller's list, which
        // is used as is and not copied.
        initLists();
        entries = list;
        destDir = new File(dstPath);
        this.scanMode = scanMode;
    }

    /**
     * Copy the files and folders recursively
     *
     * @param context
     * @param srcPath     file or folder path
     * @param dstDirPath  the destination folder where the src file/folder should be copied
     */
    private void copyRecursive(Context context, String srcPath, String dstDirPath) {
        File src = new File(srcPath);
        File dst = new File(dstDirPath, src.getName());
        try {
            if (src.isDirectory()) {
                // list returns null for an unreadable folder; the resulting exception is caught
                // below and the folder recorded as failed.
                String[] fileNames = src.list();

                int len = fileNames.length;
                for (int i = 0; i < len; i++) {
                    File temp = new File(src, fileNames[i]);
                    copyRecursive(context, temp.getPath(), dst.getPath());
                }

                // An empty folder has no children to create it as a side effect, so it is created
                // explicitly here; non-empty folders get their path built by copyFile for each
                // child.
                if (len <= 0) {
                    boolean isSuccess = FileOps.mkdirs(context, dst);
                    recordResult(isSuccess, src);
                }
                // Folders are always scanned as successful, even if some children failed.
                scanAfterCopy(context, true, src, dst);
            } else {
                boolean isSuccess = copyFile(context, src, dst);
                recordResult(isSuccess, src);
                scanAfterCopy(context, isSuccess, src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordResult(false, src);
        }
    }

    /**
     * Helper method to copy a file
     *
     * @param context
     * @param srcFile
     * @param dstFile
     * @return true on success
     * @throws IOException
     */
    private boolean copyFile(Context context, @NonNull File srcFile, @NonNull File dstFile)
            throws IOException {
        boolean mkDirsSuccess = true;

        if (!dstFile.getParentFile().exists()) {
            mkDirsSuccess = FileOps.mkdirs(context, dstFile.getParentFile());
        }
        Log.d(TAG, "mkdirs=" + mkDirsSuccess);

        if (!dstFile.exists()) {
            // The file is created only when absent; an existing file is overwritten by the copy.
            mkDirsSuccess &= FileOps.createFile(context, dstFile);
        }
        Log.d(TAG, "mkfiles=" + mkDirsSuccess);

        // Non-short-circuit & so the copy is still attempted even when creating the folder or file
        // reported failure, while the result stays false.
        return (mkDirsSuccess & FileOps.copy(context, false, srcFile, dstFile));
    }

    private void initLists() {
        entries = new ArrayList<>();
        duplicateIndices = new ArrayList<>();
        failedFiles = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // If the context has already been collected nothing is copied, and onPostExecute still
        // runs with empty results.
        Context ctx = contextRef.get();
        if (ctx == null) {
            return null;
        }

        Log.d(TAG, "dstDir=" + destDir.getAbsolutePath());

        //判断空间是否足够
        insufficientSpace = hasInsufficientSpace();
        // The space check uses the size of all entries, including those later skipped as
        // duplicates or overlap.
        if (insufficientSpace) {
            return null;
        }

        // The overlap must be found before duplicates, because findDuplicates reads overlapIndex
        // to exclude that entry.
        overlapIndex = findOverlapIndex();
        if (conflictPolicy == ConflictPolicy.DO_NOT_REPLACE) {
            findDuplicates();
        } else {
            // With REPLACE no entry is skipped as a duplicate, so existing destination files are
            // overwritten.
            duplicateIndices.clear();
        }

        // Counting runs after both conflict checks, so the total covers only entries that will
        // actually be copied and the percentage can reach 100.
        countFiles();
        copyAll(ctx);

        return null;
    }

    @Override
    protected void onProgressUpdate(File... values) {
        reportProgress(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finishCopy(aVoid);
    }

    /**
     * Get the number of files in the entries that are not skipped
     */
    private void countFiles() {
        ArrayList<FileEntry> filteredEntryList = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            FileEntry fileEntry = entries.get(i);
            if (!isSkipped(i)) {
                filteredEntryList.add(fileEntry);
            }
        }
        Log.d(TAG, "countTotalFiles 1=" + filteredEntryList.size());
        totalCount = FileCounter.countFiles(filteredEntryList);
        Log.d(TAG, "countTotalFiles 2=" + totalCount);
    }

    protected void reportProgress(File... values) {
        if (values == null || values.length <= 0) {
            return;
        }
        File file = values[0];
        //note: Updating progress bar
        Log.d(TAG, "onProgressUpdate: file" + file.getName() + "_cnt=" + copiedCount +
                "_tot=" + totalCount);
        // The counts are copied, because the background thread keeps writing the fields.
        int copied = copiedCount;
        int total = totalCount;
        // Clamped so the percentage never passes 100, e.g. 12 copied of 10 counted shows 100%.
        if (copied > total) {
            copied = total;
        }
        // Guards the division below; with a total of 0 the shown percentage is 0%.
        if (total <= 0) {
            total = 1;
        }
        // Integer percentage, e.g. 3 copied of 8 gives 300 / 8 = 37%.
        int percentage = (copied * 100) / total;
        String perText = percentage + "%";
        String text = perText + "\n" + file.getName();

        if (callback != null) {
            callback.onProgressMessage(text);
        }
    }

    /**
     * onFinished is always called first, before any result callback.
     */
    protected void finishCopy(Void aVoid) {
        if (callback != null) {
            callback.onFinished();
        }
        // When space runs out nothing was copied, so only that callback is made and the other
        // reports are skipped.
        if (insufficientSpace) {
            if(callback != null) {
                callback.onInsufficientSpace();
            }
        } else {
            reportFailures();
            reportDuplicates();
            reportOverlap();
            // Success is reported only when there was no overlap, no duplicate and no failure.
            reportSuccess();
        }
    }

    private void reportFailures() {
        if (failedFiles.size() > 0) {
            String msg = FileOps.buildFileListMessage(failedFiles);
            if (callback != null) {
                callback.onFailedFiles(msg);
            }
        }
    }

    private void reportSuccess() {
        if (hasNoIssues()) {
            if (callback != null) {
                callback.onProgress(totalCount);
            }
        }
    }

    private void reportDuplicates() {
        if (duplicateIndices.size() > 0) {
            StringBuilder message = new StringBuilder();
            ArrayList<FileEntry> list = new ArrayList<>();

            // cnt numbers the listed names from 1 in entry order, independent of the entry index.
            for (int i = 0, len = entries.size(), cnt = 0; i < len; i++) {
                if (duplicateIndices.contains(i)) {
                    FileEntry entry = entries.get(i);
                    Log.d(TAG, "duplicated " + i + "_" + entry.getPath());
                    cnt++;
                    message.append(cnt).append(". ").append(entry.getName()).append("\n");
                    list.add(entry);
                }
            }
            if (callback != null) {
                callback.onDuplicates(message.toString(), list);
            }
        }
    }

    private void reportOverlap() {
        if (overlapIndex > -1) {
            FileEntry entry = entries.get(overlapIndex);
            Log.d(TAG, "folder overlap " + overlapIndex + "_" + entry.getPath());
            if (callback != null) {
                callback.onOverlap(entry);
            }
        }
    }

    /**
     * @return true if no issues
     */
    private boolean hasNoIssues() {
        return (overlapIndex == -1 && duplicateIndices.size() <= 0 && failedFiles.size() <= 0);
    }

    private void copyAll(Context ctx) {
        failedFiles.clear();
        copiedCount = 0;
        for (int i = 0, len = entries.size(); i < len; i++) {
            if (isSkipped(i)) {
                // skip the conflicting files in case of copy
            } else {
                FileEntry fileEntry = entries.get(i);
                File srcEntry = new File(fileEntry.getPath());
                File dstEntry = new File(destDir.getAbsolutePath() + File.separator + fileEntry.getName());

                Log.d(TAG, "copying.. " + i + "src_" + srcEntry.getAbsolutePath() + "_srcDir=" + srcEntry.isDirectory());
                Log.d(TAG, "copying.. " + i + "dst_" + dstEntry.getAbsolutePath() + "_dstDir=" + dstEntry.isDirectory());

                if (srcEntry.isDirectory()) {
                    // The parent of dstEntry is destDir, and copyRecursive appends the source
                    // folder name itself.
                    copyRecursive(ctx, srcEntry.getAbsolutePath(), dstEntry.getParentFile().getAbsolutePath());
                } else {
                    // A top-level file goes straight to FileOps.copy, without the parent and file
                    // creation that copyFile does for nested files.
                    boolean isSuccess = FileOps.copy(ctx, false, srcEntry, dstEntry);
                    recordResult(isSuccess, srcEntry);
                    scanAfterCopy(ctx, isSuccess, srcEntry, dstEntry);
                }
            }
        }
    }

    private void scanAfterCopy(Context ctx, boolean isSuccess, File srcEntry, File dstEntry) {
        // The copy is scanned, and only when the two paths differ.
        if (!srcEntry.equals(dstEntry) && isSuccess) {
            scanFile(ctx, dstEntry);
        }
    }

    /**
     * Every successful item, file or empty folder, counts once toward copiedCount and triggers a
     * progress update on the main thread.
     */
    private void recordResult(boolean isSuccess, File file) {
        if (isSuccess) {
            copiedCount++;
            publishProgress(file);
        } else {
            failedFiles.add(file);
        }
    }

    /**
     * Scans the file when the scan mode asks for it
     *
     * @param ctx
     * @param file
     */
    private void scanFile(Context ctx, File file) {
        // Only mode 18 scans; 17 and any other value do nothing.
        if (scanMode == 17) {
            // no scan
        } else if (scanMode == 18) {
            FileOps.scanFile(ctx, file);
        }
    }

    private boolean isSkipped(int i) {
        // skip if overlapping or duplicate in the conflict files
        return (i == overlapIndex || duplicateIndices.contains(i));
    }

    /**
     * Find and list the duplicates in entries to those in the
     * destination folder
     */
    private void findDuplicates() {
        duplicateIndices.clear();
        // listFiles returns null when the destination does not exist or is not a folder; then
        // nothing in it can be a duplicate.
        File[] dstFiles = destDir.listFiles();
        if (dstFiles == null) {
            dstFiles = new File[0];
        }
        //note: performance may be affected as there is an inner loop
        for (int i = 0, ilen = entries.size(); i < ilen; i++) {
            String entryName = entries.get(i).getName();
            for (File dstFile : dstFiles) {
                // check name and eliminate the
                // entry which is causing overlapping
                // as it is always a duplicate
                if (dstFile.getName().equals(entryName) && i != overlapIndex) {
                    duplicateIndices.add(i);
                    break;
                }
            }
        }
    }

    /**
     * Find the overlapping index
     * Index is the one that is causing the overlap with destination folder
     *
     * @return -1 when no overlap, or index
     */
    private int findOverlapIndex() {
        // pick the destination directory path
        String dstPath = destDir.getAbsolutePath();
        // iterate through the entries
        for (int i = 0, len = entries.size(); i < len; i++) {
            FileEntry fileEntry = entries.get(i);
            // pick the source directory path
            String srcPath = fileEntry.getPath();
            // check destination path is it included in any of source folders
            // in such case, copying a folder to inside it
            if (fileEntry.isDirectory()) {
                // The destination overlaps when it is the folder itself or lies inside it, so a
                // sibling whose name starts with the folder's name does not; only the first
                // match is returned, so at most one entry is reported.
                if ((dstPath + File.separator).startsWith(new File(srcPath).getAbsolutePath() + File.separator)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean hasInsufficientSpace() {
        long expectedSpace = FileCounter.getTotalSize(entries);
        return (destDir.getUsableSpace() < expectedSpace);
    }

    public FileCopyTask setConflictPolicy(ConflictPolicy policy) {
        this.conflictPolicy = policy;
        return this;
    }

    public FileCopyTask setCallback(CopyCallback callback) {
        this.callback = callback;
        return this;
    }
}
