/*
 * Posts a system notification for the ad; tapping it opens AdViewActivity with the ad's id, URL
 * and type. The notification plays the default sound, clears itself when tapped, and vibrates only
 * when the app holds the vibrate permission.
 */
package com.fenrenex.lib.ads.model;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fenrenex.lib.ads.R;
import com.fenrenex.lib.ads.activity.AdViewActivity;
import com.fenrenex.lib.ads.enumeration.AdType;

public class NotificationAd extends Ad {

    /**
     * Every notification ad uses this same id, so posting a new one replaces the one already shown
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 0;

    public NotificationAd(Context context) {
        super(context, AdType.NOTIFICATION);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void showAd() {
        Log.i("gcm-ads", "Showing the new " + adType + " ad #" + id + " notification");
        Intent intent = new Intent(mContext, AdViewActivity.class);
        // If AdViewActivity is already on top it is reused, and any activities above an existing
        // instance are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("adId", id);
        intent.putExtra("adUrl", url);
        intent.putExtra("adType", adType);

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The request code is always 0, so FLAG_UPDATE_CURRENT rewrites the extras of any earlier
        // pending intent with this ad's values.
        PendingIntent activity = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = new Notification(R.drawable.rd_ic, title, System.currentTimeMillis());
        n.setLatestEventInfo(mContext, title, text, activity);
        n.defaults |= Notification.DEFAULT_SOUND;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // Vibration is requested only when the app or its caller holds the VIBRATE permission.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }

        nm.notify(NOTIFICATION_ID, n);
    }

}
