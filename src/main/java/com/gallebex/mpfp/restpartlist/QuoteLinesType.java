package com.gallebex.mpfp.restpartlist;

import java.util.List;

/**
 * Holder of the lines of a quote or part list.
 */
public class QuoteLinesType {

	private List<QuoteLineType> line;

	public QuoteLinesType() {
	}

	public List<QuoteLineType> getLine() {
		return line;
	}

	public void setLine(List<QuoteLineType> line) {
		this.line = line;
	}
}
