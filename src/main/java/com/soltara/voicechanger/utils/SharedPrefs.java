/*
 * One shared instance reads and writes the default preferences of MyApplication's context, looked
 * up on every call.
 */
package com.soltara.voicechanger.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltara.voicechanger.application.MyApplication;

/**
 * The application's default shared preferences. get returns the default when the stored value is
 * missing or of another class.
 */
public class SharedPrefs {

    private static final SharedPrefs instance = new SharedPrefs();

    public static SharedPrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    public <T> T get(String key, Class<T> clazz, T defaultValue) {
        // Reading through getAll lets the class check stand in for typed getters, so a String
        // stored under pitch yields the default instead of an exception.
        Object value = prefs().getAll().get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : defaultValue;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Integers go to putInt and everything else is cast to String, so any other non-null type
        // throws ClassCastException; apply writes asynchronously.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
