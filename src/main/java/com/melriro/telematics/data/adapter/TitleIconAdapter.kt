/*
 * Recycler adapter that shows one text row per title, drawing the icon with the same index at the
 * start of the text. Rows are inflated from a text-only layout. Binding always sets the text and
 * then either sets an icon or clears the drawables, so a recycled row never keeps an earlier row's
 * icon.
 */
package com.melriro.telematics.data.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melriro.telematics.LayoutIds

class TitleIconAdapter(private val titles : Array<String>, private val resIds: Array<Int>) : RecyclerView.Adapter<TitleIconAdapter.TextViewHolder>() {

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        holder.textView.text = titles.get(position)
        // rows without a matching icon get no drawable
        if (resIds.size > position) {
            holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(resIds.get(position), 0, 0, 0);
            holder.textView.compoundDrawablePadding = 20
        } else {
            // Clearing is needed because holders are reused; without it a row past the end of
            // resIds could show a stale icon.
            holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
        }
    }

    /**
     * The count follows titles only, so icons beyond titles.size are never shown.
     */
    override fun getItemCount(): Int
            = titles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        // The cast requires the layout's root view to be a TextView.
        val v = LayoutInflater.from(parent.context).inflate(LayoutIds.view_simple_text_1, parent, false) as TextView
        return TextViewHolder(v)
    }

    class TextViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView) {

    }
}
