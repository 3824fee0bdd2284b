package com.gallebex.mpfp.restpartlist;

import java.util.List;

/**
 * Holder of the attribute list of a product, e.g. ExtendedDescription.
 */
public class Attributes {

	private List<ProductAttributeType> attribute;

	public Attributes() {
	}

	public List<ProductAttributeType> getAttribute() {
		return attribute;
	}

	public void setAttribute(List<ProductAttributeType> attribute) {
		this.attribute = attribute;
	}
}
