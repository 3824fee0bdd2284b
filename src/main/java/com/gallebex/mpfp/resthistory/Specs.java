/*
 * Bean for one specific condition. The chosen answer is a single PartPossibleAnswer and the
 * options come wrapped in PartPossibleAnswers; both use code for the option id and text for its
 * description. SpecConditions lists these for a PartHistory.
 */
package com.gallebex.mpfp.resthistory;

/**
 * A specific condition: its code and question text, the chosen answer and all possible answers.
 */
public class Specs {

	private String code;
	private String text;
	private PartPossibleAnswer partPossibleAnswer;
	private PartPossibleAnswers partPossibleAnswers;

	public Specs() {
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

	public PartPossibleAnswer getPartPossibleAnswer() {
		return partPossibleAnswer;
	}

	public void setPartPossibleAnswer(PartPossibleAnswer partPossibleAnswer) {
		this.partPossibleAnswer = partPossibleAnswer;
	}

	public PartPossibleAnswers getPartPossibleAnswers() {
		return partPossibleAnswers;
	}

	public void setPartPossibleAnswers(PartPossibleAnswers partPossibleAnswers) {
		this.partPossibleAnswers = partPossibleAnswers;
	}
}
