package com.gallebex.mpfp.podorder;

import java.util.List;

/**
 * Holder of the lines of an order.
 */
public class OrderLinesType {

	private List<OrderLineType> line;

	public OrderLinesType() {
	}

	public List<OrderLineType> getLine() {
		return line;
	}

	public void setLine(List<OrderLineType> line) {
		this.line = line;
	}
}
