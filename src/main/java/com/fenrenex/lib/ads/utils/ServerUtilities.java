package com.fenrenex.lib.ads.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.fenrenex.lib.ads.FenreNexAds;
import com.fenrenex.lib.ads.enumeration.AdType;
import com.fenrenex.lib.ads.enumeration.ErrorEnum;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every call blocks on network I/O and back-off sleeps, so callers must stay off the UI thread.
 */
public final class ServerUtilities {

    /**
     * Returns true only on a NO_ERROR reply. Only then is the registered-on-server flag set, which
     * onUnregistered checks.
     */
    public static boolean register(Context context, String regId) {
        Log.i("gcm-ads", "registering device (registration_id = " + regId + ")");

        // Prepare the request params
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("registration_id", regId));
        params.add(new BasicNameValuePair("device_id", FenreNexAds.getDeviceId(context)));
        params.add(new BasicNameValuePair("package", context.getPackageName()));
        // Execute the request (up to 5 attempts)
        String response = HTTPUtils.post("/register", params, 5);
        if (response != null) {
            try {
                // Extract the ErrorCode from the XML response
                ErrorEnum error = XMLUtils.getErrorCode(response);
                // Set the device as registered in the server if the request succeeded
                if (ErrorEnum.NO_ERROR.equals(error)) {
                    Log.i("gcm-ads", "registered device #" + regId + " successfully");
                    GCMRegistrar.setRegisteredOnServer(context, true);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.w("gcm-ads", "failed to register device #" + regId);
        return false;
    }

    /**
     * Makes a single attempt. On failure the flag stays set, so a later unregister callback still
     * contacts the server.
     */
    public static void unregister(Context context, String regId) {
        Log.i("gcm-ads", "unregistering device (registration_id = " + regId + ")");

        // Prepare the request params
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("registration_id", regId));
        // Execute the request
        String response = HTTPUtils.post("/unregister", params);
        if (response != null) {
            try {
                // Extract the ErrorCode from the XML response
                ErrorEnum error = XMLUtils.getErrorCode(response);
                // Set the device as unregistered in the server if the request succeeded
                if (ErrorEnum.NO_ERROR.equals(error)) {
                    Log.i("gcm-ads", "unregistered device #" + regId + " successfully");
                    GCMRegistrar.setRegisteredOnServer(context, false);
                    return;
                }
            } catch (Exception e) {
            }
            // Reached only when a reply arrived but was not NO_ERROR or failed to parse. A request
            // that fails outright logs nothing.
            Log.w("gcm-ads", "failed to unregister device #" + regId);
        }
    }

    public static void reportClicked(Context context, String id, AdType adType) {
        // Prepare the request params
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("device_id", FenreNexAds.getDeviceId(context)));
        // Execute the request (up to 5 attempts)
        String response = HTTPUtils.post("/click", params, true, 5);
        if (response != null) {
            try {
                // Extract the ErrorCode from the XML response
                ErrorEnum error = XMLUtils.getErrorCode(response);
                // Log if the request succeeded
                if (ErrorEnum.NO_ERROR.equals(error)) {
                    Log.i("gcm-ads", "Clicking ad reported successfully");
                    return;
                }
            } catch (Exception e) {
            }
            Log.e("gcm-ads", "Error while reporting ad is clicked");
        }
    }

}
