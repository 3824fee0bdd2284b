package com.gallebex.mpfp.data;

/**
 * One name=value pair of a URL query string. When encode is true the value is URL-encoded as it
 * is added; session values that are already encoded (the user token) pass false.
 */
public class QueryParam {

	private String name;
	private String value;
	private boolean encode;

	public QueryParam(String name, String value, boolean encode) {
		this.name = name;
		this.value = value;
		this.encode = encode;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isEncode() {
		return encode;
	}
}
