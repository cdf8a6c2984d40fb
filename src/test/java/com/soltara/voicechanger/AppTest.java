/*
 * Base for Robolectric tests. launch drains the paused main looper before and after building
 * MainActivity, and controller keeps the activity for later lifecycle steps.
 */
package com.soltara.voicechanger;

import android.os.Looper;

import com.soltara.voicechanger.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as Android does: MyApplication's bind to MusicService is delivered first.
 */
public abstract class AppTest {

    protected static ActivityController<MainActivity> controller;

    protected static MainActivity launch() {
        idle();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        // Runs every task already due on the main looper; tasks delayed into the future stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
