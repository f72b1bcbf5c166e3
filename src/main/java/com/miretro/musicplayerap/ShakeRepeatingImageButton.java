/*
 * An image button that repeatedly calls a RepeatListener while it is held after a long press, by
 * touch or by the center/Enter key, and calls it once more on release. performLongClick records
 * the start time and posts the shared shakeRepeater runnable, which reposts itself while
 * isPressed() holds. Key-up or touch-up removes that runnable and sends a final call with repeat
 * count -1. shakeStartTime doubles as the "sequence running" flag: it is non-zero between the long
 * click and the release, and zero otherwise.
 */
package com.miretro.musicplayerap;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class ShakeRepeatingImageButton extends ImageButton {

    private long shakeStartTime;
    private int shakeRepeatCount;
    private RepeatListener shakeListener;
    private long shakeInterval = 500;

    public ShakeRepeatingImageButton(Context context) {
        this(context, null);
    }

    public ShakeRepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public ShakeRepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Focusable so the D-pad can reach the button and its key handlers run; long-clickable so
        // a held press reaches performLongClick.
        setFocusable(true);
        setLongClickable(true);
    }

    @Override
    public boolean performLongClick() {
        // Replaces the default long-click handling without calling super, so no
        // OnLongClickListener is invoked; the first repeat runs as soon as the posted runnable is
        // handled, with count 0.
        shakeStartTime = SystemClock.elapsedRealtime();
        shakeRepeatCount = 0;
        post(shakeRepeater);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // super still starts the pressed state and long-press tracking, but the key is
                // reported as handled whatever super returns.
                super.onKeyDown(keyCode, event);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Pending repeats are dropped before the final call, so no late repeat can follow
                // it.
                removeCallbacks(shakeRepeater);
                if (shakeStartTime != 0) {
                    shakedoRepeat(true);
                    shakeStartTime = 0;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions go straight to super; the runnable itself stops rescheduling once
        // isPressed() turns false.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(shakeRepeater);
            if (shakeStartTime != 0) {
                shakedoRepeat(true);
                shakeStartTime = 0;
            }
        };
        return super.onTouchEvent(event);
    }

    /**
     * Sets the repeat listener, and the initial interval in
     * milliseconds between repeats (defaults to 500 ms).
     */
    public void setRepeatListener(RepeatListener l, long interval) {
        shakeListener = l;
        // The interval applies only to repeats after the first, which is posted without delay.
        shakeInterval = interval;
    }

    private void shakedoRepeat(boolean last) {
        long now = SystemClock.elapsedRealtime();
        if (shakeListener != null) {
            // Duration is measured from the long click. Example: calls at 0, 500 and 1000 ms get
            // counts 0, 1 and 2; the release call gets -1 and leaves the counter unchanged.
            shakeListener.onRepeat(this, now - shakeStartTime, last ? -1 : shakeRepeatCount++);
        }
    }

    class ShakeRepeaterData implements Runnable {
        public void run() {
            shakedoRepeat(false);
            // Rescheduling depends on the view's pressed state; once it is false the chain ends
            // here without a -1 call.
            if (isPressed()) {
                postDelayed(this, shakeInterval);
            }
        }
    }

    private Runnable shakeRepeater = new ShakeRepeaterData();

    public interface RepeatListener {
        /**
         * This method will be called repeatedly at roughly the interval
         * specified in setRepeatListener(), for as long as the button
         * is pressed.
         * @param view The button as a View.
         * @param duration The number of milliseconds the button has been pressed so far.
         * @param repeatCount The number of previous calls in this sequence.
         */
        void onRepeat(View view, long duration, int repeatCount);
    }

}
