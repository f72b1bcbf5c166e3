/*
 * Exercises ShakeSettingActivity's preferences under Robolectric. Each click goes through
 * performClick, and then the main looper is idled so that dialogs and preference writes have taken
 * place before any assertion. The tests cover the shake switch enabling and disabling its
 * dependent options, the transparency option broadcasting a widget update, the seek dialog storing
 * its value only on OK, and the background flow from camera or gallery through the crop step to a
 * stored background.png. Stored values are read back from the SharedPreferences named PREFS_NAME.
 */
package com.miretro.musicplayerap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShakeSettingActivityTest {

    private ShakeSettingActivity activity;
    private SharedPreferences settings;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(ShakeSettingActivity.class).setup().get();
        settings = activity.getSharedPreferences(ShakeSettingActivity.PREFS_NAME, Activity.MODE_PRIVATE);
    }

    private Preference click(String key) {
        Preference preference = activity.findPreference(key);
        preference.performClick(activity.getPreferenceScreen());
        // Runs the work the click posted to the main looper, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    @Test
    public void shakeSwitchesItsOptionsOffAndOn() {
        // Shake is expected to be on by default, so the first click turns it off.
        assertTrue(settings.getBoolean(ShakeSettingActivity.KEY_SHAKE, false));
        // The options whose enabled state follows KEY_SHAKE.
        String[] options = { ShakeSettingActivity.KEY_SHAKE_SEEK, ShakeSettingActivity.KEY_BACKLIGHT_SHAKE, ShakeSettingActivity.KEY_START };
        click(ShakeSettingActivity.KEY_SHAKE);
        assertFalse(settings.getBoolean(ShakeSettingActivity.KEY_SHAKE, true));
        for (String key : options) {
            assertFalse(key, activity.findPreference(key).isEnabled());
        }
        click(ShakeSettingActivity.KEY_SHAKE);
        for (String key : options) {
            assertTrue(key, activity.findPreference(key).isEnabled());
        }
    }

    @Test
    public void transparentUpdatesTheWidget() {
        click(ShakeSettingActivity.KEY_TRANSPARENT);
        // The first broadcast after setup is expected to be the widget update.
        assertEquals(ShakeUtils.WIDGET_UPDATE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    private AlertDialog openSlider() {
        // The seek preference is expected to be a ShakeSeekBarPreference whose dialog is already
        // showing after the click.
        return (AlertDialog) ((ShakeSeekBarPreference) click(ShakeSettingActivity.KEY_SHAKE_SEEK)).getDialog();
    }

    private void close(AlertDialog dialog, int button, int progress) {
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(progress);
        // The label shows 500 plus the progress, so progress 0 maps to the minimum of 500; for
        // example, progress 100 shows 600.
        assertEquals(Integer.toString(500 + progress), ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sliderStoresTheValueOnlyOnOk() {
        AlertDialog dialog = openSlider();
        assertEquals("500", ((TextView) dialog.findViewById(R.id.min_value)).getText().toString());
        assertEquals("3000", ((TextView) dialog.findViewById(R.id.max_value)).getText().toString());
        // Minimum 500, maximum 3000 and default 2000, so the slider's progress runs from 0 to
        // 2500.
        assertEquals("2000", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
        close(dialog, DialogInterface.BUTTON_POSITIVE, 100);
        assertEquals(600, settings.getInt(ShakeSettingActivity.KEY_SHAKE_SEEK, 0));

        dialog = openSlider();
        assertEquals("600", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
        // Progress 2500 would show 3000, but Cancel must leave the stored 600.
        close(dialog, DialogInterface.BUTTON_NEGATIVE, 2500);
        assertEquals(600, settings.getInt(ShakeSettingActivity.KEY_SHAKE_SEEK, 0));
    }

    private ShadowActivity.IntentForResult chooseBackground(int which) {
        click(ShakeSettingActivity.KEY_BACKGROUND);
        // Item 0 starts the camera and item 1 the gallery pick, as the two tests rely on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void writePhoto(File file, int orientation) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x20 JPEG, wider than it is tall, so a 90° turn shows up as a 20x40 image.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation is written after compress because Bitmap.compress writes no EXIF
        // orientation.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
        exif.saveAttributes();
    }

    private ShadowActivity.IntentForResult cropResult(ShadowActivity.IntentForResult chooser, Intent data) {
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, data);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 3 marks the crop step; the camera step uses 1.
        assertEquals(3, crop.requestCode);
        return crop;
    }

    private void assertBackgroundStored() throws Exception {
        try (FileInputStream in = new FileInputStream(new File(activity.getFilesDir(), "background.png"))) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoAfterACancelledCropIsRotatedCroppedAndStored() throws Exception {
        ShadowActivity.IntentForResult pick = chooseBackground(1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ShadowActivity.IntentForResult crop = cropResult(pick, new Intent().setData(picked));
        assertEquals(picked, crop.intent.getData());
        // A cancelled crop must start nothing further and must write no background.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(new File(activity.getFilesDir(), "background.png").exists());

        // Below R, Android has the media store scan a file:// photo uri, and Robolectric's media
        // provider answers no scan.
        activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        ShadowActivity.IntentForResult camera = chooseBackground(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // The output uri is read as a file path, so the test writes the camera's photo itself at
        // that path.
        Uri photoUri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(photoUri.getPath());
        writePhoto(photo, ExifInterface.ORIENTATION_ROTATE_90);

        // The camera result carries no data intent; the photo is found through the output uri.
        crop = cropResult(camera, null);
        // Before cropping, the photo is expected to be turned upright in place: the orientation
        // tag is cleared to UNDEFINED and 40x20 becomes 20x40.
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        try (FileInputStream in = new FileInputStream(photo)) {
            Bitmap upright = BitmapFactory.decodeStream(in);
            assertEquals(20, upright.getWidth());
            assertEquals(40, upright.getHeight());
        }
        // For a camera photo, the crop reads from and writes to the same uri.
        assertEquals(photoUri, crop.intent.getData());
        assertEquals(photoUri, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // An OK result with the "crop" extra is expected to store background.png and delete the
        // temporary photo.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
        assertBackgroundStored();
        assertFalse(photo.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedFileIsCroppedIntoACopyAndKept() throws Exception {
        File file = new File(activity.getCacheDir(), "picked.jpg");
        writePhoto(file, ExifInterface.ORIENTATION_NORMAL);
        Uri picked = Uri.fromFile(file);
        ShadowActivity.IntentForResult crop = cropResult(chooseBackground(1), new Intent().setData(picked));
        assertEquals(picked, crop.intent.getData());
        // For a picked file, the crop writes to a separate output, which is why the picked file
        // still exists afterwards.
        assertNotEquals(picked, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
        assertBackgroundStored();
        assertTrue(file.exists());
    }
}
