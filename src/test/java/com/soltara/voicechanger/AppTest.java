package com.soltara.voicechanger;

import android.os.Looper;

import com.soltara.voicechanger.activity.MainActivity;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as Android does: MyApplication's bind to MusicService is delivered first.
 */
public abstract class AppTest {

    protected static MainActivity launch() {
        idle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
