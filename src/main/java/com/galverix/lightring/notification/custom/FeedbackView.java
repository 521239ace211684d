/*
 * Inflates a feedback layout into this relative layout and exposes its two inputs: whether the
 * attach-log checkbox is ticked and the typed text. The checkbox is hidden when LogUtils.isLogging
 * is false, but isAttachLog still reports its checked state. Each getter looks its view up again
 * by id rather than holding a field.
 */
package com.galverix.lightring.notification.custom;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.utils.LogUtils;

public class FeedbackView extends RelativeLayout {

    public FeedbackView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.feedback, this);
        CheckBox ckAttachLog = (CheckBox) findViewById(R.id.attach_log);
        if (!LogUtils.isLogging) {
            ckAttachLog.setVisibility(GONE);
        }
    }

    public boolean isAttachLog() {
        CheckBox ckAttachLog = (CheckBox) findViewById(R.id.attach_log);
        return ckAttachLog.isChecked();
    }

    public String getContent() {
        TextView content = (TextView) findViewById(R.id.feedback_content);
        // A null text yields an empty string, so callers never receive null.
        return (content.getText() == null ? "" : content.getText().toString());
    }
}
