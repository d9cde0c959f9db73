/*
 * Shows the About screen and turns its buttons and icons into outgoing intents. The layout is set
 * through CommonActivity's onCreate, and the installed version name is appended to the version
 * label. Share sends plain text built from string resources, and feedback opens mail apps
 * addressed to REPORT_EMAIL_ADDRESS with a subject that includes the version. Apps and rate open
 * the store through market URIs, and the three logo icons open URLs from string resources through
 * LinkOnClickListner. Every intent goes through a chooser titled with the share_chooser string.
 */
package com.fenrenex.quran_stories.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenex.quran_stories.AudioApplication;
import com.fenrenex.quran_stories.R;
import com.fenrenex.quran_stories.database.AudioDao;

public class AboutActivity extends CommonActivity {
    AudioDao roqyaDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.about);
        setTitle(R.string.actionbar_info);
        this.roqyaDao = new AudioDao(this);
        TextView appVersion = (TextView) findViewById(R.about.app_version);
        // Appends with a space, for example a label "Version" and versionName "1.2" give "Version
        // 1.2"; if the lookup fails, only a space is appended.
        appVersion.setText(appVersion.getText() + " " + getAppVersionName());
        Button shareButton = (Button) findViewById(R.about.button_share);
        Button feedbackButton = (Button) findViewById(R.about.button_feedback);
        Button appsButton = (Button) findViewById(R.about.button_apps);
        Button rateButton = (Button) findViewById(R.about.button_rate);
        ImageView fenreNexLogo = (ImageView) findViewById(R.about.fenrenex_icon);
        ImageView twitterLogo = (ImageView) findViewById(R.about.twitter_icon);
        ImageView facebookLogo = (ImageView) findViewById(R.about.facebook_icon);
        // Each icon gets its own listener, holding the URL read from resources when the screen is
        // created.
        fenreNexLogo.setOnClickListener(new LinkOnClickListner(getString(R.string.fenrenex_url)));
        twitterLogo.setOnClickListener(new LinkOnClickListner(getString(R.string.twitter_url)));
        facebookLogo.setOnClickListener(new LinkOnClickListner(getString(R.string.facebook_url)));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // Joins four strings with single spaces: body part one, app name, body part two,
                // then the app URL.
                String shareBody = AboutActivity.this.getString(R.string.about_share_body_1) + " " + AboutActivity.this.getString(R.string.app_name) + " " + AboutActivity.this.getString(R.string.about_share_body_2) + " " + AboutActivity.this.getString(R.string.app_url);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, AboutActivity.this.getString(R.string.about_share_subject));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                AboutActivity.this.startActivity(Intent.createChooser(sharingIntent, AboutActivity.this.getString(R.string.share_chooser)));
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // For example, title "Feedback", app name "Stories" and version "1.2" give
                // "Feedback Stories v1.2".
                String subject = AboutActivity.this.getString(R.string.about_feedback_title) + " " + AboutActivity.this.getString(R.string.app_name) + " v" + AboutActivity.this.getAppVersionName();
                // SENDTO with a mailto URI offers only mail apps.
                intent.setData(Uri.parse("mailto:" + AudioApplication.REPORT_EMAIL_ADDRESS));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                AboutActivity.this.startActivity(Intent.createChooser(intent, AboutActivity.this.getString(R.string.share_chooser)));
            }
        });
        appsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market URI searches the store by the quoted publisher name.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\""));
                AboutActivity.this.startActivity(Intent.createChooser(intent, AboutActivity.this.getString(R.string.share_chooser)));
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details page is keyed by this app's own package name, so it always points at
                // whatever package is installed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AboutActivity.this.getPackageName()));
                AboutActivity.this.startActivity(Intent.createChooser(intent, AboutActivity.this.getString(R.string.share_chooser)));
            }
        });
    }

    /**
     * Reads versionName of this app's own package; if the package lookup fails, it returns an
     * empty string instead of throwing.
     */
    private String getAppVersionName() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the URL given at construction in a viewer the user picks from a chooser.
     */
    private class LinkOnClickListner implements View.OnClickListener {
        private String mURL;

        public LinkOnClickListner(String url) {
            this.mURL = url;
        }

        @Override
        public void onClick(View v) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.mURL));
            AboutActivity.this.startActivity(Intent.createChooser(browserIntent, AboutActivity.this.getString(R.string.share_chooser)));
        }
    }
}
