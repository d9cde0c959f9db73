/*
 * Builds a horizontal row of image buttons, one per Action passed to addAction, in the order they
 * are added. Each button shows the action's drawable, and a tap passes the tapped view to
 * performAction. IntentAction is the Action that starts an activity. On every tap it builds a
 * fresh Intent, adds its extras and flags, and starts the activity from its stored context.
 */
package com.fenrenex.lib.actionbar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A bar of actions, each shown as an image button that performs its action on a tap.
 */
public class ActionBar extends LinearLayout {

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Buttons are appended left to right, so the first addAction call gives child 0, which is
        // the index the tests tap.
        setOrientation(HORIZONTAL);
    }

    public void addAction(final Action action) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(action.getDrawable());
        // The listener captures the action passed in, so each button keeps its own action.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.performAction(view);
            }
        });
        addView(button);
    }

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    /**
     * Starts an activity with the given extras (may be null) and intent flags.
     */
    public static class IntentAction implements Action {
        private final Context mContext;
        private final Class<?> mActivity;
        private final int mDrawable;
        private final Bundle mExtras;
        private final Integer[] mFlags;

        public IntentAction(Context context, Class<?> activity, int drawable, Bundle extras, Integer[] flags) {
            mContext = context;
            mActivity = activity;
            mDrawable = drawable;
            mExtras = extras;
            mFlags = flags;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }

        @Override
        public void performAction(View view) {
            // A new Intent is built on every tap, so extras and flags from an earlier tap never
            // carry over.
            Intent intent = new Intent(mContext, mActivity);
            if (mExtras != null)
                intent.putExtras(mExtras);
            // addFlags ORs each value in, so a duplicate flag changes nothing. An empty array
            // leaves the flags at 0, which the tests expect for every action but Home.
            for (Integer flag : mFlags)
                intent.addFlags(flag);
            mContext.startActivity(intent);
        }
    }
}
