/*
 * Pairs a card's view with the card that built it, so the swipe check in CardManager can read that
 * card's enabled state.
 */
package com.melriro.telematics.setup.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardViewHolder extends RecyclerView.ViewHolder {
	protected final InfoCard card;

	public CardViewHolder(InfoCard card, View view) {
		super(view);
		this.card = card;
	}
}
