/*
 * Closes itself in onCreate, so starting it shows nothing and leaves no activity open.
 */
package com.galverix.lightring.notification.activity;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
