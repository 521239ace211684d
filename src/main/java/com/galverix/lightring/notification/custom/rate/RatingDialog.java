package com.galverix.lightring.notification.custom.rate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.utils.CommonUtils;

/**
 * Asks the user to rate the app, once: show() counts an app start on every call and opens the
 * dialog only on the start numbered by session, never before and never again after. A rating of
 * threshold stars or more opens this app's store page; a lower rating shows a feedback box whose
 * text goes to the form listener.
 */
public class RatingDialog extends AlertDialog {
    /**
     * Its own file, so the counter never reaches the settings that are copied to the provider.
     */
    private static final String PREFS_NAME = "rating_dialog";
    private static final String KEY_SESSION_COUNT = "session_count";
    private static final String KEY_SHOWN = "shown";

    private final Builder builder;

    @SuppressLint("InflateParams")
    private RatingDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rating_dialog, null);
        final View feedback = view.findViewById(R.id.rating_dialog_feedback);
        final EditText feedbackText = (EditText) view.findViewById(R.id.rating_dialog_feedback_text);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_dialog_rating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating >= builder.threshold) {
                    CommonUtils.redirectOtherApp(builder.context, builder.context.getPackageName());
                    dismiss();
                } else {
                    feedback.setVisibility(View.VISIBLE);
                }
            }
        });
        Button submit = (Button) view.findViewById(R.id.rating_dialog_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.formListener != null) {
                    builder.formListener.onFormSubmitted(feedbackText.getText().toString());
                }
                dismiss();
            }
        });
        setTitle(R.string.rating_dialog_title);
        setView(view);
    }

    /**
     * Counts one app start. The dialog opens when the count reaches session and has not been
     * shown before; from then on nothing is counted or shown.
     */
    @Override
    public void show() {
        SharedPreferences prefs = builder.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_SHOWN, false)) {
            return;
        }
        int count = prefs.getInt(KEY_SESSION_COUNT, 0) + 1;
        if (count < builder.session) {
            prefs.edit().putInt(KEY_SESSION_COUNT, count).commit();
            return;
        }
        prefs.edit().putInt(KEY_SESSION_COUNT, count).putBoolean(KEY_SHOWN, true).commit();
        super.show();
    }

    public static class Builder {
        private final Context context;
        private int session;
        private int threshold;
        private RatingDialogFormListener formListener;

        /**
         * Receives the text of the feedback box when the user submits it.
         */
        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The app start on which the dialog is shown.
         */
        public Builder session(int session) {
            this.session = session;
            return this;
        }

        /**
         * The lowest number of stars that leads to the store page.
         */
        public Builder threshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener formListener) {
            this.formListener = formListener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
