/*
 * Base activity for the app's screens. A subclass calls onCreate(bundle, layoutId), which inflates
 * the shared main layout, places the given layout at full size inside its wrapper, then adds the
 * action bar actions and a banner ad. Both setTitle overloads write to the title text view of that
 * shared layout, so they work only after the content view is set.
 */
package com.fenrenex.quran_stories.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.fenrenex.lib.actionbar.ActionBar;
import com.fenrenex.quran_stories.R;

public class CommonActivity extends Activity {

	/**
	 * Used instead of the standard onCreate(Bundle); a subclass must call it before any
	 * findViewById.
	 */
	protected void onCreate(final Bundle savedInstanceState, final int layoutId) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.main, null);
		ViewGroup wrapper = (ViewGroup) mainView.findViewById(R.main.wrapper);
		ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		wrapper.addView(layout, params);
		setContentView(mainView);

		initActionBar();
		initAds((ViewGroup) mainView.findViewById(R.main.ads));

		// A 32-bit RGBA window format is set after the content is in place.
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;
	}

	protected void initActionBar() {

		ActionBar actionBar = (ActionBar) findViewById(R.main.actionbar);
		// Of the four actions, only the home action carries FLAG_ACTIVITY_CLEAR_TOP, which reuses
		// an existing home screen by closing the activities above it.
		actionBar.addAction(new ActionBar.IntentAction(this, AboutActivity.class, R.drawable.ic_info, null,
				new Integer[0]));
		actionBar.addAction(new ActionBar.IntentAction(this, HelpActivity.class, R.drawable.ic_help, null,
				new Integer[0]));
		actionBar.addAction(new ActionBar.IntentAction(this, AudioListActivity.class, R.drawable.ic_list, null,
				new Integer[0]));
		actionBar.addAction(new ActionBar.IntentAction(this, HomeActivity.class, R.drawable.ic_home, null,
				new Integer[] { Intent.FLAG_ACTIVITY_CLEAR_TOP }));
	}

	protected void initAds(ViewGroup mainLayout) {

		AdView adView = new AdView(this, AdSize.SMART_BANNER, getString(R.string.ads_admob_mediation_id));
		AdRequest adRequest = new AdRequest();

		// The ad view joins the ads container first, then its request is loaded.
		mainLayout.addView(adView);

		adView.loadAd(adRequest);

	}

	@Override
	public void setTitle(int id) {
		setTitle(getString(id));
	}

	@Override
	public void setTitle(CharSequence title) {
		TextView titleView = (TextView) findViewById(R.main.titleText);
		titleView.setText(title);
	}

}
