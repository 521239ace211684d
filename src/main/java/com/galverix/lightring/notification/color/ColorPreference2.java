package com.galverix.lightring.notification.color;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galverix.lightring.notification.R;

/**
 * A ColorPreference whose row also has a check box that turns this colour on or off. The box is
 * shown through setColorEnabled; ticking it is reported to the OnEnableColor listener.
 */
public class ColorPreference2 extends ColorPreference {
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
