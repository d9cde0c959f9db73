/*
 * Shows a pushed popup ad in the banner layout: its title, its text, and an image loaded from the
 * ad's image url on a background thread. All ad fields arrive as intent extras. A tap on the
 * wrapper forwards the id, url and type to AdViewActivity and closes the popup. getImageBitmap is
 * the blocking loader that the background thread calls.
 */
package com.fenrenex.lib.ads.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenex.lib.ads.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows a popup ad's title, text and image; a tap opens the ad through AdViewActivity.
 */
public class PopupAdActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_ad);
        final Intent intent = getIntent();
        // The title appears both as the window title and in the layout's title view.
        setTitle(intent.getStringExtra("adTitle"));
        ((TextView) findViewById(R.banner_ad.title)).setText(intent.getStringExtra("adTitle"));
        ((TextView) findViewById(R.banner_ad.text)).setText(intent.getStringExtra("adText"));
        final ImageView icon = (ImageView) findViewById(R.banner_ad.icon);
        // The image is fetched off the main thread and shown once it is loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getImageBitmap(intent.getStringExtra("adImage"));
                // Views may only be touched on the main thread, so the decoded bitmap is handed
                // back there. A null bitmap leaves the icon with no image.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        icon.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
        findViewById(R.banner_ad.wrapper).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AdViewActivity.class);
        // Only the id, url and type are forwarded, because these are the extras AdViewActivity
        // reads.
        intent.putExtra("adId", getIntent().getStringExtra("adId"));
        intent.putExtra("adUrl", getIntent().getStringExtra("adUrl"));
        intent.putExtra("adType", getIntent().getSerializableExtra("adType"));
        startActivity(intent);
        // Finishing closes the popup, so Back does not return to it.
        finish();
    }

    /**
     * Loads the image at the url, or null when it can't.
     */
    public static Bitmap getImageBitmap(String url) {
        try {
            // Any failure, whether a malformed url, a network error or a failed close, falls to
            // the catch and yields null. decodeStream also returns null for data it cannot decode.
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The close sits in finally, so the stream is released whether decoding succeeds
                // or throws.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
