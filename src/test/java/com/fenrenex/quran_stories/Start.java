package com.fenrenex.quran_stories;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenex.quran_stories.service.PlayingService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/**
 * Starts the app as the system does, with Robolectric as its host: the application of the
 * manifest with its PlayingService bound (TestAudioApplication), the activity of the MAIN/LAUNCHER
 * entry, the clock run until the splash opens the next screen, which is then shown and printed.
 * The host's part also runs the services the app starts and gives the device an id; the stand-in
 * servers run in-process. Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // JUnitCore honours @RunWith, so even a plain main gets the Robolectric sandbox and the
        // test application.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // Exits with 0 only when every test passed, and with 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // Set before the splash is built, so every screen reads "start-device" as the device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        Intent next;
        // getNextStartedActivity removes the intent it returns, so next keeps the one intent the
        // splash started. Each pass moves the main looper's clock 100 ms, so a task posted 3000 ms
        // ahead runs on the 30th pass. The loop has no other exit.
        while ((next = shadowOf(splash).getNextStartedActivity()) == null)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity home = launch(next);
        runStartedServices(app);

        System.out.println("Started " + splash.getLocalClassName() + ", which opened " + home.getLocalClassName() + ":");
        print(home.getWindow().getDecorView(), home);
    }

    /**
     * Needs an explicit intent, because the class is loaded by reflection from its component name.
     * setup() takes the activity through create, start, resume and visible.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * The system's part: creates each intent service the app started and runs it to its end
     * (PlayingService is bound already).
     */
    private static void runStartedServices(Application app) throws Exception {
        Intent started;
        // Takes queued start intents one at a time until none are left, so a service started by a
        // service run here is run as well.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            // Skipped because TestAudioApplication already created and bound this service.
            if (name.equals(PlayingService.class.getName()))
                continue;
            Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create()
                    .startCommand(0, 1).get();
            // The intent is handled on the service's own thread, not the main looper, so this
            // waits in real time until the service stops itself. There is no timeout.
            while (!shadowOf(service).isStoppedBySelf())
                Thread.sleep(50);
        }
        // Runs whatever the services posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the shown texts, and each action of an action bar with the screen its tap opens. */
    private static void print(View view, Activity screen) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  text: " + ((TextView) view).getText());
        // Only images placed directly in an ActionBar count as actions. The click records the
        // activity it starts, which is read and removed just below.
        if (view instanceof ImageView && view.getParent() instanceof com.fenrenex.lib.actionbar.ActionBar) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            view.performClick();
            System.out.println("  action " + screen.getResources().getResourceEntryName(image) + ": opens "
                    + shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
        }
        // Depth first, so output follows the order of the view tree.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), screen);
    }
}
