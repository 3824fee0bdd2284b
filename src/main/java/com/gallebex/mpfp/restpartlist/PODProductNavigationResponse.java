package com.gallebex.mpfp.restpartlist;

/**
 * The PODProductNavigationResponse part of a part-list reply, and the reply of a DOD document lines
 * call: dataArea.products holds the lines.
 */
public class PODProductNavigationResponse {

	private DataArea dataArea;

	public PODProductNavigationResponse() {
	}

	public DataArea getDataArea() {
		return dataArea;
	}

	public void setDataArea(DataArea dataArea) {
		this.dataArea = dataArea;
	}

	/**
	 * The dataArea of the reply.
	 */
	public static class DataArea {

		private QuoteType products;

		public DataArea() {
		}

		public QuoteType getProducts() {
			return products;
		}

		public void setProducts(QuoteType products) {
			this.products = products;
		}
	}
}
