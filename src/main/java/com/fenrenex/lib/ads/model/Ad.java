/*
 * Base of the pushed ad kinds. fromIntent picks the subclass from the message's type extra and
 * fills the shared fields from its other extras. The caller then shows the ad through showAd,
 * which each subclass implements.
 */
package com.fenrenex.lib.ads.model;

import android.content.Context;
import android.content.Intent;

import com.fenrenex.lib.ads.enumeration.AdType;

/**
 * An ad pushed to the device. Its message carries the type (banner, notification or popup), id,
 * url, title, text and image url as extras.
 */
public abstract class Ad {

    protected Context mContext;
    protected AdType adType;
    protected String id;
    protected String url;
    protected String title;
    protected String text;
    protected String image;

    public Ad(Context context, AdType adType) {
        this.mContext = context;
        this.adType = adType;
    }

    public abstract void showAd();

    /**
     * The ad a pushed message names, or null when its type is none of the ad types.
     */
    public static Ad fromIntent(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        Ad ad;
        // Matching ignores case, so "banner", "BANNER" and "Banner" all give a BannerAd. A null
        // type matches nothing and yields null, as does an unknown type such as "video".
        if (AdType.BANNER.name().equalsIgnoreCase(type)) {
            ad = new BannerAd(context);
        } else if (AdType.NOTIFICATION.name().equalsIgnoreCase(type)) {
            ad = new NotificationAd(context);
        } else if (AdType.POPUP.name().equalsIgnoreCase(type)) {
            ad = new PopupAd(context);
        } else {
            return null;
        }
        // Fields are filled only after the type is known, so an unknown message never builds an
        // ad. A missing extra leaves its field null.
        ad.id = intent.getStringExtra("id");
        ad.url = intent.getStringExtra("url");
        ad.title = intent.getStringExtra("title");
        ad.text = intent.getStringExtra("text");
        ad.image = intent.getStringExtra("image");
        return ad;
    }
}
