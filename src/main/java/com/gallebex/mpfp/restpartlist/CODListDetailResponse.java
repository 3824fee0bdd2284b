package com.gallebex.mpfp.restpartlist;

import java.util.List;

/**
 * The CODListDetailResponse part of a part-list reply: the products paired with the lines by
 * position.
 */
public class CODListDetailResponse {

	private Products products;

	public CODListDetailResponse() {
	}

	public Products getProducts() {
		return products;
	}

	public void setProducts(Products products) {
		this.products = products;
	}

	/**
	 * Holder of the product list.
	 */
	public static class Products {

		private List<Product> product;

		public Products() {
		}

		public List<Product> getProduct() {
			return product;
		}

		public void setProduct(List<Product> product) {
			this.product = product;
		}
	}
}
