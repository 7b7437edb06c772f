/*
 * A view pager whose pages are fragments held in an in-memory list. addCard and clearCards only
 * change that list, and the adapter reads the list for its count and items, so the pager sees
 * changes only after refresh.
 */
package com.melriro.telematics.views.widgets;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through cards, one fragment per card, in the order they were added.
 */
public class CardPager extends ViewPager {

    private final List<Fragment> cards = new ArrayList<>();
    private final FragmentStatePagerAdapter adapter;

    public CardPager(Context context, FragmentManager fragmentManager) {
        super(context);
        // The resume-only-current behavior keeps card fragments that are off screen out of the
        // resumed state.
        adapter = new FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return cards.get(position);
            }

            @Override
            public int getCount() {
                return cards.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE for a fragment no longer in the list makes the adapter
                // drop its page on refresh; kept cards report their current index.
                int index = cards.indexOf(object);
                return index >= 0 ? index : POSITION_NONE;
            }
        };
        setAdapter(adapter);
    }

    public void addCard(Fragment card) {
        cards.add(card);
    }

    public void clearCards() {
        cards.clear();
    }

    public int getCardCount() {
        return cards.size();
    }

    /**
     * Shows the cards added since the last refresh.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public boolean isLastCard() {
        // With no cards, size minus one is -1, so this returns true at the default item 0.
        return getCurrentItem() >= cards.size() - 1;
    }
}
