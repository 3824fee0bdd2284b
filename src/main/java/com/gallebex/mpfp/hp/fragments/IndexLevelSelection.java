package com.gallebex.mpfp.hp.fragments;

/**
 * One step of the Hard Parts navigation (TabGlobals.hpSelections): its page id in HardPartTab,
 * the catalog index level group it belongs to (Year to Engine, Category to Segment, specific
 * conditions and part list), the level requested from the server within that group, and a name.
 * HardPartTab clears the steps of one level group together, so getLevel() gives the group.
 */
public class IndexLevelSelection {

	private final int id;
	private final int catIndexId;
	private final int reqIndexLevel;
	private final boolean enabled;
	private final String name;

	public IndexLevelSelection(int id, int catIndexId, int reqIndexLevel, boolean enabled, String name) {
		this.id = id;
		this.catIndexId = catIndexId;
		this.reqIndexLevel = reqIndexLevel;
		this.enabled = enabled;
		this.name = name;
	}

	/** Page id, the position HardPartTab.show(int) takes. */
	public int getId() {
		return id;
	}

	/** Level group of the step: its catalog index id. */
	public int getLevel() {
		return catIndexId;
	}
}
