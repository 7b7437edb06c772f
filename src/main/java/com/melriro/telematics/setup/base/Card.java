package com.melriro.telematics.setup.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A card built from a {@link CardLayout} and a {@link CardSpec}. Texts, buttons and listeners set
 * before the view exists are kept and applied when {@link #createView} inflates it, and applied at
 * once to a view that already exists.
 */
public class Card {
	protected final CardLayout layout;
	protected final CardSpec spec;

	protected View view;
	protected TextView titleView;
	protected TextView statusView;
	protected TextView descriptionView;
	protected TextView promptView;
	protected ImageView iconView;
	protected final TextView[] buttonViews = new TextView[3];

	private CharSequence titleText;
	private CharSequence statusText;
	private CharSequence descriptionText;
	private int statusId;
	private int promptId;
	private final int[] buttonTextIds = new int[3];
	private final View.OnClickListener[] buttonListeners = new View.OnClickListener[3];
	private final boolean[] buttonVisible = {true, true, true};

	public Card(CardLayout layout, CardSpec spec) {
		this.layout = layout;
		this.spec = spec;
		this.statusId = spec.statusId;
		this.promptId = spec.promptId;
		System.arraycopy(spec.buttonTextIds, 0, buttonTextIds, 0, 3);
	}

	/**
	 * Inflates the card layout (not attached to parent) and fills it with the current state. The
	 * card keeps this one view: later calls return it, so tints and texts applied to it stay.
	 */
	public View createView(ViewGroup parent) {
		if (view != null) {
			return view;
		}
		Context context = parent.getContext();
		view = LayoutInflater.from(context).inflate(layout.layoutId, parent, false);
		iconView = find(layout.iconId);
		titleView = find(layout.titleId);
		statusView = find(layout.statusId);
		descriptionView = find(layout.descriptionId);
		promptView = find(layout.promptId);
		for (int i = 0; i < 3; i++) {
			buttonViews[i] = find(layout.buttonIds[i]);
		}
		if (iconView != null && spec.iconId != 0) {
			iconView.setImageResource(spec.iconId);
		}
		applyTexts();
		for (int i = 0; i < 3; i++) {
			applyButton(i);
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V find(int id) {
		return (id != 0 && view != null) ? (V) view.findViewById(id) : null;
	}

	/**
	 * True when the spec applies in the current state.
	 */
	public boolean shouldShow(Context context) {
		return spec.isApplicable(context);
	}

	public void setTitleText(String title) {
		titleText = title;
		applyTexts();
	}

	public void setTitle(String title) {
		setTitleText(title);
	}

	public void setDescriptionText(String description) {
		descriptionText = description;
		applyTexts();
	}

	public void setMessage(String message) {
		setDescriptionText(message);
	}

	public void setStatusText(String status) {
		statusText = status;
		applyTexts();
	}

	/**
	 * Status from a string resource; 0 clears it.
	 */
	public void setStatus(int statusId) {
		this.statusId = statusId;
		statusText = null;
		applyTexts();
	}

	/**
	 * Prompt from a string resource; 0 clears it.
	 */
	public void setPrompt(int promptId) {
		this.promptId = promptId;
		applyTexts();
	}

	public void setButton(int index, int textId, View.OnClickListener listener) {
		buttonTextIds[index] = textId;
		buttonListeners[index] = listener;
		applyButton(index);
	}

	public void setButtonListener(int index, View.OnClickListener listener) {
		buttonListeners[index] = listener;
		applyButton(index);
	}

	public void setButtonVisible(int index, boolean visible) {
		buttonVisible[index] = visible;
		applyButton(index);
	}

	private void applyTexts() {
		if (view == null) {
			return;
		}
		Context context = view.getContext();
		setText(titleView, titleText != null ? titleText : text(context, spec.titleId), false);
		setText(statusView, statusText != null ? statusText : text(context, statusId), true);
		setText(descriptionView, descriptionText != null ? descriptionText : text(context, spec.descriptionId), true);
		setText(promptView, text(context, promptId), true);
	}

	private static CharSequence text(Context context, int id) {
		return id != 0 ? context.getText(id) : null;
	}

	/**
	 * Empty optional texts hide their view.
	 */
	private static void setText(TextView textView, CharSequence text, boolean hideWhenEmpty) {
		if (textView != null) {
			textView.setText(text);
			if (hideWhenEmpty) {
				textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * A button shows only while it has a text and is not hidden by setButtonVisible.
	 */
	private void applyButton(int index) {
		TextView button = buttonViews[index];
		if (button == null) {
			return;
		}
		if (buttonTextIds[index] != 0) {
			button.setText(buttonTextIds[index]);
		}
		button.setOnClickListener(buttonListeners[index]);
		button.setVisibility(buttonTextIds[index] != 0 && buttonVisible[index] ? View.VISIBLE : View.GONE);
	}
}
