/*
 * Drives the notification controls by broadcasting PlayingService's action strings, then checks
 * the service's player. Each send idles the main looper once, so the broadcast is delivered before
 * the checks. Skips wait longer, because the next story is loaded on a background thread.
 */
package com.fenrenex.quran_stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenrenex.quran_stories.service.PlayingService;

import org.junit.Test;

public class NotificationControlsTest extends AppTestCase {

    @Test
    public void pauseAndPlayPauseAndResumeTheStory() throws Exception {
        PlayingService service = play(openStory(0));
        send(PlayingService.NOTIFY_PAUSE);
        assertFalse(service.isPlaying());
        send(PlayingService.NOTIFY_PLAY);
        assertTrue(service.isPlaying());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbourAroundTheEnds() throws Exception {
        // Starting from the fourth row, next expects id 1, then previous goes back to 4 and then
        // to 3. Both ends of the list are crossed this way.
        PlayingService service = play(openStory(3));
        skip(service, PlayingService.NOTIFY_NEXT, 1);
        skip(service, PlayingService.NOTIFY_PREVIOUS, 4);
        skip(service, PlayingService.NOTIFY_PREVIOUS, 3);
    }

    @Test
    public void deleteStopsThePlayingService() {
        send(PlayingService.NOTIFY_DELETE);
        // Delete must stop the service, not merely pause it.
        Intent stopped = shadowOf((Application) app).getNextStoppedService();
        assertEquals(PlayingService.class.getName(), stopped.getComponent().getClassName());
    }

    private void skip(PlayingService service, String action, long expectedId) throws InterruptedException {
        send(action);
        // The test waits first until the service holds the expected story and then until its
        // player plays, because loading and preparing happen in that order.
        await(() -> service.getPlayingRoqia() != null && service.getPlayingRoqia().id == expectedId);
        awaitPlaying(service);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }
}
