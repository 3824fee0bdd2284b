package com.gallebex.mpfp.restpartlist;

import java.util.List;

/**
 * Holder of the line codes (manufacturer codes) of a part.
 */
public class LineCodes {

	private List<String> lineCode;

	public LineCodes() {
	}

	public List<String> getLineCode() {
		return lineCode;
	}

	public void setLineCode(List<String> lineCode) {
		this.lineCode = lineCode;
	}

	/**
	 * The line codes joined with ", ", e.g. "ACM" or "ACM, XYZ"; "" when there are none.
	 */
	public String lineCodeAsString() {
		StringBuilder sb = new StringBuilder();
		if (lineCode != null) {
			for (String code : lineCode) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(code);
			}
		}
		return sb.toString();
	}
}
