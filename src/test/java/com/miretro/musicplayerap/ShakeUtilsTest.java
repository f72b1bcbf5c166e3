/*
 * Checks ShakeUtils' helpers under Robolectric: the key-to-command mapping whose intents target
 * ShakeMediaPlaybackService, the sleep timer's stored end time and its alarm, the manifest entries
 * for two receivers, the share chooser, and the button and background bitmaps. Each test reads its
 * results from Robolectric shadows (started services, scheduled alarms, started activities) rather
 * than from a running device.
 */
package com.miretro.musicplayerap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShakeUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String commandFor(int keycode) {
        ShakeUtils.sendKeyEvent(app, keycode);
        Intent started = shadowOf(app).getNextStartedService();
        // The intent must name the service class explicitly; only its action is returned for
        // comparison.
        assertEquals(new ComponentName(app, ShakeMediaPlaybackService.class), started.getComponent());
        return started.getAction();
    }

    @Test
    public void mediaKeysMapToServiceCommands() {
        assertEquals(ShakeMediaPlaybackService.NEXT_ACTION, commandFor(KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals(ShakeMediaPlaybackService.PREVIOUS_ACTION, commandFor(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertEquals(ShakeMediaPlaybackService.TOGGLEPAUSE_ACTION, commandFor(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(ShakeMediaPlaybackService.PAUSE_ACTION, commandFor(KeyEvent.KEYCODE_MEDIA_PAUSE));
        // Stop and any other key, such as KEYCODE_A, map to pause; in the service, PAUSE_ACTION
        // can only pause and never reaches playTrack, so an unknown key never starts a track.
        assertEquals(ShakeMediaPlaybackService.PAUSE_ACTION, commandFor(KeyEvent.KEYCODE_MEDIA_STOP));
        assertEquals(ShakeMediaPlaybackService.PAUSE_ACTION, commandFor(KeyEvent.KEYCODE_A));
    }

    @Test
    public void sleepTimerAlarmEndsTheTimerAndPauses() throws Exception {
        assertFalse(ShakeUtils.isTimerPlayed(app));
        // Both the stored end time and the alarm are set here, since the test calls them
        // separately; 60000 is read back unchanged.
        ShakeUtils.setEndTime(app, 60000);
        ShakeUtils.setAlarm(app, 60000);
        assertEquals(60000, ShakeUtils.getEndTime(app));
        assertTrue(ShakeUtils.isTimerPlayed(app));

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the PendingIntent the alarm holds; idling then lets the broadcast reach its
        // receiver, which is expected to clear the timer flag and send a pause command.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShakeUtils.isTimerPlayed(app));
        assertEquals(ShakeMediaPlaybackService.PAUSE_ACTION, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void receiversAreDeclared() throws Exception {
        // getReceiverInfo throws NameNotFoundException for an undeclared receiver, so reaching the
        // assertion already shows the declaration exists.
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, ShakeShallWeAdReceiver.class), 0));
        // The TIMER action must resolve, with ShakeTimerReceiver as the first match.
        assertEquals(ShakeTimerReceiver.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(new Intent(ShakeTimerReceiver.TIMER), 0).get(0).activityInfo.name);
    }

    @Test
    public void shareOpensAChooserWithTheText() {
        Activity activity = Robolectric.buildActivity(ShakeSettingActivity.class).setup().get();
        // senMessage is expected to wrap an ACTION_SEND carrying the text in a chooser titled with
        // R.string.share.
        ShakeUtils.senMessage(activity, "listen to this");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getText(R.string.share), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("listen to this", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bitmapsOfTheButtonAndTheStoredBackground() throws Exception {
        Bitmap button = ShakeUtils.createButtonBitmap(app, R.drawable.play_music, 0xffff0000);
        // The button bitmap is expected to be 48x48.
        assertEquals(48, button.getWidth());
        assertEquals(48, button.getHeight());

        // The background is read from the app's files folder by a path relative to the root.
        File background = new File(ShakeUtils.imgpath);
        // Creates the parent folders so that the write below can succeed.
        background.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(background)) {
            button.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try {
            assertEquals(48, ShakeUtils.getBGBitmap().getWidth());
        } finally {
            // Deletes the file and then each parent in turn; File.delete fails on a folder that is
            // not empty, so folders holding other files stay.
            for (File f = background; f != null; f = f.getParentFile()) {
                f.delete();
            }
        }
    }
}
