/*
 * Checks the action bars by tapping each button and reading the activity the tap starts. On the
 * home screen, the first three buttons must open About, Help and the list. On the other screens
 * the bar sits inside the title, and the fourth button returns home with FLAG_ACTIVITY_CLEAR_TOP
 * while the other buttons set no flags.
 */
package com.fenrenex.quran_stories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenrenex.lib.actionbar.ActionBar;
import com.fenrenex.quran_stories.activity.AboutActivity;
import com.fenrenex.quran_stories.activity.AudioListActivity;
import com.fenrenex.quran_stories.activity.HelpActivity;
import com.fenrenex.quran_stories.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActionBarTest extends AppTestCase {

    /**
     * Listed in button order, so TARGETS[i] is the screen that button i opens.
     */
    static final Class<?>[] TARGETS = { AboutActivity.class, HelpActivity.class, AudioListActivity.class, HomeActivity.class };

    @Test
    public void homeBarOpensAboutHelpAndTheList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ActionBar bar = home.findViewById(R.home.actionbar);
        assertEquals(4, bar.getChildCount());
        // Only the first three of the four buttons are tapped here.
        for (int i = 0; i < 3; i++)
            assertEquals(TARGETS[i].getName(), tap(home, bar, i).getComponent().getClassName());
    }

    @Test
    public void titleBarOfOtherScreensHoldsTheActionsAndHomeClearsTheTop() {
        for (Class<? extends Activity> screen : new Class[] { HelpActivity.class, AudioListActivity.class }) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ActionBar bar = activity.findViewById(R.main.actionbar);
            // The bar must sit directly inside the title view.
            assertEquals(activity.findViewById(R.main.title), bar.getParent());
            assertEquals(4, bar.getChildCount());
            for (int i = 0; i < 4; i++) {
                Intent opened = tap(activity, bar, i);
                assertEquals(TARGETS[i].getName(), opened.getComponent().getClassName());
                // Flags are compared whole, so any extra flag on an action fails the test.
                assertEquals(i == 3 ? Intent.FLAG_ACTIVITY_CLEAR_TOP : 0, opened.getFlags());
            }
        }
    }

    private static Intent tap(Activity activity, ViewGroup bar, int action) {
        bar.getChildAt(action).performClick();
        // Robolectric records started activities instead of launching them. The next one recorded
        // is the tap's intent, or null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }
}
