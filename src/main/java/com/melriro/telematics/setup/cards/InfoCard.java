/*
 * Base class for the setup cards: a Card with one fixed layout, a priority and a sequence that
 * order it in the list, and a shown flag that is reported to one listener. Subclasses and their
 * specs decide visibility. refresh checks it again, and setShown stores the flag and tells the
 * listener, which in CardManager updates the visible list. Each card builds its RecyclerView
 * holder once and reuses it. applyLevel recolors the title and icon for one of three alert levels.
 */
package com.melriro.telematics.setup.cards;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.melriro.telematics.setup.ColorIds;
import com.melriro.telematics.setup.Ids;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.setup.base.Card;
import com.melriro.telematics.setup.base.CardLayout;
import com.melriro.telematics.setup.base.CardSpec;
import com.melriro.telematics.utils.DateUtils2;

public class InfoCard extends Card {
	public enum AlertLevel {NONE, WARN, ERROR}

	public interface CardListener {
		void onCardShownChanged(InfoCard card, boolean shown);
	}

	/**
	 * Built on the first request and then reused, so one card never has two holders.
	 */
	protected CardViewHolder viewHolder;
	protected CardListener listener;

	protected boolean shown = false;
	protected boolean enabled = true;
	/**
	 * A lower priority sorts first, and sequence breaks ties within a priority.
	 */
	protected int priority, sequence;

	public InfoCard(int priority, int sequence, CardSpec cardSpec) {
		super(new CardLayout(LayoutIds.info_card_view, Ids.update_card_img, Ids.update_card_tv_title, Ids.update_card_tv_status, Ids.update_card_tv_detail, 0, Ids.update_card_button_left, Ids.update_card_button_right, 0), cardSpec);

		this.priority = priority;
		this.sequence = sequence;
	}

	public InfoCard(int priority, int sequence, int iconId, int titleId, int descriptionId) {
		// The icon, title and description go into their CardSpec slots, and every other slot is 0.
		this(priority, sequence, new CardSpec(iconId, titleId, 0, descriptionId, 0, 0, 0, 0));
	}

	private void tintViews(Context context, int textColorId, int iconTintId, int iconBackgroundTintId) {
		if (titleView != null)
			titleView.setTextColor(ContextCompat.getColor(context, textColorId));
		if (iconView != null) {
			ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ContextCompat.getColor(context, iconTintId)));
			((AppCompatImageView)iconView).setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, iconBackgroundTintId)));
		}
	}

	protected CardViewHolder createViewHolder(Context context, InfoCard card, ViewGroup view) {
		return new CardViewHolder(card, createView(view));
	}

	/**
	 * Show or hide this card by evaluating the visibility of this card within the view.
	 */
	public void refresh(Context context) {
		// A card that is already shown stays shown through this check, because the old flag is
		// ORed in. Subclasses that must hide again call setShown themselves.
		setShown(shown || shouldShow(context));
	}

	/**
	 * Each level picks three color resources: one for the title text, one for the icon tint and
	 * one for the icon background tint.
	 */
	public void applyLevel(Context context, AlertLevel level) {
		switch (level) {
			case NONE:
				tintViews(context, ColorIds.info_alert_none_text_color, ColorIds.info_alert_none_icon_color, ColorIds.info_alert_none_iconbg_color);
				break;
			case WARN:
				tintViews(context, ColorIds.info_alert_warn_text_color, ColorIds.info_alert_warn_icon_color, ColorIds.info_alert_warn_iconbg_color);
				break;
			case ERROR:
				tintViews(context, ColorIds.info_alert_error_text_color, ColorIds.info_alert_error_icon_color, ColorIds.info_alert_error_iconbg_color);
				break;
		}
	}

	public InfoCard setListener(CardListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Example: priority 1 sequence 2 sorts before priority 1 sequence 10, and both sort before
	 * priority 4 sequence 0. Equal pairs return 0.
	 */
	public int compareByPriority(InfoCard card) {
		int value = 0;
		if (this.priority < card.priority) value = -1;
		else if (this.priority > card.priority) value = 1;

		if (value == 0) {
			value = Integer.compare(sequence, card.sequence);
		}
		return value;
	}

	/**
	 * Final, so subclasses change createViewHolder and not the caching.
	 */
	public final CardViewHolder getOrCreateViewHolder(Context context, ViewGroup view) {
		if (viewHolder == null) {
			viewHolder = createViewHolder(context, this, view);
		}
		return viewHolder;
	}

	protected String formatTime(Context context, long timestamp) {
		// A timestamp of 0 means no time, and the method returns null for it.
		return (timestamp != 0) ? DateUtils2.formatDateTime(context, timestamp) : null;
	}

	public boolean isShown() {
		return shown;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Reports the current flag again, for subclasses that changed shown directly.
	 */
	protected void refreshState() {
		setShown(shown);
	}

	protected void setShown(boolean shown) {
		this.shown = shown;
		// The listener gets every call, including calls where the flag did not change.
		listener.onCardShownChanged(this, shown);
	}
}
