/*
 * Home screen that reuses the common layout but hides its title and default action bar, then
 * installs its own action bar with four intent actions. It hands the main layout to the banner ad,
 * and initialises ads only on API level 8 (Froyo) or newer.
 */
package com.fenrenex.quran_stories.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenrenex.lib.actionbar.ActionBar;
import com.fenrenex.lib.ads.FenreNexAds;
import com.fenrenex.lib.ads.model.BannerAd;
import com.fenrenex.quran_stories.R;

public class HomeActivity extends CommonActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.home);
		
		findViewById(R.main.title).setVisibility(View.GONE);
		findViewById(R.main.actionbar).setVisibility(View.GONE);
		// Zeroing the padding lets the home layout fill the wrapper edge to edge once the title
		// and action bar are hidden.
		findViewById(R.main.wrapper).setPadding(0, 0, 0, 0);
		
        final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.FROYO){
        	FenreNexAds.init(this);
        }  
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.home.actionbar);
		actionBar.addAction(new ActionBar.IntentAction(this, AboutActivity.class, R.drawable.ic_info, null, new Integer[0]));
		actionBar.addAction(new ActionBar.IntentAction(this, HelpActivity.class, R.drawable.ic_help, null, new Integer[0]));
		actionBar.addAction(new ActionBar.IntentAction(this, AudioListActivity.class, R.drawable.ic_list, null, new Integer[0]));
		// FLAG_ACTIVITY_CLEAR_TOP makes the home action clear activities stacked above an existing
		// HomeActivity instead of adding another copy.
		actionBar.addAction(new ActionBar.IntentAction(this, HomeActivity.class, R.drawable.ic_home, null, new Integer[]{Intent.FLAG_ACTIVITY_CLEAR_TOP}));
	}

	@Override
	protected void initAds(ViewGroup mainLayout) {
		BannerAd.setAdParent(mainLayout);
	}
	
}
