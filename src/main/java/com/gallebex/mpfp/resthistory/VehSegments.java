package com.gallebex.mpfp.resthistory;

import java.util.List;

/**
 * Holder of the segment list of a group.
 */
public class VehSegments {

	private List<VehCategory> segment;

	public VehSegments() {
	}

	public List<VehCategory> getSegment() {
		return segment;
	}

	public void setSegment(List<VehCategory> segment) {
		this.segment = segment;
	}
}
