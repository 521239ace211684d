/*
 * Checks RatingDialog's display rules: a builder set to session 2 and threshold 5 keeps the first
 * dialog hidden and shows the second. A rating under the threshold shows the feedback area, and
 * submit then only closes the dialog. After it has been shown once, a later build from the same
 * builder stays hidden.
 */
package com.galverix.lightring.notification.custom.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RatingBar;

import com.galverix.lightring.notification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    @Test
    public void opensOnceOnTheBuildersSessionAndRatesAgainstItsThreshold() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RatingDialog.Builder builder = new RatingDialog.Builder(activity).session(2).threshold(5);
        RatingDialog first = builder.build();
        first.show();
        // The first show stays hidden and only the second build from the same builder appears,
        // matching session(2).
        assertFalse(first.isShowing());
        RatingDialog second = builder.build();
        second.show();
        assertTrue(second.isShowing());

        // 4 stars are below a threshold of 5; a submit with no form listener only closes the dialog
        ((RatingBar) second.findViewById(R.id.rating_dialog_rating)).setRating(4);
        // Below the threshold, the feedback area is shown and no activity is started.
        assertEquals(View.VISIBLE, second.findViewById(R.id.rating_dialog_feedback).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        second.findViewById(R.id.rating_dialog_submit).performClick();
        assertFalse(second.isShowing());

        // once shown, never again
        RatingDialog third = builder.build();
        third.show();
        assertFalse(third.isShowing());
    }
}
