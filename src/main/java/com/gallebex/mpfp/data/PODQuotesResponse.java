package com.gallebex.mpfp.data;

import com.gallebex.mpfp.restpartlist.QuoteType;

/**
 * The PODQuoteResponseType part of a quote reply: dataArea.quote holds the priced lines.
 */
public class PODQuotesResponse {

	private DataArea dataArea;

	public PODQuotesResponse() {
	}

	public DataArea getDataArea() {
		return dataArea;
	}

	public void setDataArea(DataArea dataArea) {
		this.dataArea = dataArea;
	}

	/**
	 * The dataArea of a quote reply.
	 */
	public static class DataArea {

		private QuoteType quote;

		public DataArea() {
		}

		public QuoteType getQuote() {
			return quote;
		}

		public void setQuote(QuoteType quote) {
			this.quote = quote;
		}
	}
}
