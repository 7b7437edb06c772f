package com.melriro.telematics;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.melriro.telematics.drivingfacts.Fact;

/**
 * An Activity showing a driving fact with its question and answer.<br>
 *
 * @see Fact
 */
public class DrivingFactActivity extends ImsFragmentActivity {
    public static final String TAG = DrivingFactActivity.class.getSimpleName();

    //Instance Objects
    private TextView trueTextView;
    private TextView contentTextView;
    private TextView questionTextView;

    private Fact fact;

    private void updateViews() {

        // Fills the answer first, then the question and content texts.
        showAnswer();
        showFactText();
    }

    private void showAnswer() {
        try {
            // getAnswerRes is a boolean resource id, turned into 1 for true and 0 for false.
            Integer value = getResources().getBoolean(fact.getAnswerRes()) ? 1 : 0;

            // Both answers use primary_textColor, so only the True/False text changes.
            int color = ColorResources.primary_textColor;
            int text = StringResources.False;

            //Set correct answer and color
            if (value == 1) {
                text = StringResources.True;
                color = ColorResources.primary_textColor;
            } else {
                text = StringResources.False;
            }

            //Set True or False
            trueTextView.setText(getString(text));
            //Set color
            trueTextView.setTextColor(getResources().getColor(color));
        } catch (Exception e) {
            // Any failure here, such as a missing fact or resource, is only logged and leaves the
            // answer view as laid out.
            Log.e(TAG, "error", e);
        }
    }

    private void showFactText() {
        // Not wrapped like showAnswer, so a fact and its string resources must be present.
        contentTextView.setText(getString(this.fact.getContentRes()));
        questionTextView.setText(getString(this.fact.getQuestionRes()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.driving_fact_activity);

        trueTextView = (TextView) findViewById(IdResources.fact_true_tv);

        contentTextView = (TextView) findViewById(IdResources.fact_content);

        questionTextView = (TextView) findViewById(IdResources.fact_question);

        //Get intent
        final Bundle extras = getIntent().getExtras();

        // the fact is not kept in the saved state, so read it from the extras on every creation
        if (extras != null) {
            fact = extras.getParcelable("PARAM_FACT");
        }

        // Runs even when the intent had no extras.
        updateViews();
    }

    @Override
    protected String getScreenName()
    {
        return "DrivingFact";
    }

}
