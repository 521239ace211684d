package com.galverix.lightring.notification.custom;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galverix.lightring.notification.R;

/**
 * Donation choices for the donate dialog: one radio button per amount, the smallest checked. The
 * resource entry name of each button's id is the SKU of that amount.
 */
public class DonateView extends RelativeLayout {

    public DonateView(Context context) {
        super(context);
        inflate(context, R.layout.donate, this);
    }
}
