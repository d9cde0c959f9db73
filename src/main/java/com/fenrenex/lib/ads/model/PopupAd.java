/*
 * Shows the ad as a pop-up by starting PopupAdActivity and passing every ad field, including
 * title, text and image, as intent extras.
 */
package com.fenrenex.lib.ads.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenrenex.lib.ads.activity.PopupAdActivity;
import com.fenrenex.lib.ads.enumeration.AdType;

public class PopupAd extends Ad {

    public PopupAd(Context context) {
        super(context, AdType.POPUP);
    }

    @Override
    public void showAd() {
        Log.i("gcm-ads", "Showing the new " + adType + " ad #" + id);
        Intent intent = new Intent(mContext, PopupAdActivity.class);
        // A new task is needed because the ad's context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adId", id);
        intent.putExtra("adType", adType);
        intent.putExtra("adTitle", title);
        intent.putExtra("adUrl", url);
        intent.putExtra("adText", text);
        intent.putExtra("adImage", image);
        mContext.startActivity(intent);
    }

}
