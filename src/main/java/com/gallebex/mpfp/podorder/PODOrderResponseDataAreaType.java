package com.gallebex.mpfp.podorder;

/**
 * The dataArea of a place-order reply: the order as placed.
 */
public class PODOrderResponseDataAreaType {

	private OrderType order;

	public PODOrderResponseDataAreaType() {
	}

	public OrderType getOrder() {
		return order;
	}

	public void setOrder(OrderType order) {
		this.order = order;
	}
}
