/*
 * Handles the push-messaging callbacks. A new registration id is sent to the ad server, and an
 * unregistration is forwarded only if the server had been told of the device. Each incoming
 * message is turned into an Ad and shown, and errors are only logged.
 */
package com.fenrenex.lib.ads.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.fenrenex.lib.ads.model.Ad;
import com.fenrenex.lib.ads.utils.ServerUtilities;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The sender id given here is used by the base class when registering the device.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i("gcm-ads", "Device registered: regId = " + registrationId);

        // Register device & update server
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i("gcm-ads", "Device unregistered");

        // Unregister only if the device was already registered on the server
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        } else {
            Log.i("gcm-ads", "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i("GCMBaseIntentService", "Received message");
        // A null result means the intent yielded no ad, and the message is dropped.
        Ad ad = Ad.fromIntent(context, intent);
        if (ad != null) {
            ad.showAd();
        }
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i("GCMBaseIntentService", "Received error: " + errorId);
    }

}
