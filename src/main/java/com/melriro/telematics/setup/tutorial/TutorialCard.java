/*
 * Builds a tutorial page in code, with no layout resource. newInstance packs the title, message
 * and image id into the fragment arguments, and the getters read them back. onCreateView then
 * stacks the image, title and message in a vertical LinearLayout inside a ScrollView. Reading from
 * the arguments rather than from fields is what lets a page rebuilt by the FragmentManager show
 * the same content.
 */
package com.melriro.telematics.setup.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of the tutorial: an image above a title and a message. The texts and the image
 * resource travel in the arguments, so the page survives recreation.
 */
public class TutorialCard extends Fragment {
	/**
	 * Bundle keys shared by newInstance and the getters; changing a key on only one side makes the
	 * page read null or 0.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_IMAGE = "image";

	public static TutorialCard newInstance(String title, String message, int imageRes) {
		TutorialCard card = new TutorialCard();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putInt(ARG_IMAGE, imageRes);
		card.setArguments(args);
		return card;
	}

	/**
	 * Without arguments, as when the fragment comes from its no-argument constructor instead of
	 * newInstance, the title and message are null and their TextViews show empty.
	 */
	public String getTitle() {
		return getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
	}

	public String getMessage() {
		return getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
	}

	public int getImageRes() {
		// 0 is both the default when the key is absent and the value onCreateView treats as no
		// image.
		return getArguments() != null ? getArguments().getInt(ARG_IMAGE, 0) : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		// 24 dp in pixels, used on all four sides of the content and as the gap above the title.
		int padding = dp(context, 24);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setPadding(padding, padding, padding, padding);

		// A missing image (resource id 0) leaves only the texts.
		if (getImageRes() != 0) {
			ImageView image = new ImageView(context);
			image.setImageResource(getImageRes());
			image.setAdjustViewBounds(true);
			content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		TextView title = new TextView(context);
		title.setText(getTitle());
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		// Only half the padding goes below the title: at density 2.0 that is 48 px above it and 24
		// px below.
		title.setPadding(0, padding, 0, padding / 2);
		content.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView message = new TextView(context);
		message.setText(getMessage());
		message.setGravity(Gravity.CENTER_HORIZONTAL);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		content.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Long messages scroll, and fillViewport stretches the content to the visible height so a
		// short page still fills the screen.
		ScrollView scroll = new ScrollView(context);
		scroll.setFillViewport(true);
		scroll.addView(content);
		return scroll;
	}

	/**
	 * Converts dp to pixels, rounded to the nearest pixel: 24 dp gives 36 at density 1.5 and 63 at
	 * density 2.625.
	 */
	private static int dp(Context context, int value) {
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}
}
