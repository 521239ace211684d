/*
 * Runs as one JUnit test: resolves the launcher activity from the package manager's launch intent
 * and builds it through its full start-up. It then passes the preference screen of each
 * PreferenceFragment to the recursive print helper, and finally draws the window's root view into
 * a bitmap. Native graphics mode makes that drawing produce real pixels for the PNG.
 */
package com.galverix.lightring.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: launches the activity that the manifest
 * names as launcher, as the system would, prints what its screen shows and writes a screenshot
 * to target/screenshot.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class named in the intent is loaded by reflection; asSubclass throws
        // ClassCastException if it is not an Activity, and a package with no launcher gives a null
        // intent here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the window visible, so the views are
        // laid out before the screenshot.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== " + activity.getTitle());
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                print(((PreferenceFragment) fragment).getPreferenceScreen(), "");
            }
        }

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this relies on setup having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must already
        // exist for the stream to open.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(Preference preference, String indent) {
        if (preference.getTitle() != null) {
            // Untitled preferences print nothing themselves, though a group's children are still
            // visited below; groups never get the disabled mark.
            System.out.println(indent + preference.getTitle()
                    + (preference.getSummary() != null ? " - " + preference.getSummary() : "")
                    + (preference instanceof PreferenceGroup || preference.isEnabled() ? "" : " (disabled)"));
        }
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(group.getPreference(i), indent + "  ");
            }
        }
    }
}
