/*
 * Shows a banner-type ad inside a view group supplied by the host app, and opens the ad's page
 * when the banner is tapped. The parent and the activity are static and shared by every BannerAd,
 * so both must be set through the two static setters before showAd runs; otherwise showAd does
 * nothing. Inflation runs on the activity's UI thread. The inflated wrapper's click listener is
 * this ad, whose onClick starts AdViewActivity with the ad's id, URL and type.
 */
package com.fenrenex.lib.ads.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenex.lib.ads.R;
import com.fenrenex.lib.ads.activity.AdViewActivity;
import com.fenrenex.lib.ads.activity.PopupAdActivity;
import com.fenrenex.lib.ads.enumeration.AdType;

public class BannerAd extends Ad implements View.OnClickListener {

    /**
     * Shared by all instances, so the latest setAdParent call decides where every banner is drawn.
     */
    private static ViewGroup adParent;
    private static Activity activity;

    public BannerAd(Context context) {
        super(context, AdType.BANNER);
    }

    @Override
    public void showAd() {
        // Show the banner ad only if there is a caller activity and a parent
        if (activity != null && adParent != null) {
            // Views may only be changed on the UI thread, while showAd can be reached from
            // GCMIntentService.onMessage on a worker thread, so the work is posted to the stored
            // activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("gcm-ads", "Showing the new " + adType + " ad #" + id + " notification");
                    // Clear old ad if any and inflate the new one
                    adParent.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    // With a non-null root, inflate attaches the layout to adParent and returns
                    // adParent itself, so the lookups below search the parent's whole subtree.
                    View adView = inflater.inflate(R.layout.banner_ad, adParent);

                    // Set ad values (title, text & image)
                    TextView textText = (TextView) adView.findViewById(R.banner_ad.text);
                    TextView titleText = (TextView) adView.findViewById(R.banner_ad.title);
                    ImageView img = (ImageView) adView.findViewById(R.banner_ad.icon);
                    titleText.setText(title);
                    textText.setText(text);
                    img.setImageBitmap(PopupAdActivity.getImageBitmap(image));

                    // Set click listener: open the ad after clicking
                    adView.findViewById(R.banner_ad.wrapper).setOnClickListener(BannerAd.this);
                }
            });
        }
    }

    public static void setAdParent(ViewGroup adParent) {
        BannerAd.adParent = adParent;
    }

    public static void setCallerActivity(Activity activity) {
        BannerAd.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, AdViewActivity.class);
        // The ad's context need not be an activity, and starting an activity from a non-activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adId", id);
        intent.putExtra("adUrl", url);
        intent.putExtra("adType", adType);
        mContext.startActivity(intent);
    }

}
