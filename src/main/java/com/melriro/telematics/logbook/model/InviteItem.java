/*
 * A logbook row that wraps an invite, with type code 2 so list code can tell it apart.
 */
package com.melriro.telematics.logbook.model;

import com.melriro.telematics.data.guests.Invite;

public class InviteItem extends LogbookItem{

	private Invite invite;

	public InviteItem() {
		type = 2;
	}

	public Invite getInvite() {
		return invite;
	}

}
