/*
 * Keeps the setup cards for a RecyclerView and decides which of them are listed. Cards join
 * through addCard, which makes this manager their listener. Each time a card reports its shown
 * state, onCardShownChanged updates visibleCards, re-sorts it by priority and sequence, and tells
 * the adapter to redraw. The adapter hands out each card's own prebuilt view holder instead of
 * binding data. A swipe helper blocks swipes on disabled cards. refreshCards asks every card to
 * check itself again, and the answers come back through the same listener path.
 */
package com.melriro.telematics.setup.cards;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardManager implements InfoCard.CardListener {
	protected final RecyclerView recyclerView;
	/**
	 * Every card added since the last clearCards, listed or not; refreshCards walks this list.
	 */
	protected final List<InfoCard> cards = new ArrayList<>();
	/**
	 * The cards the adapter currently lists, kept sorted by InfoCard.compareByPriority; adapter
	 * positions are indexes into this list.
	 */
	protected final List<InfoCard> visibleCards = new ArrayList<>();
	protected final CardAdapter adapter = new CardAdapter();

	private class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {

		// Every card listed so far, also those that clearCards dropped, so that no view type
		// names two cards.
		private final List<InfoCard> viewTypes = new ArrayList<>();

		@Override
		public int getItemViewType(int position) {
			// Each card gets its own view type (its index in viewTypes), so onCreateViewHolder
			// learns which card to build for. Every card keeps its own dedicated view.
			InfoCard card = visibleCards.get(position);
			int viewType = viewTypes.indexOf(card);
			if (viewType < 0) {
				// Example: on a fresh adapter, visible cards A then B get types 0 and 1. After
				// clearCards, a new card C gets type 2 and never reuses A's slot.
				viewType = viewTypes.size();
				viewTypes.add(card);
			}
			return viewType;
		}

		@Override
		public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The card builds its holder only once, so asking again for the same view type returns
			// the same holder object.
			return viewTypes.get(viewType).getOrCreateViewHolder(parent.getContext(), parent);
		}

		/**
		 * Left empty because each holder belongs to one card, and that card's own view already
		 * carries its content.
		 */
		@Override
		public void onBindViewHolder(CardViewHolder holder, int position) {
		}

		@Override
		public int getItemCount() {
			return visibleCards.size();
		}
	}

	/**
	 * When true, onCardShownChanged treats every card as shown. It only affects later reports,
	 * because setShowAll itself rebuilds nothing.
	 */
	private boolean showAll;

	public CardManager(Context context, RecyclerView recyclerView) {
		this.recyclerView = recyclerView;

		if (recyclerView != null) {
			recyclerView.setAdapter(getAdapter());
			recyclerView.setLayoutManager(new LinearLayoutManager(context));

			// Swiping is allowed left or right; the drag flags are 0, so cards cannot be dragged.
			ItemTouchHelper cardItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
				@Override
				public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
					if (viewHolder instanceof CardViewHolder) {
						CardViewHolder cardVh = (CardViewHolder)viewHolder;
						if (!cardVh.card.isEnabled()) {
							// A disabled card cannot be swiped in any direction.
							return 0;
						}
					}
					return super.getSwipeDirs(recyclerView, viewHolder);
				}

				@Override
				public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
					return false;
				}

				@Override
				public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				}
			});

			cardItemTouchHelper.attachToRecyclerView(recyclerView);
		}
	}

	@Override
	public void onCardShownChanged(InfoCard card, boolean shown) {
		// showAll forces the card into the list even when the card asked to be hidden.
		shown |= showAll;

		if (shown && !visibleCards.contains(card)) {
			visibleCards.add(card);
			// Collections.sort is stable, so cards that compare equal keep the order they were
			// added in, such as two cards built with priority 1 and sequence 10.
			Collections.sort(visibleCards, InfoCard::compareByPriority);
		}
		if (!shown && visibleCards.contains(card)) {
			visibleCards.remove(card);
			Collections.sort(visibleCards, InfoCard::compareByPriority);
		}

		// Runs even when the list did not change, so every report redraws the whole list.
		adapter.notifyDataSetChanged();
	}

	/**
	 * A card already in cards does not get a second view or listener, but its current shown state
	 * is still applied. InfoCard.setShown reports to the listener, so a card needs to pass through
	 * here before its shown state changes.
	 */
	public InfoCard addCard(InfoCard card) {
		if (!cards.contains(card)) {
			cards.add(card);
			card.createView(recyclerView);
			card.setListener(this);
		}
		onCardShownChanged(card, card.isShown());

		return card;
	}

	public void clearCards() {
		cards.clear();
		visibleCards.clear();
		adapter.notifyDataSetChanged();
	}

	public CardAdapter getAdapter() {
		return adapter;
	}

	public void setShowAll(boolean show) {
		this.showAll = show;
	}

	/**
	 * Refresh all cards' visibility within the view.
	 */
	public void refreshCards(Context context) {
		// Each refresh may call back into onCardShownChanged, and some cards call back later from
		// a network callback.
		for (InfoCard card : cards) {
			card.refresh(context);
		}
	}
}
