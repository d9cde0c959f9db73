/*
 * Shared base of the app's Robolectric tests. Before each test it starts StubServers, makes every
 * media file report DURATION ms and preparation after 100 ms, and sets ANDROID_ID to
 * "test-device", the id the ads requests are checked against. The helpers reach screens as a user
 * would, by building activities and tapping them. Time is driven by hand: idle and idleFor run the
 * paused main looper, while await polls a condition in real time so that background threads can
 * finish.
 */
package com.fenrenex.quran_stories;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenex.quran_stories.activity.AudioListActivity;
import com.fenrenex.quran_stories.activity.AudioViewActivity;
import com.fenrenex.quran_stories.service.PlayingService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServers;

/**
 * Runs the app under Robolectric against the stand-in servers, with the host's parts: the
 * device's audio decoder and its id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** What the host's decoder says of every story file: 2 s long, prepared after 100 ms. */
    static final int DURATION = 2000;

    protected Context app;

    @Before
    public void startHost() throws Exception {
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
        // Every data source gets the same media info, so any story prepares 100 ms after its
        // source is set and lasts 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(DURATION, 100));
        // PushedAdsTest overwrites this id in one test, so it is set again here before every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    /** The list screen, with its rows laid out. */
    protected static AudioListActivity openList() {
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        // Without populateItems the list has no row views to click.
        shadowOf(list.getListView()).populateItems();
        return list;
    }

    /** Opens the story of a row of the list screen, as a tap on it does. */
    protected static AudioViewActivity openStory(int position) {
        AudioListActivity list = openList();
        ListView listView = list.getListView();
        shadowOf(listView).performItemClick(position);
        // The list only records the story intent. Building AudioViewActivity from that intent runs
        // the screen as the tap would have.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(AudioViewActivity.class, intent).setup().get();
    }

    /** Taps Play on the story screen and waits until the player plays. */
    protected PlayingService play(AudioViewActivity story) throws InterruptedException {
        PlayingService service = ((AudioApplication) app).getPlayingService();
        // The player starts only after preparation, which takes clock time, so the click alone is
        // not enough and awaitPlaying runs the clock.
        story.findViewById(R.alanbya_view.playPause).performClick();
        awaitPlaying(service);
        return service;
    }

    /** Runs the clock until the service's player plays (it is prepared after a while). */
    protected static void awaitPlaying(PlayingService service) throws InterruptedException {
        await(() -> {
            // Each poll moves the paused clock 10 ms, so the 100 ms preparation completes after
            // about ten polls once the source is set.
            idleFor(10);
            return service.isPlaying();
        });
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // A real-time deadline of 15 s bounds the loop, because background threads run on the wall
        // clock, not the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs anything the background threads have posted to the main thread
            // before the condition is checked.
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The sleep gives background threads time to run between polls.
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity activity, int id) {
        // Searching from the decor view finds views anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static int resourceOf(View imageView) {
        // Returns the resource id the image's drawable was loaded from, as Robolectric records it.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }
}
