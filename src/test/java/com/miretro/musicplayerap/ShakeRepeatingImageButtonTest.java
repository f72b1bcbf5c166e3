/*
 * Checks ShakeRepeatingImageButton's repeat listener on Robolectric's paused main looper. Each
 * test presses the button, either by touch or by the center key, advances the clock, and compares
 * the repeat counts the listener has recorded so far. Both kinds of press are expected to give the
 * same sequence: 0, 1 and 2 while held, then one final -1 on release.
 */
package com.miretro.musicplayerap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeRepeatingImageButtonTest {

    /**
     * Repeat counts in the order the listener received them; both helpers read this list.
     */
    private final List<Integer> counts = new ArrayList<>();

    private ShakeRepeatingImageButton button() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShakeRepeatingImageButton button = new ShakeRepeatingImageButton(activity);
        activity.setContentView(button);
        // 500 is the repeat interval that the hold timing below is built around.
        button.setRepeatListener((view, duration, repeatCount) -> counts.add(repeatCount), 500);
        return button;
    }

    /** Holds the button past the long press and two intervals, so three calls come in. */
    private void hold() {
        // Long press timeout plus 1200 ms: calls are expected at the timeout, then 500 and 1000 ms
        // later, and 1200 stays under the next one at 1500, so there are exactly three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 1200));
        assertEquals(Arrays.asList(0, 1, 2), counts);
    }

    private void assertReleased() {
        // Two more seconds after release: a single -1 and no further counts show that repeating
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList(0, 1, 2, -1), counts);
    }

    @Test
    public void touchReleaseSendsTheLastCall() {
        ShakeRepeatingImageButton button = button();
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        hold();
        button.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertReleased();
    }

    @Test
    public void centerKeyReleaseSendsTheLastCall() {
        ShakeRepeatingImageButton button = button();
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        hold();
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertReleased();
    }
}
