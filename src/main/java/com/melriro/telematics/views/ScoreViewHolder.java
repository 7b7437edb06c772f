package com.melriro.telematics.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.R;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.scores.Scores;

/**
 * The day card of a badge or of the day's scores (layout view_badge_score): the score, and the
 * progress or score components underneath. Without scores enabled only the badge progress shows.
 */
public class ScoreViewHolder extends RecyclerView.ViewHolder {

    private final boolean scoresEnabled;
    private final TextView scoreView;
    private final TextView detailsView;

    public ScoreViewHolder(View itemView, boolean scoresEnabled) {
        super(itemView);
        this.scoresEnabled = scoresEnabled;
        scoreView = itemView.findViewById(R.id.badge_score_value);
        detailsView = itemView.findViewById(R.id.badge_score_details);
    }

    /**
     * Shows the badge score and its progress, e.g. "12 / 20".
     */
    public void bindBadge(Badge badge) {
        if (badge == null) return;
        setText(scoreView, scoresEnabled ? String.valueOf(badge.getScore()) : null);
        setText(detailsView, badge.getCurrentValue() + " / " + badge.getTargetValue());
    }

    /**
     * Shows the overall score of the day with its braking, acceleration, cornering and speeding
     * components.
     */
    public void bindScores(Scores scores) {
        if (scores == null) return;
        setText(scoreView, scoresEnabled ? String.valueOf(scores.getScore()) : null);
        if (scoresEnabled) {
            StringBuilder details = new StringBuilder();
            append(details, itemView.getContext().getString(R.string.braking), scores.getBraking());
            append(details, itemView.getContext().getString(R.string.acceleration), scores.getAcceleration());
            append(details, itemView.getContext().getString(R.string.cornering), scores.getCornering());
            append(details, itemView.getContext().getString(R.string.speeding), scores.getSpeeding());
            setText(detailsView, details.toString());
        } else {
            setText(detailsView, null);
        }
    }

    private static void append(StringBuilder details, String label, com.melriro.telematics.data.scores.Score score) {
        if (score != null) {
            if (details.length() > 0) details.append('\n');
            details.append(label).append(": ").append(score.getScore());
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setVisibility(text != null ? View.VISIBLE : View.GONE);
            view.setText(text);
        }
    }
}
