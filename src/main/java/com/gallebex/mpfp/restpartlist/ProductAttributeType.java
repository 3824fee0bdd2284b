package com.gallebex.mpfp.restpartlist;

/**
 * A product attribute as name and value; the value may hold HTML.
 */
public class ProductAttributeType {

	private String name;
	private String value;

	public ProductAttributeType() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
