package com.fenrenex.lib.ads.receiver;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.fenrenex.lib.ads.service.GCMIntentService;

/**
 * Implementation of GCMBroadcastReceiver that hard-wires it to our
 * own GCM Intent service implementation.
 */
public class GCMReceiver extends GCMBroadcastReceiver {

    /**
     * Overrides the default service name derived from the host package, so this library's service
     * is used in any app.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }

}
