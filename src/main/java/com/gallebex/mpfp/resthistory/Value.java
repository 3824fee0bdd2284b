/*
 * Name/value string pair; both fields are text, so a number such as a YMMECount arrives as a
 * string and must be parsed by the reader.
 */
package com.gallebex.mpfp.resthistory;

/**
 * A name/value pair, e.g. {"name":"YMMECount","value":"1"} or {"name":"save","value":"saved"}.
 */
public class Value {

	private String name;
	private String value;

	public Value() {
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
