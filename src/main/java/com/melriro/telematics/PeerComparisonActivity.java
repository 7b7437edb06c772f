package com.melriro.telematics;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;

import com.melriro.telematics.data.scores.Score;
import com.melriro.telematics.data.scores.Scores;

/**
 * Compares the driver's day with other drivers of the program: each score of the day's
 * {@link Scores} (extra {@link #EXTRA_SCORES}) next to the drivers' average the backend sends with
 * it. Without scores the screen explains that the comparison is not available.
 */
public class PeerComparisonActivity extends ImsFragmentActivity {

    public static final String EXTRA_SCORES = "scores";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        message.setPadding(padding, padding, padding, padding);
        message.setGravity(Gravity.CENTER);
        Scores scores = getIntent().getParcelableExtra(EXTRA_SCORES);
        if (scores == null) {
            message.setText(R.string.peer_comparison_unavailable);
        } else {
            StringBuilder rows = new StringBuilder(getString(R.string.peer_comparison_row,
                    getString(R.string.overall_score), scores.getScore(), scores.getAverageScore()));
            int[] labels = {R.string.braking, R.string.acceleration, R.string.cornering, R.string.speeding};
            Score[] components = {scores.getBraking(), scores.getAcceleration(), scores.getCornering(), scores.getSpeeding()};
            for (int i = 0; i < labels.length; i++) {
                if (components[i] != null) {
                    rows.append('\n').append(getString(R.string.peer_comparison_row,
                            getString(labels[i]), components[i].getScore(), components[i].getAverageScore()));
                }
            }
            message.setText(rows);
        }
        setContentView(message);
        setActionBarTitle(getString(R.string.peer_comparison_title), true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "PeerComparison";
    }
}
