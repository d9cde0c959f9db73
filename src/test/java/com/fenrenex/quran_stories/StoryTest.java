package com.fenrenex.quran_stories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fenrenex.quran_stories.activity.AudioListActivity;
import com.fenrenex.quran_stories.activity.AudioViewActivity;
import com.fenrenex.quran_stories.database.AudioDao;
import com.fenrenex.quran_stories.service.PlayingService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class StoryTest extends AppTestCase {

    static final String FILES = "http://api.stories-host.example/files/";

    @Test
    public void listShowsEveryStoryAndOpensTheTappedOne() {
        AudioListActivity list = openList();
        ListView listView = list.getListView();
        // Rows come in id order 1 to 4, and story N's file on the host is N.mp3.
        String[] names = { "Adam", "Nuh", "Ibrahim", "Yusuf" };
        for (int i = 0; i < names.length; i++) {
            View row = listView.getChildAt(i);
            assertEquals(names[i], text(row, R.alanbya.name));
            assertEquals(R.drawable.logo_big, resourceOf(row.findViewById(R.alanbya.image)));
            // The first two rows hide the new icon and the last two show it.
            assertEquals(i >= 2 ? View.VISIBLE : View.GONE, row.findViewById(R.alanbya_row.newIcon).getVisibility());
        }
        // Position 2 is Ibrahim, whose id is 3, so the started intent must carry id 3.
        shadowOf(listView).performItemClick(2);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(AudioViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3L, opened.getLongExtra("id", 0));
    }

    @Test
    public void storyScreenShowsTheStoryAndOpensItsNeighboursAroundTheEnds() {
        // Stores 3725000 ms as story 1's length: 3725 s is 1 h 2 min 5 s, shown as "01:02:05".
        // Yusuf's "00:04" shows that a length under an hour is written without hours.
        new AudioDao(app).updateRoqya(1, 3725000L);
        AudioViewActivity adam = openStory(0);
        assertStoryScreen(adam, "Adam", "01:02:05", "00:00:00", View.GONE);
        // From the first story, previous wraps round to the last one (id 4). From the last story,
        // next wraps to id 1 and previous gives id 3.
        assertEquals(4L, neighbour(adam, R.alanbya_view.buttonPrev));

        AudioViewActivity yusuf = openStory(3);
        assertStoryScreen(yusuf, "Yusuf", "00:04", "00:00", View.VISIBLE);
        assertEquals(1L, neighbour(yusuf, R.alanbya_view.buttonNext));
        assertEquals(3L, neighbour(openStory(3), R.alanbya_view.buttonPrev));
    }

    @Test
    public void playStreamsPausesResumesStopsAndResetsAtTheEnd() throws Exception {
        AudioViewActivity story = openStory(0);
        PlayingService service = play(story);
        // Story 1 is not downloaded, so the player streams it from the host.
        assertEquals(DataSource.toDataSource(FILES + "1.mp3"), shadowOf(service.getMediaPlayer()).getDataSource());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AudioViewActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(1L, opens.getLongExtra("id", 0));

        // Advances 1.2 s. The progress is checked in a window from 1000 to 1300 rather than for an
        // exact value, and "00:01" is 1200 ms cut to whole seconds.
        idleFor(1200);
        SeekBar seekBar = story.findViewById(R.id.seekbar);
        assertEquals(DURATION, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 1000 && seekBar.getProgress() <= 1300);
        assertEquals("00:01", text(story, R.alanbya_view.listened));

        story.findViewById(R.alanbya_view.playPause).performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.player_play, resourceOf(story.findViewById(R.alanbya_view.playPause)));
        story.findViewById(R.alanbya_view.playPause).performClick();
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.player_pause, resourceOf(story.findViewById(R.alanbya_view.playPause)));

        // Stop releases the player, rewinds the bar, resets the icon and removes the notification.
        story.findViewById(R.alanbya_view.stop).performClick();
        assertNull(service.getMediaPlayer());
        assertEquals(0, seekBar.getProgress());
        assertEquals(R.drawable.player_play, resourceOf(story.findViewById(R.alanbya_view.playPause)));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        play(story);
        // Playing to the end clears the playing story and resets the screen, just as stop does.
        idleFor(DURATION);
        assertNull(service.getPlayingRoqia());
        assertEquals(0, seekBar.getProgress());
        assertEquals(R.drawable.player_play, resourceOf(story.findViewById(R.alanbya_view.playPause)));
    }

    @Test
    public void playTakesTheStoriesHostsUrlWhenTheStoredOneIsNoAudio() throws Exception {
        new AudioDao(app).updateRoqya(2, FILES + "moved/2.mp3");
        PlayingService service = play(openStory(1));
        assertEquals(DataSource.toDataSource(FILES + "2.mp3"), shadowOf(service.getMediaPlayer()).getDataSource());
        assertEquals(FILES + "2.mp3", column(2, "url"));
    }

    @Test
    public void playingAnotherStoryReplacesThePlayer() throws Exception {
        PlayingService service = play(openStory(0));
        // Starts story 2 on a service that is already playing story 1, and expects the player to
        // switch to story 2's URL.
        assertTrue(service.initplaying(new AudioViewActivity.AlanbyaModel(new AudioDao(app).getRoqyaById(2))));
        assertEquals(2L, service.getPlayingRoqia().id);
        assertEquals(DataSource.toDataSource(FILES + "2.mp3"), shadowOf(service.getMediaPlayer()).getDataSource());
    }

    @Test
    public void storyFileFoundOnDiskIsMarkedDownloaded() throws Exception {
        // A file with story 2's bytes at the path of a download is enough for the story to count
        // as downloaded. This is found after the screen opens, hence the await.
        File saved = savedFile("Nuh");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), storyFile(2));
        AudioViewActivity nuh = openStory(1);
        await(() -> nuh.findViewById(R.alanbya_view.download).getVisibility() == View.GONE);
        assertEquals("1", column(2, "downloaded"));
        assertEquals(app.getString(R.string.downloadCompleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheScreensStoryAfterStopAndWhileAnotherPlays() throws Exception {
        AudioViewActivity ibrahim = openStory(2);
        play(ibrahim);
        ibrahim.findViewById(R.alanbya_view.stop).performClick();
        // Downloading after stop must still save the story shown on this screen.
        download(ibrahim);
        assertArrayEquals(storyFile(3), Files.readAllBytes(savedFile("Ibrahim").toPath()));
        assertEquals("1", column(3, "downloaded"));
        assertEquals(View.GONE, ibrahim.findViewById(R.alanbya_view.download).getVisibility());
        assertEquals(app.getString(R.string.alreadyDownloaded), ShadowToast.getTextOfLatestToast());

        // Downloading Yusuf while Adam plays must save Yusuf's file, not the playing story's file.
        play(openStory(0));
        download(openStory(3));
        assertArrayEquals(storyFile(4), Files.readAllBytes(savedFile("Yusuf").toPath()));
    }

    @Test
    public void downloadedStoryPlaysItsFileAndStreamsAgainOnceTheFileIsGone() throws Exception {
        File saved = savedFile("Nuh");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), storyFile(2));
        // With the file present and the row marked as downloaded, the player uses the local path
        // and seeking is enabled.
        new AudioDao(app).markRoqyaDownloaded(2);
        AudioViewActivity nuh = openStory(1);
        PlayingService service = play(nuh);
        assertEquals(DataSource.toDataSource(saved.getPath()), shadowOf(service.getMediaPlayer()).getDataSource());
        assertTrue(nuh.findViewById(R.id.seekbar).isEnabled());

        nuh.findViewById(R.alanbya_view.stop).performClick();
        // Once the file is gone, the next play streams again through the same service and resets
        // the downloaded column to "0".
        saved.delete();
        play(openStory(1));
        assertEquals(DataSource.toDataSource(FILES + "2.mp3"), shadowOf(service.getMediaPlayer()).getDataSource());
        assertEquals("0", column(2, "downloaded"));
    }

    @Test
    public void unknownOfflineAndUnseekableStoriesSaySo() throws Exception {
        app.openOrCreateDatabase("quran_stories.db", 0, null)
                .execSQL("INSERT INTO audio (_id, name, url) VALUES (?, ?, ?)", new Object[] { 9, "Lut", FILES + "9.mp3" });
        AudioViewActivity lut = openStory(4);
        lut.findViewById(R.alanbya_view.player_bar_wrapper).performClick();
        assertEquals(app.getString(R.string.seekingWhileNotDownloaded), ShadowToast.getTextOfLatestToast());

        lut.findViewById(R.alanbya_view.playPause).performClick();
        // Waits until the play button shows again after the failed attempt.
        await(() -> lut.findViewById(R.alanbya_view.playPause).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.connectionError), ShadowToast.getTextOfLatestToast());
        download(lut);
        assertEquals(app.getString(R.string.connectionError), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lut.findViewById(R.alanbya_view.download).getVisibility());

        // With no active network, both buttons must report that there is no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int button : new int[] { R.alanbya_view.playPause, R.alanbya_view.download }) {
            // Reset so that the toast checked below is the one from this click.
            ShadowToast.reset();
            lut.findViewById(button).performClick();
            assertEquals(app.getString(R.string.noConnectionMsg), ShadowToast.getTextOfLatestToast());
        }
    }

    private static void assertStoryScreen(AudioViewActivity story, String title, String time, String listened,
            int newIcon) {
        assertEquals(title, text(story, R.main.titleText));
        assertEquals(time, text(story, R.alanbya_view.time));
        assertEquals(listened, text(story, R.alanbya_view.listened));
        assertEquals(newIcon, story.findViewById(R.alanbya_view.newIcon).getVisibility());
    }

    /**
     * Returns the id carried by the screen the button starts, or 0 if the intent has no id.
     */
    private long neighbour(AudioViewActivity story, int button) {
        story.findViewById(button).performClick();
        return shadowOf(story).getNextStartedActivity().getLongExtra("id", 0);
    }

    /**
     * The dialog must appear at once, and the wait ends as soon as it hides, whether the download
     * succeeded or failed.
     */
    private void download(AudioViewActivity story) throws InterruptedException {
        story.findViewById(R.alanbya_view.download).performClick();
        assertEquals(View.VISIBLE, story.findViewById(R.alanbya_view.downloadingDialog).getVisibility());
        await(() -> story.findViewById(R.alanbya_view.downloadingDialog).getVisibility() == View.GONE);
    }

    /**
     * Values come back as strings, so flags read as "1" or "0".
     */
    private String column(long id, String name) {
        Cursor cursor = new AudioDao(app).getRoqyaById(id);
        return cursor.getString(cursor.getColumnIndex(name));
    }

    private static File savedFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Quran Stories/" + name + ".mp3");
    }

    private static byte[] storyFile(int id) throws Exception {
        return Files.readAllBytes(new File(System.getProperty("stubs.stories"), id + ".mp3").toPath());
    }
}
