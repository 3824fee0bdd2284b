/*
 * Wraps the groupSegment list of a PartHistory. The constructor and the setter store the given
 * list reference as it is, so a null list stays null.
 */
package com.gallebex.mpfp.resthistory;

import java.util.List;

/**
 * Holder of the groupSegment list of a part history.
 */
public class GroupSegments {

	private List<GroupSegment> groupSegment;

	public GroupSegments() {
	}

	public GroupSegments(List<GroupSegment> groupSegment) {
		this.groupSegment = groupSegment;
	}

	public List<GroupSegment> getGroupSegment() {
		return groupSegment;
	}

	public void setGroupSegment(List<GroupSegment> groupSegment) {
		this.groupSegment = groupSegment;
	}
}
