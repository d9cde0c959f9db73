package com.fenrenex.quran_stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenrenex.quran_stories.activity.AudioViewActivity;
import com.fenrenex.quran_stories.service.PlayingService;

import org.junit.Test;

public class NotificationControlsTest extends AppTestCase {

    @Test
    public void pauseAndPlayPauseAndResumeTheStory() throws Exception {
        PlayingService service = playStory(0);
        send(PlayingService.NOTIFY_PAUSE);
        assertFalse(service.isPlaying());
        send(PlayingService.NOTIFY_PLAY);
        assertTrue(service.isPlaying());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbourAroundTheEnds() throws Exception {
        PlayingService service = playStory(3);
        skip(service, PlayingService.NOTIFY_NEXT, 1);
        skip(service, PlayingService.NOTIFY_PREVIOUS, 4);
        skip(service, PlayingService.NOTIFY_PREVIOUS, 3);
    }

    @Test
    public void deleteStopsThePlayingService() {
        send(PlayingService.NOTIFY_DELETE);
        Intent stopped = shadowOf((Application) app).getNextStoppedService();
        assertEquals(PlayingService.class.getName(), stopped.getComponent().getClassName());
    }

    private PlayingService playStory(int position) throws InterruptedException {
        AudioViewActivity story = openStory(position);
        PlayingService service = ((AudioApplication) app).getPlayingService();
        story.findViewById(R.alanbya_view.playPause).performClick();
        awaitPlaying(service);
        return service;
    }

    private void skip(PlayingService service, String action, long expectedId) throws InterruptedException {
        send(action);
        await(() -> service.getPlayingRoqia() != null && service.getPlayingRoqia().id == expectedId);
        awaitPlaying(service);
    }

    private static void awaitPlaying(PlayingService service) throws InterruptedException {
        await(() -> {
            idleFor(10);
            return service.isPlaying();
        });
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }
}
