/*
 * Builds the pager's pages on demand. FragmentPagerAdapter calls getItem only for a page its
 * FragmentManager does not already hold, so each call returns a new fragment.
 */
package com.soltara.voicechanger.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soltara.voicechanger.ui.AudioTuneFragment;
import com.soltara.voicechanger.ui.RecorderFragment;

/**
 * Page 0 is the recorder, page 1 the audio tune, as MainActivity's tab indices expect.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the tune page, and getCount limits positions to 0 and 1.
        return position == 0 ? new RecorderFragment() : new AudioTuneFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
