package com.gallebex.mpfp.resthistory;

/**
 * One answer of a specific condition: the option id as code and its description as text.
 */
public class PartPossibleAnswer {

	private String code;
	private String text;

	public PartPossibleAnswer() {
	}

	public PartPossibleAnswer(String code, String text) {
		this.code = code;
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
