/*
 * A small wrap-content window that waits for external storage and the media provider's playlist
 * table, and finishes with RESULT_OK once a playlist query returns a cursor. onCreate picks a
 * layout by whether external storage is removable, presets RESULT_CANCELED and posts message 0
 * after one second. ShakeHandler then polls every three seconds until the query succeeds, or
 * finishes at once if storage is not mounted.
 */
package com.miretro.musicplayerap;

import android.app.Activity;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

public class ShakeScanningProgress extends Activity {
 
	private Handler shakeHandler = new ShakeHandler();
	
	public ShakeScanningProgress() {}
    
    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	// Volume keys adjust music volume while this window is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	// requestWindowFeature must come before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        if (Environment.isExternalStorageRemovable()) {
            setContentView(R.layout.shake_scanning);
        } else {
            setContentView(R.layout.shake_scanning_nosdcard);
        }
            
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Any finish that does not reach RESULT_OK, including the unmounted case and Back, reports
        // cancelled.
        setResult(RESULT_CANCELED);
        
        shakeHandler.sendMessageDelayed(shakeHandler.obtainMessage(0), 1000);
    }
    
    @Override
    public void onDestroy() {
    	// Drops a pending poll so the handler does not query or finish after destruction.
    	shakeHandler.removeMessages(0);
    	super.onDestroy();
    }
    
	class ShakeHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
		    if (msg.what == 0) {
		    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Cursor c = MireTroUtils.query(ShakeScanningProgress.this, 
			    			MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, 
			    			null, null, 
			    			null, null);
			    	
					// A null cursor means the query did not succeed yet, so it is retried after 3
					// s.
					if (c != null) {
						c.close();
		    		
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						sendMessageDelayed(obtainMessage(0), 3000);
					}
								
				} else {
					finish();
				}
			}
		}
		
	}
	
}
