/*
 * Stand-in for AdMob's banner view (an ad service no registry serves): a plain blank view that
 * loads no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    /**
     * adSize and adUnitId are ignored, whereas AdMob's AdView uses them for its banner.
     */
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
