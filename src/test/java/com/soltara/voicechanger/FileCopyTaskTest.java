/*
 * Runs FileCopyTask on the test thread and records each callback as a string, so whole callback
 * sequences can be compared. The first test checks that a lone folder, plain files and a folder
 * with a nested empty folder all arrive under dst byte for byte, with the expected progress count
 * and a scan of a copy. The second covers a kept duplicate, a replaced duplicate, a missing source
 * and dst itself as a source.
 */
package com.soltara.voicechanger;

import android.content.Context;

import com.soltara.voicechanger.utils.file.FileCopyTask;
import com.soltara.voicechanger.utils.file.FileEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileCopyTaskTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both folders sit under the app's files directory, and dst is the target of every task.
     */
    private final File src = new File(context.getFilesDir(), "src");
    private final File dst = new File(context.getFilesDir(), "dst");

    /**
     * Writes the bytes 0, 1, 2 and onward (the low byte of each int), so content depends on
     * position; size 3 writes 0, 1, 2.
     */
    private static File write(File file, int size) throws IOException {
        // Creates missing parent folders, such as src/voices for voices/c.aac.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < size; i++) {
                out.write(i);
            }
        }
        return file;
    }

    /**
     * scanMode is passed through unchanged; the tests pass 18 where a scan is asserted and 17 in
     * the run that records none.
     */
    private List<String> copy(int scanMode, FileCopyTask.ConflictPolicy policy, File... files) {
        // Callback names in arrival order; onProgressMessage is not recorded.
        List<String> calls = new ArrayList<>();
        ArrayList<FileEntry> entries = new ArrayList<>();
        for (File file : files) {
            entries.add(new FileEntry(file.getPath()));
        }
        new FileCopyTask(context, entries, dst.getPath(), scanMode).setConflictPolicy(policy)
                .setCallback(new FileCopyTask.CopyCallback() {
                    public void onFinished() {
                        calls.add("finished");
                    }

                    public void onProgress(int totalCount) {
                        calls.add("progress " + totalCount);
                    }

                    public void onOverlap(FileEntry entry) {
                        calls.add("overlap " + entry.getName());
                    }

                    public void onProgressMessage(String msg) {
                    }

                    public void onDuplicates(String message, ArrayList<FileEntry> list) {
                        calls.add("duplicates " + message);
                    }

                    public void onInsufficientSpace() {
                        calls.add("space");
                    }

                    public void onFailedFiles(String msg) {
                        calls.add("failed " + msg);
                    }
                }).executeOnExecutor(Runnable::run);
        idle();
        return calls;
    }

    @Test
    public void copiesFilesAndFolderWithEveryByteAndScansCopies() throws Exception {
        new File(src, "blank").mkdirs();
        // An empty folder alone is reported as one progress item and is recreated as a folder.
        assertEquals(List.of("finished", "progress 1"), copy(18, FileCopyTask.ConflictPolicy.DO_NOT_REPLACE, new File(src, "blank")));
        assertTrue(new File(dst, "blank").isDirectory());
        dst.mkdirs();
        File a = write(new File(src, "a.aac"), 3);
        File b = write(new File(src, "b.aac"), 20000);
        write(new File(src, "voices/c.aac"), 700);
        new File(src, "voices/empty").mkdirs();
        // Progress 4 counts a.aac, b.aac, voices/c.aac and the empty voices/empty folder.
        assertEquals(List.of("finished", "progress 4"), copy(18, FileCopyTask.ConflictPolicy.DO_NOT_REPLACE,
                a, b, new File(src, "voices")));
        for (String name : new String[]{"a.aac", "b.aac", "voices/c.aac"}) {
            // Each copied file must match its source byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(src, name).toPath()), Files.readAllBytes(new File(dst, name).toPath()));
        }
        assertTrue(new File(dst, "voices/empty").isDirectory());
        // The copied path of b.aac, not its source path, is among the scanned paths.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dst, "b.aac").getPath()));
    }

    @Test
    public void duplicatesOverlapAndFailuresAreReportedAndNotCopied() throws Exception {
        File a = write(new File(src, "a.aac"), 3);
        // A 1-byte file already at the target makes a.aac a duplicate.
        write(new File(dst, "a.aac"), 1);
        // With DO_NOT_REPLACE the duplicate comes back as a numbered list message, and no progress
        // is reported.
        assertEquals(List.of("finished", "duplicates 1. a.aac\n"), copy(18, FileCopyTask.ConflictPolicy.DO_NOT_REPLACE, a));
        // Length 1 shows the existing target was kept.
        assertEquals(1, new File(dst, "a.aac").length());
        // REPLACE overwrites it: the target becomes the 3-byte source and progress counts 1.
        assertEquals(List.of("finished", "progress 1"), copy(17, FileCopyTask.ConflictPolicy.REPLACE, a));
        assertEquals(3, new File(dst, "a.aac").length());
        // Neither run in this part recorded a scan, the replacing one included.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        File b = write(new File(src, "b.aac"), 5);
        // Three entries: a source that does not exist, dst itself as a source, and a good file b.
        List<String> calls = copy(18, FileCopyTask.ConflictPolicy.REPLACE, new File(src, "missing.aac"), dst, b);
        // The missing file comes back as a numbered failure list and dst as an overlap, both after
        // finished.
        assertEquals(List.of("finished", "failed 1. missing.aac\n", "overlap dst"), calls);
        // dst holds exactly a.aac and b.aac, with no missing.aac and no nested dst.
        assertEquals(Set.of("a.aac", "b.aac"), Set.of(dst.list()));
    }
}
