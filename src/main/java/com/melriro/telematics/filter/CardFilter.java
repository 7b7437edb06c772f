package com.melriro.telematics.filter;

import android.content.Context;

import com.melriro.telematics.data.CardItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base filter for feed cards. This one keeps every non-null card once, in the given order;
 * subclasses drop more cards from the list it returns.
 */
public class CardFilter {
    private final Context context;

    public CardFilter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns a new, modifiable list. Cards are the same when their ids are (see CardItem.equals),
     * so a second card with an id already kept is dropped.
     */
    public List<CardItem> filter(Collection<CardItem> cardItems) {
        List<CardItem> cards = new ArrayList<>();
        if (cardItems != null) {
            for (CardItem card : cardItems) {
                if (card != null && !cards.contains(card)) {
                    cards.add(card);
                }
            }
        }
        return cards;
    }
}
