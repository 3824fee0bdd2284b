package com.gallebex.mpfp.common;

import com.gallebex.mpfp.restcodpartlist.ProductType;
import com.gallebex.mpfp.restpartlist.Product;

/**
 * A GSA part row: the product, its details with images, and whether it is checked.
 */
public class GSAObject {

	private ProductType product;
	private Product prod;
	private boolean state;

	public GSAObject() {
	}

	public ProductType getProduct() {
		return product;
	}

	public void setProduct(ProductType product) {
		this.product = product;
	}

	public Product getProd() {
		return prod;
	}

	public void setProd(Product prod) {
		this.prod = prod;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
