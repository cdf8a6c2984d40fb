/*
 * Returns a new TuneFragment on each call, with no arguments.
 */
package com.soltara.voicechanger.ui;

import android.support.v4.app.Fragment;

public class TuneFragmentFactory {

    public static Fragment newInstance() {
        return new TuneFragment();
    }
}
