/*
 * Splash screen whose only app-specific behaviour is opening HomeActivity once the inherited
 * splash animation finishes.
 */
package com.fenrenex.quran_stories.activity;

import android.os.Bundle;

import com.fenrenex.lib.splash.FenreNexSplashActivity;

public class SplashActivity extends FenreNexSplashActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onAnimationFinished() {
		goToHome(HomeActivity.class);
	}

}
