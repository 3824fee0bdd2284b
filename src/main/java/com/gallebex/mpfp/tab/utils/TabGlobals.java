/*
 * Keeps one shared, mutable list of nine selection levels, plus current and previous positions
 * within it, as static state for the whole process. initHpSelections rebuilds the list; the two
 * index fields start at -1 and are left to other code to move.
 */
package com.gallebex.mpfp.tab.utils;

import com.gallebex.mpfp.hp.fragments.IndexLevelSelection;
import com.gallebex.mpfp.utils.MPFPConstants;

import java.util.ArrayList;
import java.util.List;

public class TabGlobals
{
	/**
	 * Shared by every caller; it is empty until initHpSelections runs.
	 */
	public static List<IndexLevelSelection> hpSelections = new ArrayList<IndexLevelSelection>();
	/**
	 * -1 lies outside the list's 0-based positions, so it marks that nothing is selected yet.
	 */
	public static int hpCurrentSelectionIndex = -1;
	public static int hpPreviousSelectionIndex = -1;

	public static void initHpSelections()
	{
		// Clearing first lets repeated calls rebuild the nine entries without duplicating them.
		hpSelections.clear();
		// The first argument runs 0 to 8 and matches each entry's list position. The request level
		// restarts at 0 within each category level: Year to Engine use 0 to 3 under level 0, and
		// Category to Segment use 0 to 2 under level 1.
		hpSelections.add(new IndexLevelSelection(0, MPFPConstants.catIndexIdHPLevel0, MPFPConstants.reqIndexLevelHPYear, true, "Year"));
		hpSelections.add(new IndexLevelSelection(1, MPFPConstants.catIndexIdHPLevel0, MPFPConstants.reqIndexLevelHPMake, true, "Make"));
		hpSelections.add(new IndexLevelSelection(2, MPFPConstants.catIndexIdHPLevel0, MPFPConstants.reqIndexLevelHPModel, true, "Model"));
		hpSelections.add(new IndexLevelSelection(3, MPFPConstants.catIndexIdHPLevel0, MPFPConstants.reqIndexLevelHPEngine, true, "Engine"));
		hpSelections.add(new IndexLevelSelection(4, MPFPConstants.catIndexIdHPLevel1, MPFPConstants.reqIndexLevelHPCategory, true, "Category"));
		hpSelections.add(new IndexLevelSelection(5, MPFPConstants.catIndexIdHPLevel1, MPFPConstants.reqIndexLevelHPGroup, true, "Group"));
		hpSelections.add(new IndexLevelSelection(6, MPFPConstants.catIndexIdHPLevel1, MPFPConstants.reqIndexLevelHPSegment, true, "Segment"));
		// At level 2 the request levels are 0 and then 3, taken from the constants as they stand.
		hpSelections.add(new IndexLevelSelection(7, MPFPConstants.catIndexIdHPLevel2, MPFPConstants.reqIndexLevelHPSpecCond, true, "SpecificConditions"));
		hpSelections.add(new IndexLevelSelection(8, MPFPConstants.catIndexIdHPLevel2, MPFPConstants.reqIndexLevelHPSpecCondPart, true, "PartList"));
	}
}
