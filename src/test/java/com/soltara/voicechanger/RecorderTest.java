/*
 * Covers the recorder screen: the record button starts RecordService with a file named after the
 * text field, and a second press stops it. Empty or existing names are refused with a toast. The
 * toolbar's settings and studio items are refused while RecordService is listed as running. The
 * rules of RecorderContractImpl are checked through its callbacks. Service starts and stops are
 * read from the shadow application, and RecordService is built separately by Robolectric so its
 * MediaRecorder can be inspected.
 */
package com.soltara.voicechanger;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.EditText;

import com.bs.voicechanger.R;
import com.soltara.voicechanger.activity.MainActivity;
import com.soltara.voicechanger.service.MusicService;
import com.soltara.voicechanger.service.RecordService;
import com.soltara.voicechanger.ui.RecorderContract;
import com.soltara.voicechanger.ui.RecorderContractImpl;
import com.soltara.voicechanger.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The started-services list is cleared first, so the next getNextStartedService sees only what
     * this click started.
     */
    private static void record(MainActivity activity, String name) {
        shadowOf(app()).clearStartedServices();
        ((EditText) activity.findViewById(R.id.edit_name)).setText(name);
        activity.findViewById(R.id.button_record).performClick();
    }

    @Test
    public void recordWritesNamedAacIntoSaveFolderAndStopStops() throws Exception {
        MainActivity activity = launch();
        record(activity, "Hello");
        Intent started = shadowOf(app()).getNextStartedService();
        // The shadow only records the start intent, so the service is built from that intent and
        // started with flags 0 and start id 1, letting onStartCommand run.
        RecordService service = Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1).get();
        MediaRecorder recorder = ReflectionHelpers.getField(service, "recorder");
        // If no save folder is set, this defaults to BVoiceChanger with a trailing slash. The
        // output is then folder + name + .aac, for example <storage>/BVoiceChanger/Hello.aac.
        String folder = SharedPrefs.getInstance().get("LocalSaveFile", String.class,
                new File(android.os.Environment.getExternalStorageDirectory(), "BVoiceChanger").getPath() + "/");
        assertEquals(folder + "Hello.aac", shadowOf(recorder).getOutputPath());
        // A second press of the same button stops RecordService.
        activity.findViewById(R.id.button_record).performClick();
        assertEquals(RecordService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The built service is not destroyed by the stop request, so onDestroy is called by hand.
        // It must release the recorder and clear the field to null.
        service.onDestroy();
        assertNull(ReflectionHelpers.getField(service, "recorder"));
    }

    @Test
    public void emptyOrTakenNameIsRefusedAndStartsNothing() throws Exception {
        MainActivity activity = launch();
        record(activity, "");
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "BVoiceChanger");
        new File(folder, "Taken.aac").createNewFile();
        // The existing file is Taken.aac, so the name check ignores case. Because record() clears
        // the list first, the final null check covers only this second attempt.
        record(activity, "tAKEN");
        assertEquals("A recording with this name exists", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void settingAndStudioAreRefusedWhileRecording() {
        MainActivity activity = launch();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), RecordService.class);
        // RecordService is made to appear running through ActivityManager's service list, without
        // starting it.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        for (int item : new int[]{R.id.item_setting, R.id.item_studio}) {
            // Reset on each pass so each menu item must raise its own toast.
            ShadowToast.reset();
            activity.toolbar.getMenu().performIdentifierAction(item, 0);
            idle();
            assertEquals("Not available while recording", ShadowToast.getTextOfLatestToast());
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void contractRules() {
        launch();
        List<String> calls = new ArrayList<>();
        RecorderContract contract = new RecorderContractImpl();
        RecorderContract.ValueCallback values = new RecorderContract.ValueCallback() {
            public void onValueValid(String processedValue, int originalValue) {
                calls.add(processedValue + originalValue);
            }

            public void onValueInvalid() {
                calls.add("invalid");
            }
        };
        // A lone dot and a whitespace-only name are refused. a.b is accepted unchanged, and the
        // int argument is passed back as originalValue, so the call records a.b7.
        contract.validateName(".", values, 7);
        contract.validateName("  ", values, 7);
        contract.validateName("a.b", values, 7);
        RecorderContract.ModeCallback modes = new RecorderContract.ModeCallback() {
            public void onNormalMode(boolean executeHandler) {
                calls.add("normal" + executeHandler);
            }

            public void onCompineMode(boolean executeHandler) {
                calls.add("compine" + executeHandler);
            }
        };
        // With no compine pref, normal mode is chosen. Value 1 selects compine mode and value 2
        // falls back to normal, and the boolean argument is passed through in each case.
        contract.handleCompineMode(modes, true);
        SharedPrefs.getInstance().put("compine", 1);
        contract.handleCompineMode(modes, false);
        SharedPrefs.getInstance().put("compine", 2);
        contract.handleCompineMode(modes, true);
        RecorderContract.ServiceCallback services = new RecorderContract.ServiceCallback() {
            public void onServiceRunning() {
                calls.add("running");
            }

            public void onServiceStopped() {
                calls.add("stopped");
            }
        };
        // A MusicService made with new, never started, counts as stopped, the same as a null
        // service.
        MusicService musicService = new MusicService();
        contract.checkServiceRunning(null, services);
        contract.checkServiceRunning(musicService, services);
        assertEquals(List.of("invalid", "invalid", "a.b7", "normaltrue", "compinefalse", "normaltrue", "stopped", "stopped"), calls);
    }
}
