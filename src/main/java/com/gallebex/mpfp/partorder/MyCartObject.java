package com.gallebex.mpfp.partorder;

/**
 * A row of the cart screen: the cart line and whether the row is selected for Delete.
 */
public class MyCartObject {

	private Order item;
	private boolean state;

	public MyCartObject(Order item, boolean state) {
		this.item = item;
		this.state = state;
	}

	public Order getItem() {
		return item;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
