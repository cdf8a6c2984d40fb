/*
 * Covers playback of saved recordings from the studio list: starting and pausing a file in
 * MusicService, the sliding panel, the order in which back closes things, the pitch and tempo
 * bars, and the foreground notification when the activity leaves. Before each test, two empty .aac
 * files are placed in the BVoiceChanger folder and registered with ShadowMediaPlayer, so the real
 * player code can prepare them. The activity is then launched, and the service is taken from
 * MyApplication so tests can inspect its player directly.
 */
package com.soltara.voicechanger;

import android.app.Notification;
import android.media.PlaybackParams;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bs.voicechanger.R;
import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.application.MyApplication;
import com.soltara.voicechanger.service.MusicService;
import com.soltara.voicechanger.ui.PanelState;
import com.soltara.voicechanger.ui.RecorderContract;
import com.soltara.voicechanger.ui.RecorderContractImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTest {

    private MainActivity activity;
    private MusicService musicService;

    @Before
    public void startWithTwoRecordings() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "BVoiceChanger");
        folder.mkdirs();
        for (String name : new String[]{"a.aac", "b.aac"}) {
            File file = new File(folder, name);
            file.createNewFile();
            // The files are empty, so ShadowMediaPlayer needs registered info to prepare them.
            // MediaInfo(5000, 0) gives each file a 5000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        activity = launch();
        musicService = MyApplication.getInstance().getMusicService();
    }

    private View panel() {
        return activity.findViewById(R.id.panel);
    }

    /**
     * Opens the studio from the toolbar and taps a row. Position 0 is a.aac and position 1 is
     * b.aac, in list order.
     */
    private void playInStudio(int position) {
        activity.toolbar.getMenu().performIdentifierAction(R.id.item_studio, 0);
        idle();
        shadowOf((ListView) activity.findViewById(R.id.list_records)).performItemClick(position);
        idle();
    }

    @Test
    public void studioListsAndPlaysRecordingWithPauseAndResume() {
        playInStudio(1);
        ListView list = activity.findViewById(R.id.list_records);
        assertEquals(2, list.getCount());
        assertEquals("a.aac", list.getItemAtPosition(0));
        assertTrue(musicService.player.isPrepared());
        assertTrue(musicService.isPlaying());
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertTrue(PanelState.isSlidingPanelOpen);
        boolean[] running = new boolean[1];
        // A service that is actually playing must be reported as running, unlike the unstarted
        // service in RecorderTest, which reports stopped.
        new RecorderContractImpl().checkServiceRunning(musicService, new RecorderContract.ServiceCallback() {
            public void onServiceRunning() {
                running[0] = true;
            }

            public void onServiceStopped() {
            }
        });
        assertTrue(running[0]);
        // The same button toggles between pause and resume.
        activity.findViewById(R.id.button_pause).performClick();
        assertTrue(musicService.player.isPaused());
        assertFalse(musicService.isPlaying());
        activity.findViewById(R.id.button_pause).performClick();
        assertFalse(musicService.player.isPaused());
        assertTrue(musicService.isPlaying());
    }

    @Test
    public void backClosesPanelThenPopsStudioThenAsksToExit() {
        // Back unwinds in a fixed order: first the playback panel, then the studio back-stack
        // entry, and only then the exit prompt.
        playInStudio(0);
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, panel().getVisibility());
        assertFalse(PanelState.isSlidingPanelOpen);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(activity.findViewById(R.id.list_records));
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tuneBarsChangePlayingAndNextPlayback() {
        playInStudio(0);
        // Two backs close the panel and pop the studio, so the tab bar is reachable again.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        ((SeekBar) activity.findViewById(R.id.seek_pitch)).setProgress(100);
        ((SeekBar) activity.findViewById(R.id.seek_tempo)).setProgress(25);
        // The applied values are read by reflection from the player's params field. Pitch progress
        // 100 gives a pitch of 1.5, and tempo progress 25 gives a speed of 0.75.
        PlaybackParams params = ReflectionHelpers.getField(musicService.player, "params");
        assertEquals(1.5f, params.getPitch(), 0.001f);
        assertEquals(0.75f, params.getSpeed(), 0.001f);
        // Starting a different recording must keep the same pitch and speed rather than reset
        // them.
        playInStudio(1);
        params = ReflectionHelpers.getField(musicService.player, "params");
        assertEquals(1.5f, params.getPitch(), 0.001f);
        assertEquals(0.75f, params.getSpeed(), 0.001f);
    }

    @Test
    public void leavingWhilePlayingMovesToForegroundButNotWhilePaused() {
        playInStudio(0);
        activity.findViewById(R.id.button_pause).performClick();
        // Pausing and stopping the activity simulates leaving the app. With playback paused, the
        // service must not post a foreground notification.
        controller.pause().stop();
        assertNull(shadowOf(musicService).getLastForegroundNotification());
        controller.restart().resume();
        activity.findViewById(R.id.button_pause).performClick();
        controller.pause().stop();
        Notification notification = shadowOf(musicService).getLastForegroundNotification();
        // The notification text is the name of the playing file.
        assertEquals("a.aac", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
