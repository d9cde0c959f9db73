/*
 * Robolectric picks this class over AudioApplication by its Test prefix. It registers a created
 * PlayingService's binder before AudioApplication binds.
 */
package com.fenrenex.quran_stories;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.fenrenex.quran_stories.service.PlayingService;

import org.robolectric.Robolectric;

/**
 * The host's part of binding: the system creates PlayingService and hands its binder to
 * AudioApplication, which binds in its own onCreate.
 */
public class TestAudioApplication extends AudioApplication {

    @Override
    public void onCreate() {
        PlayingService service = Robolectric.buildService(PlayingService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlayingService.class),
                service.onBind(null));
        // Comes after the registration, so the bind done during onCreate finds the binder.
        super.onCreate();
    }
}
