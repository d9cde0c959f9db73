/*
 * Tests pushed ads end to end: GCM registration and unregistration on the ads server, the showing
 * of banner, notification and popup ads, and the reporting of taps. GCM messages are sent as
 * broadcasts to the app's own package. runGcmService then builds and runs each GCMIntentService
 * the receiver started, waiting until it stops itself. Requests seen by the ads server are read
 * back from StubServers.adRequests as "scheme path?query" strings.
 */
package com.fenrenex.quran_stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrenex.lib.ads.activity.AdViewActivity;
import com.fenrenex.lib.ads.activity.PopupAdActivity;
import com.fenrenex.lib.ads.model.NotificationAd;
import com.fenrenex.lib.ads.service.GCMIntentService;
import com.fenrenex.quran_stories.activity.HomeActivity;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.StubServers;

public class PushedAdsTest extends AppTestCase {

    /**
     * These are the GCM actions the receiver handles: registration results and pushed messages.
     */
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Test
    public void openingHomeRegistersTheDeviceOnTheAdsServer() throws Exception {
        // Opening home is expected to start registration, and runGcmService runs the resulting
        // service before the checks.
        Robolectric.buildActivity(HomeActivity.class).setup();
        runGcmService();
        String regId = GCMRegistrar.getRegistrationId(app);
        assertFalse(regId.isEmpty());
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        // The register request must carry the new registration id, the ANDROID_ID set in
        // AppTestCase and the package name.
        assertTrue(StubServers.adRequests.contains("http /api/register?registration_id=" + regId
                + "&device_id=test-device&package=com.fenrenex.quran_stories"));
    }

    @Test
    public void anErrorReplyLeavesTheDeviceUnregistered() throws Exception {
        // With an empty device id the server replies with an error. The request is still sent, but
        // the device must not be marked as registered on the server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        deliver(new Intent(REGISTRATION).putExtra("registration_id", "id-without-device"));
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        assertTrue(StubServers.adRequests.contains("http /api/register?registration_id=id-without-device&device_id=&package=com.fenrenex.quran_stories"));
    }

    @Test
    public void unregisteredTellsTheAdsServerOnlyWhenRegisteredThere() throws Exception {
        deliver(new Intent(REGISTRATION).putExtra("registration_id", "old-id"));
        // An unregistered result after a successful registration must send an unregister request
        // with the old id.
        deliver(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        assertTrue(StubServers.adRequests.contains("http /api/unregister?registration_id=old-id"));

        // Clearing the log shows that a second unregistered result sends nothing, because the
        // device is no longer registered there.
        StubServers.adRequests.clear();
        deliver(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
        assertTrue(StubServers.adRequests.isEmpty());
    }

    @Test
    public void pushedAdsShowAsTheirTypeSays() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup adsArea = home.findViewById(R.main.ads);
        // A banner shows in the home screen's ads area, with its image decoded from a local file
        // url.
        push("banner", "7");
        assertEquals("Title 7", text(adsArea, R.banner_ad.title));
        assertEquals("Text 7", text(adsArea, R.banner_ad.text));
        assertNotNull(((ImageView) adsArea.findViewById(R.banner_ad.icon)).getDrawable());

        push("notification", "8");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification ad is the only active notification, so it sits at index 0.
        assertEquals("Title 8", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle());

        push("popup", "9");
        // A popup is started as an activity from the application, and building it from the
        // recorded intent runs it.
        Intent popupIntent = shadowOf((Application) app).getNextStartedActivity();
        PopupAdActivity popup = Robolectric.buildActivity(PopupAdActivity.class, popupIntent).setup().get();
        assertEquals("Title 9", text(popup, R.banner_ad.title));
        assertEquals("Text 9", text(popup, R.banner_ad.text));
        // The popup's image loads on a background thread, so the test waits for it.
        await(() -> ((ImageView) popup.findViewById(R.banner_ad.icon)).getDrawable() != null);

        // An unknown type shows nothing: no activity starts, no notification is added, and the
        // banner still shows ad 7.
        push("video", "10");
        assertNull(shadowOf((Application) app).getNextStartedActivity());
        assertEquals(1, notifications.getActiveNotifications().length);
        assertEquals("Title 7", text(adsArea, R.banner_ad.title));
    }

    @Test
    public void tappingAnAdOpensItsUrlAndReportsTheClickOverHttps() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        push("banner", "7");
        home.findViewById(R.banner_ad.wrapper).performClick();
        Intent adView = shadowOf((Application) app).getNextStartedActivity();
        assertEquals("7", adView.getStringExtra("adId"));
        AdViewActivity activity = Robolectric.buildActivity(AdViewActivity.class, adView).setup().get();
        // AdViewActivity opens the ad url at once and reports the click on its own thread. The
        // report is therefore awaited, and it must go over https.
        assertEquals("http://ads.example/ad/7", shadowOf(activity).getNextStartedActivity().getDataString());
        await(() -> StubServers.adRequests.contains("https /api/click?id=7&device_id=test-device"));

        push("notification", "8");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification ad's tap intent must lead to AdViewActivity with the ad's id and url.
        Notification notification = shadowOf(notifications).getNotification(NotificationAd.NOTIFICATION_ID);
        assertAdView(shadowOf(notification.contentIntent).getSavedIntent(), "8");

        push("popup", "9");
        PopupAdActivity popup = Robolectric.buildActivity(PopupAdActivity.class,
                shadowOf((Application) app).getNextStartedActivity()).setup().get();
        popup.findViewById(R.banner_ad.wrapper).performClick();
        // A tap on the popup forwards to AdViewActivity in the same way.
        assertAdView(shadowOf(popup).getNextStartedActivity(), "9");
    }

    private static void assertAdView(Intent intent, String id) {
        assertEquals(AdViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("adId"));
        assertEquals("http://ads.example/ad/" + id, intent.getStringExtra("adUrl"));
    }

    /** Pushes an ad message as GCM delivers it. */
    private void push(String type, String id) throws InterruptedException {
        deliver(new Intent(RECEIVE).putExtra("type", type).putExtra("id", id)
                .putExtra("url", "http://ads.example/ad/" + id).putExtra("title", "Title " + id)
                .putExtra("text", "Text " + id)
                .putExtra("image", new File("src/main/res/drawable/logo_big.png").toURI().toString()));
        idle();
    }

    /** Sends a GCM intent as GCM does and runs the intent service it starts. */
    private void deliver(Intent intent) throws InterruptedException {
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        runGcmService();
    }

    /** The host's part: creates each intent service GCMReceiver started and runs it to its end. */
    private void runGcmService() throws InterruptedException {
        idle();
        Intent started;
        // Every recorded service start is consumed. Only GCMIntentService starts are run, and any
        // other start is dropped.
        while ((started = shadowOf((Application) app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create()
                        .startCommand(0, 1).get();
                await(() -> shadowOf(service).isStoppedBySelf());
            }
        }
    }
}
