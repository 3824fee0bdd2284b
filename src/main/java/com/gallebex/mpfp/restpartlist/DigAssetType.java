package com.gallebex.mpfp.restpartlist;

/**
 * An image of a product: type.value is THUMB or BRAND, url holds the image as Base64.
 */
public class DigAssetType {

	private Type type;
	private String url;

	public DigAssetType() {
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Kind of an image, e.g. {"value":"THUMB"}.
	 */
	public static class Type {

		private String value;

		public Type() {
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
