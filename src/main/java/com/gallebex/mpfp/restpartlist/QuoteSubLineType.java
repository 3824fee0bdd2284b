package com.gallebex.mpfp.restpartlist;

/**
 * A subline of a quote line. It has the same properties as a line.
 */
public class QuoteSubLineType extends QuoteLineType {

	public QuoteSubLineType() {
	}
}
