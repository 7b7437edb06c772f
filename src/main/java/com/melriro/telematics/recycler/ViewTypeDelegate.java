/*
 * Pairs an item test with a binder so each RecyclerView item kind gets matched and bound.
 */
package com.melriro.telematics.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewTypeDelegate<T, VH extends RecyclerView.ViewHolder> {

    boolean isForItem(T item);
    void bindItem(VH holder, int position, T item);
}
