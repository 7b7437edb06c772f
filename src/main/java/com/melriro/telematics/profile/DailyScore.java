/*
 * Holds one day's date and score, readable only through the getters.
 */
package com.melriro.telematics.profile;

import java.util.Date;

class DailyScore {
    private Date date;
    private float score;

    public Date getDate() {
        return date;
    }

    public float getScore() {
        return score;
    }
}
