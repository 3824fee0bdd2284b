package com.gallebex.mpfp.restpartlist;

/**
 * The message sent with an order.
 */
public class NoteType {

	private String noteTxt;

	public NoteType() {
	}

	public String getNoteTxt() {
		return noteTxt;
	}

	public void setNoteTxt(String noteTxt) {
		this.noteTxt = noteTxt;
	}
}
