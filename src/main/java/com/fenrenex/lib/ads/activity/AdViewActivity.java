/*
 * Handles a tap on any kind of ad. It reads the ad's id, type and url from the starting intent and
 * reports the click on a background thread. It then opens the url with ACTION_VIEW and finishes at
 * once, so it never shows a screen of its own.
 */
package com.fenrenex.lib.ads.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenrenex.lib.ads.enumeration.AdType;
import com.fenrenex.lib.ads.utils.ServerUtilities;

/**
 * Opened by a tapped ad: reports the click to the ads server and opens the ad's url.
 */
public class AdViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used because this activity finishes before the report thread
        // may end.
        final Context context = getApplicationContext();
        final String id = getIntent().getStringExtra("adId");
        final AdType adType = (AdType) getIntent().getSerializableExtra("adType");
        // The report blocks on the network and its retries, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerUtilities.reportClicked(context, id, adType);
            }
        }).start();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("adUrl"))));
        // Finishing right after startActivity keeps this activity off the back stack.
        finish();
    }
}
