package com.gallebex.mpfp.podorder;

import com.gallebex.mpfp.restpartlist.HeaderType;

/**
 * An order: its header and lines. Sent as the order request and sent back in the reply.
 */
public class OrderType {

	private HeaderType header;
	private OrderLinesType lines;

	public OrderType() {
	}

	public HeaderType getHeader() {
		return header;
	}

	public void setHeader(HeaderType header) {
		this.header = header;
	}

	public OrderLinesType getLines() {
		return lines;
	}

	public void setLines(OrderLinesType lines) {
		this.lines = lines;
	}
}
