package com.galverix.lightring.notification.color;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galverix.lightring.notification.R;

/**
 * Like ColorPreference, a row with a colour swatch, plus a check box that turns this colour on or
 * off. The colour is shown through setValue and the box through setColorEnabled; ticking the box
 * is reported to the OnEnableColor listener.
 */
public class ColorPreference2 extends Preference {
    private int mValue = Color.BLACK;
    private boolean mColorEnabled;
    private OnEnableColor mOnEnableColor;

    /**
     * Told when the user ticks or unticks the box. The callers store the flag themselves and
     * return false; the box shows the new state either way.
     */
    public interface OnEnableColor {
        boolean onEnableChanged(Preference preference, boolean enabled);
    }

    public ColorPreference2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.color_preference2);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View swatch = view.findViewById(R.id.color_preference2_swatch);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(mValue);
        // The grey border keeps a white or transparent colour visible.
        drawable.setStroke(2, Color.GRAY);
        swatch.setBackground(drawable);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.color_preference2_enable);
        // Detached while the box is set, so binding does not count as a tick.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(mColorEnabled);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mColorEnabled = isChecked;
                if (mOnEnableColor != null) {
                    mOnEnableColor.onEnableChanged(ColorPreference2.this, isChecked);
                }
            }
        });
    }

    /**
     * Shows the colour in the swatch.
     */
    public void setValue(int color) {
        mValue = color;
        notifyChanged();
    }

    /**
     * Sets the box without calling the listener.
     */
    public void setColorEnabled(boolean enabled) {
        mColorEnabled = enabled;
        notifyChanged();
    }

    public void setOnColorEnableListener(OnEnableColor listener) {
        mOnEnableColor = listener;
    }
}
