/*
 * Pairs one group with the VehSegments chosen under it. The group is a VehCategory, the same type
 * used for categories and segments, and GroupSegments lists these for a PartHistory.
 */
package com.gallebex.mpfp.resthistory;

/**
 * A group with the segments chosen in it.
 */
public class GroupSegment {

	private VehCategory group;
	private VehSegments segments;

	public GroupSegment() {
	}

	public GroupSegment(VehCategory group, VehSegments segments) {
		this.group = group;
		this.segments = segments;
	}

	public VehCategory getGroup() {
		return group;
	}

	public void setGroup(VehCategory group) {
		this.group = group;
	}

	public VehSegments getSegments() {
		return segments;
	}

	public void setSegments(VehSegments segments) {
		this.segments = segments;
	}
}
