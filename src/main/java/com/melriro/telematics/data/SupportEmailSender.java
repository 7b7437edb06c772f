package com.melriro.telematics.data;

import android.content.Context;

/**
 * Writes to support: the FeedbackMailer under the name the contact screen uses.
 */
public class SupportEmailSender extends FeedbackMailer {
    public SupportEmailSender(Context context) {
        super(context);
    }
}
