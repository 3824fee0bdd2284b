package com.gallebex.mpfp.resthistory;

import java.util.List;

/**
 * Holder of the partPossibleAnswer list of a specific condition.
 */
public class PartPossibleAnswers {

	private List<PartPossibleAnswer> partPossibleAnswer;

	public PartPossibleAnswers() {
	}

	public List<PartPossibleAnswer> getPartPossibleAnswer() {
		return partPossibleAnswer;
	}

	public void setPartPossibleAnswer(List<PartPossibleAnswer> partPossibleAnswer) {
		this.partPossibleAnswer = partPossibleAnswer;
	}
}
