package com.gallebex.mpfp.restpartlist;

import java.util.List;

/**
 * Holder of the sublines of a quote line.
 */
public class QuoteSublinesType {

	private List<QuoteSubLineType> subLine;

	public QuoteSublinesType() {
	}

	public List<QuoteSubLineType> getSubLine() {
		return subLine;
	}

	public void setSubLine(List<QuoteSubLineType> subLine) {
		this.subLine = subLine;
	}
}
