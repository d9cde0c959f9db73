/*
 * Checks what the app does at start and on its simple screens. It covers the database and the
 * bound playing service, the splash timing and the numbered help lines. It also covers the About
 * screen's links, share text and feedback mail, and which screens carry the title and the ad
 * banner. Every outside action is read from the intent Robolectric records, and chosen unwraps
 * intents sent through a chooser.
 */
package com.fenrenex.quran_stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.fenrenex.quran_stories.activity.AboutActivity;
import com.fenrenex.quran_stories.activity.AudioListActivity;
import com.fenrenex.quran_stories.activity.HelpActivity;
import com.fenrenex.quran_stories.activity.HomeActivity;
import com.fenrenex.quran_stories.activity.SplashActivity;
import com.fenrenex.quran_stories.database.AudioDao;
import com.fenrenex.quran_stories.service.PlayingService;
import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends AppTestCase {

    @Test
    public void startCreatesTheDatabaseAndBindsAndStartsPlayingService() throws Exception {
        // The service is bound asynchronously, so the test runs the main looper until the
        // application holds it, for at most the 15 s that await allows.
        await(() -> ((AudioApplication) app).getPlayingService() != null);
        // Binding alone is not enough; the service must also have been started.
        Intent started = shadowOf((AudioApplication) app).getNextStartedService();
        assertEquals(PlayingService.class.getName(), started.getComponent().getClassName());
        Cursor stories = new AudioDao(app).getAlanbyaList();
        // Four rows show that the database was created and filled at start. Moving to the last row
        // checks the order of the rows as well as their contents.
        assertEquals(4, stories.getCount());
        stories.moveToLast();
        assertEquals("Yusuf", stories.getString(stories.getColumnIndex("name")));
        assertEquals(1, stories.getInt(stories.getColumnIndex("isNew")));
    }

    @Test
    public void splashAnimatesThenOpensHomeAfterItsDelay() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        // After create alone, the loading view is not yet shown. It must become visible once the
        // activity is started, resumed and made visible.
        assertNotEquals(View.VISIBLE, splash.findViewById(R.splash.loading).getVisibility());
        controller.start().resume().visible();
        assertEquals(View.VISIBLE, splash.findViewById(R.splash.loading).getVisibility());
        assertEquals(R.drawable.fenrenex_logo, resourceOf(splash.findViewById(R.splash.logo_icon)));
        // Nothing may open before the delay has run.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the clock 1500 ms runs the delayed opening of the home screen. The splash must
        // then be finishing, so Back does not return to it.
        idleFor(1500);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void helpListsItsLinesNumbered() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewGroup container = help.findViewById(R.help.container);
        String[] lines = app.getResources().getStringArray(R.array.help_content);
        // There is one row per help line, and row i is numbered i + 1, so the first row reads "1-
        // " followed by the first line.
        assertEquals(lines.length, container.getChildCount());
        for (int i = 0; i < lines.length; i++) {
            View row = container.getChildAt(i);
            assertEquals((i + 1) + "- " + lines[i], text(row, R.help.text));
            // Separators sit between rows, so only the last row hides its separator.
            assertEquals(i == lines.length - 1 ? View.GONE : View.VISIBLE, row.findViewById(R.help.separator).getVisibility());
        }
    }

    @Test
    public void aboutShowsTheVersionAndSharesMailsAndOpensLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text is compared whole, so it must match the app's version name exactly.
        assertEquals("Version 1.0", text(about, R.about.app_version));

        // Each button opens a chooser, and chosen returns the intent wrapped inside it.
        Intent share = chosen(about, R.about.button_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I listen to the stories of the Quran with Quran Stories - get it here: "
                + app.getString(R.string.app_url), share.getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = chosen(about, R.about.button_feedback);
        // The mail goes out as mailto data, with a subject built from the app name and version.
        assertEquals("mailto:" + AudioApplication.REPORT_EMAIL_ADDRESS, mail.getDataString());
        assertEquals("Feedback on Quran Stories v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The two market links search the publisher's apps and open the app's own page for rating.
        assertEquals("market://search?q=pub:\"Example Publisher\"", chosen(about, R.about.button_apps).getDataString());
        assertEquals("market://details?id=com.fenrenex.quran_stories", chosen(about, R.about.button_rate).getDataString());
        // The three icons link to urls kept in string resources, so the test compares against
        // those resources rather than literals.
        assertEquals(app.getString(R.string.fenrenex_url), chosen(about, R.about.fenrenex_icon).getDataString());
        assertEquals(app.getString(R.string.twitter_url), chosen(about, R.about.twitter_icon).getDataString());
        assertEquals(app.getString(R.string.facebook_url), chosen(about, R.about.facebook_icon).getDataString());
    }

    @Test
    public void everyScreenButHomeShowsItsTitleAndTheAdBanner() {
        // openStory(0) reaches the story screen the way a tap on the list does, so its title is
        // the first story's name.
        Activity[] screens = { Robolectric.buildActivity(AboutActivity.class).setup().get(),
                Robolectric.buildActivity(HelpActivity.class).setup().get(),
                Robolectric.buildActivity(AudioListActivity.class).setup().get(), openStory(0) };
        String[] titles = { "About", "Help", "Quran Stories", "Adam" };
        for (int i = 0; i < screens.length; i++) {
            assertEquals(titles[i], text(screens[i], R.main.titleText));
            // Each screen's ads area must hold an AdView as its first child.
            assertTrue(((ViewGroup) screens[i].findViewById(R.main.ads)).getChildAt(0) instanceof AdView);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home hides the title bar and leaves its ads area empty; PushedAdsTest shows pushed
        // banners in that area.
        assertEquals(View.GONE, home.findViewById(R.main.title).getVisibility());
        assertEquals(0, ((ViewGroup) home.findViewById(R.main.ads)).getChildCount());
    }

    /** Taps the view and returns the intent the chooser it opens offers. */
    private static Intent chosen(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The test fails here if a button starts its intent directly instead of through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
