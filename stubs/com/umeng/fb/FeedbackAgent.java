/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent). The real SDK opens Umeng's
 * own feedback conversation screen; Umeng's feedback service can't be had here, so this one opens
 * the app's own feedback screen, found by its class name.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FeedbackAgent {

    private static final String FEEDBACK_ACTIVITY = "com.evvenix.feedback.ui.activity.FeedBackActivity";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent();
        intent.setClassName(context, FEEDBACK_ACTIVITY);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w("FeedbackAgent", "no feedback screen: " + e);
        }
    }
}
