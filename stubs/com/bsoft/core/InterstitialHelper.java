// Stand-in for the maker's interstitial ad helper: no ad is ever loaded or shown.
package com.bsoft.core;

import android.app.Activity;

public class InterstitialHelper {

    public InterstitialHelper(Activity activity) {
    }

    public InterstitialHelper setAdUnitId(String adUnitId) {
        return this;
    }

    public InterstitialHelper setShowOnLoad(boolean showOnLoad) {
        return this;
    }

    public void load() {
    }

    public void show() {
    }
}
