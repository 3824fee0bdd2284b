package com.gallebex.mpfp.restpartlist;

/**
 * A quote or part list: its lines.
 */
public class QuoteType {

	private QuoteLinesType lines;

	public QuoteType() {
	}

	public QuoteLinesType getLines() {
		return lines;
	}

	public void setLines(QuoteLinesType lines) {
		this.lines = lines;
	}
}
