package com.galverix.lightring.notification.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galverix.lightring.notification.R;

/**
 * Preference that picks an int from 0 to android:max with a SeekBar and shows the number beside
 * it. The default comes from android:defaultValue.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener, Persistable {
    private int mMax;
    private int mCurrentValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        mMax = a.getInt(0, 100);
        a.recycle();
        setLayoutResource(R.layout.seekbar_preference);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    /**
     * The default is only shown, not written; the value is stored once the user moves the bar.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            mCurrentValue = getPersistedInt(mCurrentValue);
        } else {
            mCurrentValue = (Integer) defaultValue;
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_preference_bar);
        // A recycled row may still carry another preference's listener, so it is detached
        // before the bar is set and attached again afterwards.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(mMax);
        seekBar.setProgress(mCurrentValue);
        seekBar.setOnSeekBarChangeListener(this);
        TextView valueText = (TextView) view.findViewById(R.id.seekbar_preference_value);
        valueText.setText(String.valueOf(mCurrentValue));
    }

    /**
     * Shows the value without storing it or calling the change listener.
     */
    public void setCurrentValue(int value) {
        mCurrentValue = value;
        notifyChanged();
    }

    /**
     * Writes the value under this preference's key.
     */
    @Override
    public void onPersist(int value) {
        persistInt(value);
    }

    /**
     * Every new position goes to the change listener. If it accepts, the value is kept and
     * stored; if not, the bar moves back.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress == mCurrentValue) {
            return;
        }
        if (!callChangeListener(progress)) {
            seekBar.setProgress(mCurrentValue);
            return;
        }
        mCurrentValue = progress;
        onPersist(progress);
        View row = (View) seekBar.getParent();
        TextView valueText = (TextView) row.findViewById(R.id.seekbar_preference_value);
        valueText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
