/*
 * Drives MainActivity under Robolectric through its top-level behaviour: toolbar items that change
 * with the selected tab, tab setup when the music service binds late, the exit prompt on back, the
 * keep-screen-on window flag, the directory chooser, storage permission handling, and the settings
 * screen's switch and folder picker. Each test changes prefs, permissions or UI state and then
 * checks the result through window flags, SharedPrefs values, broadcasts, toasts or the pager
 * adapter. Every test starts from launch() except the one that must clear the service flag before
 * the activity is built.
 */
package com.soltara.voicechanger;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bs.voicechanger.R;
import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.application.MyApplication;
import com.soltara.voicechanger.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Index 1 is the Audio Tune tab and index 0 the Recorder tab. Switching must swap the settings
     * and studio items, and the final size check of two items shows that switching back replaces
     * the items rather than adding to them.
     */
    @Test
    public void switchingTabsSwapsToolbarMenu() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        assertNull(activity.toolbar.getMenu().findItem(R.id.item_setting));
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.item_studio));
        tabs.getTabAt(0).select();
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.item_setting));
        assertEquals(2, activity.toolbar.getMenu().size());
    }

    @Test
    public void startBeforeMusicServiceIsBoundSetsUpTabsOnceBound() {
        // The static flag is cleared before the activity exists, so it starts as if the music
        // service were not yet bound. That is why it is built directly instead of through
        // launch(), and the tabs and menu are only checked after idle().
        MyApplication.isServiceBound = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.item_setting));
    }

    @Test
    public void backWithNothingOpenAsksToExitAndConfirmFinishes() {
        MainActivity activity = launch();
        activity.onBackPressed();
        // The cast requires the exit prompt to be a support AlertDialog, and its positive button
        // is the exit confirmation.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepScreenOnFollowsSettingAtStartAndOnBroadcast() {
        SharedPrefs.getInstance().put("keep_screen", 1);
        MainActivity activity = launch();
        assertTrue(keepsScreenOn(activity));
        SharedPrefs.getInstance().put("keep_screen", 0);
        // The action string must match exactly, mixed case included. The intent carries no extra,
        // so the activity has to take the new state from the keep_screen pref, which is why the
        // pref is changed before each broadcast.
        activity.sendBroadcast(new Intent("updatE_keep_screen_on"));
        idle();
        assertFalse(keepsScreenOn(activity));
        SharedPrefs.getInstance().put("keep_screen", 1);
        activity.sendBroadcast(new Intent("updatE_keep_screen_on"));
        idle();
        assertTrue(keepsScreenOn(activity));
    }

    /**
     * Masks out only FLAG_KEEP_SCREEN_ON, so other window flags do not affect the result.
     */
    static boolean keepsScreenOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void directoryChooserEntersFolderSelectsAndCancels() {
        File storage = Environment.getExternalStorageDirectory();
        // Voices is created before Music, yet Music is expected first, so the chooser's order
        // follows the names rather than creation order.
        new File(storage, "Voices/Old").mkdirs();
        new File(storage, "Music").mkdirs();
        MainActivity activity = launch();
        activity.showDirectoryChooser();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        assertEquals("Music", list.getAdapter().getItem(0));
        assertEquals("Voices", list.getAdapter().getItem(1));
        // Clicking Voices opens it instead of selecting it, so the list then shows its one child,
        // Old.
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Old", list.getAdapter().getItem(0));
        dialog.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        idle();
        // Confirm saves the folder being browsed (Voices), not a child of it. The path is stored
        // with a trailing slash, for example <storage>/Voices/.
        String path = new File(storage, "Voices").getPath() + "/";
        assertEquals(path, SharedPrefs.getInstance().get("LocalSaveFile", String.class, null));
        List<Intent> broadcasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, so earlier broadcasts do not affect the test.
        Intent savePath = broadcasts.get(broadcasts.size() - 1);
        assertEquals("SavePath", savePath.getAction());
        assertEquals(path, savePath.getStringExtra("PATH"));
        assertFalse(dialog.isShowing());

        activity.showDirectoryChooser();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(net.rdrei.android.dirchooser.R.id.btnCancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Cancel must leave the path from the first round untouched.
        assertEquals(path, SharedPrefs.getInstance().get("LocalSaveFile", String.class, null));
    }

    @Test
    public void missingPermissionIsRequestedGrantRebuildsTabsRefusalToasts() {
        MainActivity activity = launch();
        assertEquals(121, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        PagerAdapter adapter = pager.getAdapter();
        // Only grant results are passed, with an empty permissions array, so the activity is
        // expected to decide from the result value alone. A denial shows a toast and keeps the old
        // adapter, while a grant replaces the adapter, which rebuilds the tabs.
        activity.onRequestPermissionsResult(121, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant the storage permission", ShadowToast.getTextOfLatestToast());
        assertSame(adapter, pager.getAdapter());
        activity.onRequestPermissionsResult(121, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotSame(adapter, pager.getAdapter());

        // The rebuilt adapter becomes the baseline for the second half.
        adapter = pager.getAdapter();
        // The earlier refusal left the same toast text, so without this reset the next assertion
        // could pass on a stale toast.
        ShadowToast.reset();
        // Both calls pass the same request code, result code 0 and null data. The outcome
        // therefore depends only on whether WRITE_EXTERNAL_STORAGE is granted when the result
        // arrives.
        shadowOf(activity).callOnActivityResult(240, 0, null);
        assertEquals("Please grant the storage permission", ShadowToast.getTextOfLatestToast());
        assertSame(adapter, pager.getAdapter());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).callOnActivityResult(240, 0, null);
        assertNotSame(adapter, pager.getAdapter());
    }

    @Test
    public void settingsOpenOverTabsAndSwitchKeepsScreenOn() {
        MainActivity activity = launch();
        activity.toolbar.getMenu().performIdentifierAction(R.id.item_setting, 0);
        idle();
        // Settings opens as a back-stack entry over the tabs rather than replacing them.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        Switch keepScreen = activity.findViewById(R.id.switch_keep_screen);
        // The switch changes the window flag directly, without the test sending the keep-screen
        // broadcast.
        keepScreen.performClick();
        idle();
        assertTrue(keepsScreenOn(activity));
        keepScreen.performClick();
        idle();
        assertFalse(keepsScreenOn(activity));
    }

    @Test
    public void folderPickStoresTreeUriAndSaveFolderAndShowsIt() {
        MainActivity activity = launch();
        activity.toolbar.getMenu().performIdentifierAction(R.id.item_setting, 0);
        idle();
        TextView folderRow = activity.findViewById(R.id.text_save_folder);
        // Tapping the save-folder row must launch the system tree picker for a result.
        folderRow.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // %3A is the URL-encoded colon, so the tree id reads primary:Music. The assertions below
        // expect this to map to the Music folder under external storage.
        String tree = "content://com.android.externalstorage.documents/tree/primary%3AMusic";
        Intent data = new Intent().setData(Uri.parse(tree)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadowOf(activity).receiveResult(pick, MainActivity.RESULT_OK, data);
        idle();
        String music = Environment.getExternalStorageDirectory().getPath() + "/Music";
        assertEquals(tree, MyApplication.getTreeUri());
        // PREFERENCE_URI keeps the tree URI cut just after primary%3A, while MyApplication holds
        // the full tree URI.
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3A",
                SharedPrefs.getInstance().get("PREFERENCE_URI", String.class, null));
        assertEquals(music + "/", SharedPrefs.getInstance().get("LocalSaveFile", String.class, null));
        assertEquals(Uri.parse(tree), activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // The row shows the path without the trailing slash that LocalSaveFile keeps.
        assertEquals("Save folder: " + music, folderRow.getText().toString());

        // A result with request code 12 and a tree from a different document provider must not
        // change the saved folder or the row text.
        shadowOf(activity).callOnActivityResult(12, MainActivity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud.documents/tree/root")));
        idle();
        assertEquals(music + "/", SharedPrefs.getInstance().get("LocalSaveFile", String.class, null));
        assertEquals("Save folder: " + music, folderRow.getText().toString());
    }
}
