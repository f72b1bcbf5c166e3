/*
 * Runs ShakeMediaPlaybackService under Robolectric along the path a real media key takes:
 * ShakeUtils.sendKeyEvent starts an intent, and press checks that the intent resolves to a
 * declared service and hands it to the controller's onStartCommand. A create listener captures the
 * shadow of the MediaPlayer that the service builds in onCreate, so each test can read the
 * player's data source and state after every key. One test inserts three music rows and walks
 * next, previous and pause; the other presses keys against an empty media store.
 */
package com.miretro.musicplayerap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShakeMediaPlaybackServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the key through ShakeUtils and runs the intent it started in the service. */
    private void press(ServiceController<ShakeMediaPlaybackService> service, int keycode) {
        ShakeUtils.sendKeyEvent(app, keycode);
        Intent started = shadowOf(app).getNextStartedService();
        // A non-null answer means the manifest declares a service matching the intent, so a real
        // startService would also reach the service.
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        // Flags 0 and start id 1; onStartCommand ignores both and acts only on the intent's
        // action.
        service.withIntent(started).startCommand(0, 1);
    }

    /**
     * Shadow of the MediaPlayer the service created, filled in by the create listener.
     */
    private final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];

    private ServiceController<ShakeMediaPlaybackService> startService() {
        // The listener must be set before create(), because onCreate builds the player and
        // player[0] would otherwise stay null.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        return Robolectric.buildService(ShakeMediaPlaybackService.class).create();
    }

    @Test
    public void mediaKeysPlayTheTracksInTurn() throws Exception {
        Uri[] tracks = new Uri[3];
        for (int i = 0; i < 3; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, "track " + i);
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            tracks[i] = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // Gives the shadow player a 60000 ms duration for the exact uri of each row, which is
            // the uri the service is expected to rebuild from the row id for setDataSource.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tracks[i]), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ServiceController<ShakeMediaPlaybackService> service = startService();

        int[] keys = { KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS };
        // Trace with 3 tracks: play/pause with position -1 falls through to playTrack and picks 0;
        // next gives (0+1)%3=1; previous from 1 gives 0; previous from 0 wraps to 3-1=2.
        int[] expected = { 0, 1, 0, 2 };
        for (int i = 0; i < keys.length; i++) {
            press(service, keys[i]);
            assertEquals(DataSource.toDataSource(app, tracks[expected[i]]), player[0].getDataSource());
            assertEquals(State.STARTED, player[0].getState());
        }
        // Pause while playing takes the pause branch; the following play/pause sees position 2 ≥ 0
        // and calls start() without reloading, so the data source stays track 2.
        press(service, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player[0].getState() == State.STARTED);
        press(service, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(DataSource.toDataSource(app, tracks[2]), player[0].getDataSource());
        assertEquals(State.STARTED, player[0].getState());
    }

    @Test
    public void withoutTracksNothingPlays() throws Exception {
        // With no rows, count is 0, so playTrack leaves the position at -1 and never touches the
        // player, whichever key is pressed.
        ServiceController<ShakeMediaPlaybackService> service = startService();
        press(service, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        press(service, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertFalse(player[0].getState() == State.STARTED);
        // Runs onDestroy, which releases the player.
        service.destroy();
    }
}
