package com.melriro.telematics.data;

import android.content.Context;

/**
 * Sends the user's feedback: the FeedbackMailer under the name the rating card uses.
 */
public class FeedbackSender extends FeedbackMailer {
    public FeedbackSender(Context context) {
        super(context);
    }
}
