/*
 * A dialog preference that edits an int between 500 and 3000, defaulting to 2000, with a seek bar.
 * onCreateDialogView reloads the persisted value each time the dialog opens and maps it onto a bar
 * that starts at 0. onProgressChanged maps bar positions back into shakeCurrentValue, and
 * onDialogClosed persists that value only when the dialog is confirmed.
 */
package com.miretro.musicplayerap;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class ShakeSeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
   
	/**
	 * Lower bound; the bar's 0 position stands for this value.
	 */
	private static final int DEFAULT_MIN_VALUE = 500;
    
	private TextView shakeValueText;
    private SeekBar shakeSeekBar;
    
	private int shakeMinValue;
    private int shakeMaxValue;
    private int shakeDefaultValue;
    private int shakeCurrentValue;
    
    
    public ShakeSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }
    
    public ShakeSeekBarPreference(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
 
    /**
     * 创建一个视图用于调节seekbar
     */
    @Override
    protected View onCreateDialogView() {
    	// Bounds and default are set here rather than in the constructors, so every opening resets
    	// them and starts from the stored value.
    	shakeMinValue = DEFAULT_MIN_VALUE;
    	shakeMaxValue = 3000;
    	shakeDefaultValue = 2000;
        shakeCurrentValue = getPersistedInt(shakeDefaultValue);
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.shake_dialog_slider, null);
        
        // 初始化seekbar的最小值和最大值
        TextView minValue = view.findViewById(R.id.min_value);
        minValue.setText(Integer.toString(shakeMinValue));
        
        TextView maxValue = view.findViewById(R.id.max_value);
        maxValue.setText(Integer.toString(shakeMaxValue));
        
        shakeSeekBar = view.findViewById(R.id.seek_bar);
        // SeekBar progress starts at 0, so the range is shifted: max is 3000 - 500 = 2500, and a
        // stored 2000 shows as progress 1500.
        shakeSeekBar.setMax(shakeMaxValue - shakeMinValue);
        shakeSeekBar.setProgress(shakeCurrentValue - shakeMinValue);
        shakeSeekBar.setOnSeekBarChangeListener(this);
        
        // 初始化当前的valuetext
        shakeValueText = view.findViewById(R.id.current_value);
        shakeValueText.setText(Integer.toString(shakeCurrentValue));
        
        return view;
    }
    
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        
        // Runs on every close, cancel included, before the result is checked.
        ShakeMyConstant.loadfacebookAd(getContext());
        // Return if change was cancelled
        if (!positiveResult) {
            return;
        }
        
        // Persisting is skipped when the preference has persistence turned off; notifyChanged
        // still refreshes the displayed preference.
        if (shouldPersist()) {
            persistInt(shakeCurrentValue);
        }
        
        notifyChanged();        
    }

    /**
     * 当slider改变时更新valuetext
     */
	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
		// Undoes the shift: progress 1200 gives 500 + 1200 = 1700, and the label follows each
		// move.
		shakeCurrentValue = shakeMinValue + newValue;
        
        shakeValueText.setText(Integer.toString(shakeCurrentValue));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}
	
	@Override
	public void onStopTrackingTouch(SeekBar seek) {}

}
