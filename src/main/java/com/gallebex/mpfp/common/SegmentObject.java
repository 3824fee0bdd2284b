package com.gallebex.mpfp.common;

/**
 * A row of a grouped check list: the item's navigation id, its text and whether it is checked.
 */
public class SegmentObject implements Cloneable {

	private int id;
	private String item;
	private boolean state;

	public SegmentObject() {
	}

	public SegmentObject(int id, String item, boolean state) {
		this.id = id;
		this.item = item;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public String getItem() {
		return item;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
