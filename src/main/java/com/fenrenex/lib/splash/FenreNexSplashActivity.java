/*
 * Shows a splash screen with two animations and then hands off to a home activity chosen by a
 * subclass. onCreate sets the splash layout and starts one animation on the logo and one on its
 * text. When the text animation ends, the loading view is made visible and the subclass hook
 * onAnimationFinished is called. The subclass can then call goToHome, which stores the target
 * class and posts this Runnable with a 1500 ms delay. run starts that activity with a fade
 * transition and finishes the splash, reading the class that goToHome stored.
 */
package com.fenrenex.lib.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public abstract class FenreNexSplashActivity extends Activity implements Runnable {
    /**
     * Delay in milliseconds that goToHome passes to postDelayed.
     */
    private static final int SPLASH_DELAY = 1500;
    /**
     * Written by goToHome and read by run, so goToHome must be called before run fires or the
     * Intent gets a null class.
     */
    private Class<? extends Activity> homeActivityClass;

    /**
     * Called from the text animation's end listener, right after the loading view is made visible;
     * a subclass can call goToHome from here.
     */
    protected abstract void onAnimationFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        makeAnimation();
    }

    private void makeAnimation() {
        final ImageView logo = (ImageView) findViewById(R.splash.logo_icon);
        final ImageView logoText = (ImageView) findViewById(R.splash.logo_icon_text);
        Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_icon_anim);
        logo.startAnimation(logoAnimation);
        // Fill after keeps each view at its final animated state once the animation ends, instead
        // of snapping back to the layout position.
        logoAnimation.setFillEnabled(true);
        logoAnimation.setFillAfter(true);
        Animation logoTextAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_icon_text_anim);
        logoText.startAnimation(logoTextAnimation);
        logoTextAnimation.setFillEnabled(true);
        logoTextAnimation.setFillAfter(true);
        logoTextAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The logo image is swapped in when the text animation starts, not when the logo's
                // own animation starts.
                logo.setImageResource(R.drawable.fenrenex_logo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The loading view shows only after the text animation ends.
                FenreNexSplashActivity.this.findViewById(R.splash.loading).setVisibility(View.VISIBLE);
                FenreNexSplashActivity.this.onAnimationFinished();
            }
        });
    }

    // Opens the home screen once the splash delay has passed.
    @Override
    public void run() {
        startActivity(new Intent(this, this.homeActivityClass));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Returning false without calling super keeps the search UI from opening over the splash.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    protected void goToHome(Class<? extends Activity> homeActivityClass) {
        this.homeActivityClass = homeActivityClass;
        // Each call posts another delayed run(), so calling twice opens home twice.
        new Handler().postDelayed(this, SPLASH_DELAY);
    }
}
