/*
 * Starts the pushed-ads flow. init records the activity that banner ads are shown in, and it asks
 * GCM for a registration id only when none is stored yet. getDeviceId supplies the device's
 * ANDROID_ID, which the ads server requests carry as device_id.
 */
package com.fenrenex.lib.ads;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;
import com.fenrenex.lib.ads.model.BannerAd;

/**
 * Entry point of the pushed ads: registers the device for pushes and keeps the activity that shows
 * banner ads.
 */
public final class FenreNexAds {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private FenreNexAds() {
    }

    /**
     * Registers the device with GCM when it has no registration id yet; GCMIntentService then
     * registers it on the ads server.
     */
    public static void init(Activity activity) {
        BannerAd.setCallerActivity(activity);
        // An empty stored id means the device is not registered yet. A stored id skips the
        // request, so calling init again does not register the device a second time.
        if (GCMRegistrar.getRegistrationId(activity).equals("")) {
            GCMRegistrar.register(activity, SENDER_ID);
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
