package com.melriro.telematics.setup.base;

import android.content.Context;

/**
 * What a card shows: its icon and the string resources of its title, status, description, prompt
 * and up to three buttons. A 0 leaves that part empty.
 */
public class CardSpec {
	public final int iconId;
	public final int titleId;
	public final int statusId;
	public final int descriptionId;
	public final int promptId;
	public final int[] buttonTextIds;

	public CardSpec(int iconId, int titleId, int statusId, int descriptionId, int promptId,
					int button0TextId, int button1TextId, int button2TextId) {
		this.iconId = iconId;
		this.titleId = titleId;
		this.statusId = statusId;
		this.descriptionId = descriptionId;
		this.promptId = promptId;
		this.buttonTextIds = new int[]{button0TextId, button1TextId, button2TextId};
	}

	public CardSpec(int iconId, int titleId, int statusId, int descriptionId, int button0TextId) {
		this(iconId, titleId, statusId, descriptionId, 0, button0TextId, 0, 0);
	}

	/**
	 * Whether the card applies in the current state. Cards that appear only after a server reply
	 * keep this default and show themselves from their callback.
	 */
	public boolean isApplicable(Context context) {
		return false;
	}
}
