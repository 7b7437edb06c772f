/*
 * Holds three resource ids for a quiz fact and carries them through a Parcel. writeToParcel writes
 * question, content and answer in that order, and the Parcel constructor reads them back in the
 * same order, so the two must always change together. CREATOR is what Android uses to rebuild a
 * Fact, or an array of them, from a Parcel.
 */
package com.melriro.telematics.drivingfacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A driving quiz fact: a question, the explaining content (string resources) and the answer (a
 * bool resource, true or false).
 */
public class Fact implements Parcelable {

    private final int questionRes;
    private final int contentRes;
    private final int answerRes;

    public Fact(int questionRes, int contentRes, int answerRes) {
        this.questionRes = questionRes;
        this.contentRes = contentRes;
        this.answerRes = answerRes;
    }

    protected Fact(Parcel in) {
        questionRes = in.readInt();
        contentRes = in.readInt();
        answerRes = in.readInt();
    }

    public int getQuestionRes() {
        return questionRes;
    }

    public int getContentRes() {
        return contentRes;
    }

    public int getAnswerRes() {
        return answerRes;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionRes);
        dest.writeInt(contentRes);
        dest.writeInt(answerRes);
    }

    public static final Creator<Fact> CREATOR = new Creator<Fact>() {
        @Override
        public Fact createFromParcel(Parcel in) {
            return new Fact(in);
        }

        @Override
        public Fact[] newArray(int size) {
            return new Fact[size];
        }
    };
}
