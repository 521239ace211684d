package com.galverix.lightring.notification.color;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.galverix.lightring.notification.R;

/**
 * Preference that shows a colour swatch at the end of its row. It stores nothing: the screens
 * open the colour dialog on click, write the colour themselves and pass it to setValue.
 */
public class ColorPreference extends Preference {
    private int mValue = Color.BLACK;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.color_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View swatch = view.findViewById(R.id.color_preference_swatch);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(mValue);
        // The grey border keeps a white or transparent colour visible.
        drawable.setStroke(2, Color.GRAY);
        swatch.setBackground(drawable);
    }

    /**
     * Shows the colour in the swatch.
     */
    public void setValue(int color) {
        mValue = color;
        notifyChanged();
    }
}
