package com.melriro.telematics.setup.base;

/**
 * Resource ids of a card layout and of the views inside it. A 0 marks a slot the layout does not
 * have.
 */
public class CardLayout {
	public final int layoutId;
	public final int iconId;
	public final int titleId;
	public final int statusId;
	public final int descriptionId;
	public final int promptId;
	public final int[] buttonIds;

	public CardLayout(int layoutId, int iconId, int titleId, int statusId, int descriptionId, int promptId,
					  int button0Id, int button1Id, int button2Id) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.statusId = statusId;
		this.descriptionId = descriptionId;
		this.promptId = promptId;
		this.buttonIds = new int[]{button0Id, button1Id, button2Id};
	}
}
