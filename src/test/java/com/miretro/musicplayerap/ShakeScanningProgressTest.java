/*
 * Opens ShakeScanningProgress, advances the main looper by one second, and expects the activity to
 * be finishing by then. The result code it leaves depends on the external storage state, which
 * ShadowEnvironment controls.
 */
package com.miretro.musicplayerap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShakeScanningProgressTest {

    private Activity waitOneSecond() {
        Activity activity = Robolectric.buildActivity(ShakeScanningProgress.class).setup().get();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void finishesOkOnceThePlaylistsAnswer() {
        // Set before waitOneSecond builds the activity, so the activity sees mounted storage from
        // its first lifecycle call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Activity.RESULT_OK, shadowOf(waitOneSecond()).getResultCode());
    }

    @Test
    public void cancelledWhenStorageIsNotMounted() {
        // Leaves the shadow storage state at its default, which this test expects the activity to
        // treat as not mounted.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(waitOneSecond()).getResultCode());
    }
}
