/*
 * A preferences screen over the "settings" file that also lets the user pick a background picture.
 * Choosing the background opens a camera-or-gallery dialog, and the result comes back to
 * onActivityResult. That method turns the image upright by its EXIF orientation through
 * shakerotatePhoto, getBitmap and shakesaveBitmap, then starts a crop into the app's own photo
 * file. On the crop result it stores the picture as the private file background.png. contentUri
 * and shakeCurrentPhotoPath carry the image between these steps, so the order in which they are
 * assigned matters. Change listeners refresh the widget when transparency changes and enable or
 * disable the shake-related preferences when shake is toggled.
 */
package com.miretro.musicplayerap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShakeSettingActivity extends PreferenceActivity {

	/**喜好设置的名称*/
	public static final String PREFS_NAME = "settings";
	 
	// 喜好值的关键字
	public static final String KEY_COLOR     		= "color";
	/**
	 * These key strings must match the keys in R.xml.settings, since init finds the preferences by
	 * them and stored values are read with them.
	 */
	public static final String KEY_BACKGROUND   	= "background";
	public static final String KEY_TRANSPARENT 		= "transparent";
	public static final String KEY_SHAKE_SEEK       = "shakeSeekBar";
	public static final String KEY_BACKLIGHT_SHAKE 	= "backlightShake";
	public static final String KEY_SHAKE            = "shake";
	public static final String KEY_START            = "start";
	public static final String KEY_USE_COUNT   	    = "useCount";
	
	// 变量
	private Uri contentUri;
	/**
	 * Path of the file being rotated and saved; null means shakerotatePhoto takes it from
	 * contentUri on its next run.
	 */
	private String shakeCurrentPhotoPath; 
	private ShakeSeekBarPreference shakeSeekBarPreference;
	private CheckBoxPreference shakeBacklightShakePreference, shakeShakePreference, shakeStartPreference, shakeTransparentCheckBox;
	private Preference shakeBackgroundPreference;
	
    /**
     * 将EXIF方向转换为旋转角度
     * @param orientation
     * @return
     */
    public int exifOrientationToDegrees(int orientation) {
        // Only the three pure rotations map to angles; normal, flipped, transposed and unknown
        // orientations all give 0, so such images are not rotated.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * 保存位图到当前照片路径
     * @param bitmap
     */
    public void shakesaveBitmap(Bitmap bitmap) {
        // Overwrites the file at shakeCurrentPhotoPath with a quality-100 JPEG; if the file can't
        // be opened, nothing is written and the error is only printed.
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(shakeCurrentPhotoPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    } 

    
    /**
     * 为摇晃和透明偏好设置监听器
     */
    private void setListener() {
    	// Must run after init has looked up the preferences, or these fields are still null.
    	shakeShakePreference.setOnPreferenceChangeListener(new ShakeShakePrefe());
    	shakeTransparentCheckBox.setOnPreferenceChangeListener(new ShakeTransCheckBox());
    	shakeBackgroundPreference.setOnPreferenceClickListener(new ShakeBackgroundPrefe());
    }
    
    /**
     * 从SharedPreferences中获取设置
     * @param context
     * @return
     */
    static SharedPreferences getPrefs(Context context) {
    	// With readAgain false, defaults from R.xml.settings are written only on the first call
    	// for this file, so values already saved are kept.
    	PreferenceManager.setDefaultValues(context, PREFS_NAME, MODE_PRIVATE, R.xml.settings, false);
        return context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }
    
    /**
     * 回到activity时，根据摇晃设置启用或禁用相关的preference
     */
    @Override
    protected void onResume() {
    	// The same file that getPrefs opens.
    	SharedPreferences settings = getApplicationContext().getSharedPreferences(ShakeSettingActivity.PREFS_NAME, MODE_PRIVATE);
        // The fallback true and the -1 colour apply only when the key is missing from the file.
        boolean isShake = settings.getBoolean(ShakeSettingActivity.KEY_SHAKE, true);

        int sColor = settings.getInt(ShakeSettingActivity.KEY_COLOR, -1);
        
        // The seek bar and backlight options follow the stored shake flag each time the screen
        // comes back.
        if(isShake) {
      	 	shakeSeekBarPreference.setEnabled(true);
        	shakeBacklightShakePreference.setEnabled(true);
        } else {
        	shakeSeekBarPreference.setEnabled(false);
        	shakeBacklightShakePreference.setEnabled(false);
        }
        
        Drawable sIconDrawable = this.getResources().getDrawable(R.drawable.play_music);
        sIconDrawable.setColorFilter(sColor, PorterDuff.Mode.SRC_ATOP);
        
    	super.onResume();
    }

    /**
     * 处理拍照、选择图片和剪切图片的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cancelled or failed results are ignored, leaving contentUri and the saved background as
    	// they were.
    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
    		// Gallery pick: the chosen image's URI replaces contentUri, then control falls through
    		// to the camera case, whose contentUri was already set to the photo file in
    		// ShakeBackgroundPrefe.onClick.
    		case 2:
    			contentUri = data.getData();
    			// 继续旋转并剪切
    		case 1:
    		// A new image: its path is taken from contentUri, not left over from a cancelled crop.
    		shakeCurrentPhotoPath = null;
    		// Rotation runs before cropImage because cropImage replaces contentUri with the crop
    		// output, and shakerotatePhoto needs the source URI.
    		shakerotatePhoto();
    		cropImage(contentUri);
    			break;
    		case 3:
    			// The crop writes to contentUri through EXTRA_OUTPUT, so the bitmap is read
    			// from there rather than from data.
    			if (data.getExtras() != null) {
    				try {
        		        // Reads the crop output and overwrites background.png in app-private
        		        // storage as a full-quality PNG; failures are only printed, and the
        		        // temporary file below is still deleted.
        		        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentUri);
        		        FileOutputStream fos = openFileOutput("background.png", MODE_PRIVATE);
        		        Log.d("ICAN", "ICAN fos.toString()" + fos.toString());
        		        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        		        fos.flush();
        		        fos.close();
    				} catch (FileNotFoundException e) {
    					 e.printStackTrace();
    				}  catch (IOException ioe) {
    					ioe.printStackTrace();
    				}
        	        	
        	        // Delete the temporary copy that the crop wrote (never a picked image) and clear
        	        // the path, so the next shakerotatePhoto takes its path from contentUri again.
        	        if (shakeCurrentPhotoPath != null) {
                        // contentUri here is the crop output set in cropImage.
                        File f = new File(contentUri.getPath());
                        if (f.exists()) {
                        	f.delete();
                        }
                        shakeCurrentPhotoPath = null;    			
        	        }
    				
        	    }
    		}
    	}
    }

    /**
     * The app's own photo file: the camera and the crop write there.
     */
    private Uri shakePhotoUri() {
        // Same name every time, so each photo or crop replaces the previous file in the app's
        // external pictures folder.
        return Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "background.jpg"));
    }

    /**
     * 剪切图片
     * @param mContentUri
     */
    private void cropImage(Uri mContentUri) {
    	Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // The intent takes its source from the parameter before the field is replaced, so passing
        // contentUri itself still crops the old image.
        cropIntent.setDataAndType(mContentUri, "image/*");
        cropIntent.putExtra("crop", "true");
        // Output goes to the app's own photo file (the taken photo itself), so a picked image is
        // left as it was.
        contentUri = shakePhotoUri();
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        // The result arrives in onActivityResult as request 3.
        startActivityForResult(cropIntent, 3);
	}

    /**
     * 获得位图
     * @return
     */
    public Bitmap getBitmap() {
        // Decodes the whole image at full size from shakeCurrentPhotoPath; a missing file or any
        // decode failure yields null.
        BitmapFactory.Options options = new BitmapFactory.Options();
         
        options.inInputShareable = true;
        options.inDither = false;
        // A 32 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[32 * 1024];
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
         
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(new File(shakeCurrentPhotoPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
         
        Bitmap bm = null;
        // The Throwable catch also covers errors such as OutOfMemoryError, so a too-large image
        // leaves bm null instead of crashing.
        try {
            if(fs!=null) 
            	bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // 解码失败时返回null
        } finally {
            // Once opened, the stream is closed on every path.
            if(fs!=null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }
     
    /**
     * 根据EXIF方向判断是否需要重新保存图片
     */
    public void shakerotatePhoto() {
        try {
        	// A null path is filled from contentUri, which is why onActivityResult resets it
        	// before each new image.
        	if(shakeCurrentPhotoPath == null)
        		shakeCurrentPhotoPath = contentUri.getPath();
        	
            ExifInterface exif = new ExifInterface(shakeCurrentPhotoPath);
            // Example: an EXIF tag of ORIENTATION_ROTATE_90 gives 90, so the bitmap is turned 90
            // degrees clockwise and saved back over the same path; ORIENTATION_NORMAL gives 0 and
            // the file is left untouched.
            int rotationAmount = exifOrientationToDegrees(exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL));
            // Only images with a 90, 180 or 270 orientation are decoded, turned upright and
            // re-saved as JPEG at the same path; one that can't be decoded is left as it is.
            if (rotationAmount != 0) {
            	Bitmap bitmap = getBitmap();
            	if (bitmap != null) {
            		Matrix matrix = new Matrix();
            		matrix.postRotate(rotationAmount);
            		// filter true smooths the rotated pixels; for 90 and 270 the output's width
            		// and height are swapped.
            		shakesaveBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
            	}
            }
        } catch (IOException e) {
            // An unreadable file only prints the error, so the crop that follows still starts with
            // the image as it was.
            e.printStackTrace();            
        }
    }
	    
    /**
     * 当activity创建时调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Order matters: defaults are filled first, the manager is pointed at the "settings" file
    	// before inflating so the preferences read and write there, and init runs last because
    	// findPreference needs the inflated hierarchy.
    	getPrefs(this);
    	getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
    	addPreferencesFromResource(R.xml.settings);
        init();
    }
    
    /**
     * 初始化preference
     */
    private void init() {
    	// 获取preference
    	shakeSeekBarPreference = (ShakeSeekBarPreference) findPreference(KEY_SHAKE_SEEK);
    	// Each key must name a preference of the cast type in R.xml.settings, or the cast throws.
    	shakeBacklightShakePreference = (CheckBoxPreference) findPreference(KEY_BACKLIGHT_SHAKE);
    	shakeShakePreference = (CheckBoxPreference) findPreference(KEY_SHAKE);
    	shakeStartPreference = (CheckBoxPreference) findPreference(KEY_START);
    	shakeTransparentCheckBox = (CheckBoxPreference) findPreference(KEY_TRANSPARENT);
    	shakeBackgroundPreference = findPreference(KEY_BACKGROUND);

        setListener();
    }
    
	// 内部类
	class ShakeTransCheckBox implements Preference.OnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Returning true lets the new checkbox value be stored.
			ShakeUtils.updateWidget(ShakeSettingActivity.this);
    		return true;
    	}
	}
    
	/**
	 * 选择背景图片：拍照（请求1）或从图库选择（请求2）
	 */
	class ShakeBackgroundPrefe implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// The dialog's item listener is this same object.
			new AlertDialog.Builder(ShakeSettingActivity.this).setTitle(preference.getTitle())
					.setItems(R.array.background_choices, this).show();
			return true;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Item 0 is the camera, which writes into the app's photo file as request 1; any other
			// item opens the gallery as request 2.
			if (which == 0) {
				// Set before launch, because case 1 of onActivityResult reads the photo from this
				// URI.
				contentUri = shakePhotoUri();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
				startActivityForResult(intent, 1);
			} else {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
			}
		}
	}

	class ShakeShakePrefe implements Preference.OnPreferenceChangeListener {
		@Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
       	 	// The change listener runs before the new value is saved, so this reads the previous
       	 	// state: a stored true means shake is being switched off, and the dependent
       	 	// preferences are disabled.
       	 	SharedPreferences settings =  getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
             boolean isShake = settings.getBoolean(ShakeSettingActivity.KEY_SHAKE, true);

             if(isShake) {
            	 shakeSeekBarPreference.setEnabled(false);
           	 	shakeBacklightShakePreference.setEnabled(false);
           	 	shakeStartPreference.setEnabled(false);
             } else {
           	 	shakeSeekBarPreference.setEnabled(true);
             	shakeBacklightShakePreference.setEnabled(true);
             	shakeStartPreference.setEnabled(true);
             }
        	// Returning true lets the new value be saved.
        	return true;
         }
	}
}
