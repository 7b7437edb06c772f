package com.melriro.telematics.awards;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the yearly medals screen. Each row builds its own view; rows of the same
 * {@link ItemType} may be handed each other's views to reuse.
 */
public class AwardItems extends BaseAdapter {

    public enum ItemType {
        /** The year summary at the top. */
        HEADER_ITEM,
        /** A row of up to four month awards. */
        LIST_ITEM,
        /** The card with one track per month. */
        CARD_ITEM
    }

    /**
     * One row of the list.
     */
    public interface BadgeRow {
        ItemType getItemType();

        View createView(Resources resources, LayoutInflater inflater, int position, View convertView, ViewGroup parent);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<BadgeRow> rows;

    public AwardItems(Context context, List<BadgeRow> rows) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rows = rows != null ? rows : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public BadgeRow getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getItemType().ordinal();
    }

    /**
     * Rows handle their own clicks, so the list rows themselves are not selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rows.get(position).createView(context.getResources(), inflater, position, convertView, parent);
    }
}
