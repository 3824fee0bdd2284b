/*
 * Shows the part groups of the selected part categories as an expandable checklist, with one
 * header per group and its segments as checkable children, and hands the ticked segments to the
 * host activity through static fields in MPFPGlobals. displayGroup fills MPFPGlobals.aGroupList
 * from the full category cache, then the incremental cache, and otherwise from the ShowGroup
 * background task; reloadData then turns that list into index-aligned header and child lists that
 * the adapter renders. The next-step buttons rebuild the shared selection globals from the ticked
 * children; the parts button also resolves special conditions, from cache or through
 * CheckSpecificCondition. onAttach and onCreateView must run before displayGroup, because it uses
 * the host listener, the views and the adapter.
 */
package com.gallebex.mpfp.hp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.common.SegmentItem;
import com.gallebex.mpfp.common.SegmentObject;
import com.gallebex.mpfp.data.GroupNavigation;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.SpecificConditionsNavigation;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.datacache.Mapper;
import com.gallebex.mpfp.resthistory.CatGroup;
import com.gallebex.mpfp.resthistory.GroupSegment;
import com.gallebex.mpfp.resthistory.VehCategory;
import com.gallebex.mpfp.resthistory.VehGroups;
import com.gallebex.mpfp.resthistory.VehSegments;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.restquery.IndexLevelSelection;
import com.gallebex.mpfp.restquery.IndexSelection;
import com.gallebex.mpfp.restquery.RestQuery;
import com.gallebex.mpfp.restquery.SelectedItem;
import com.gallebex.mpfp.restspeccond.SpecCondsResponse;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment shown inside the HardPartTab host; it reads its inputs from the host's saved bundle and
 * MPFPGlobals, and writes its results back to MPFPGlobals.
 */
public class GroupFragment extends Fragment
{
	// View parent
	private View parentView;
	/**
	 * Application context taken in onAttach; it is used for caches, inflaters and resources, so it
	 * outlives the activity.
	 */
	private Context mContext;
	// ExpandableListAdapter
	private ExpandableListAdapter adapter;
	// ExpandableListView
	private ExpandableListView mainDisplay;
	// Btns
	private Button goNextButton;
	private Button goPartButton;
	private Button selectAllButton;
	/**
	 * Set by dialogCancel and cleared when each task starts; while true, the onPostExecute of both
	 * tasks does nothing, so a late result after a user cancel is dropped.
	 */
	private boolean isPDlgCancel;
	/**
	 * Handles of the running tasks; dialogCancel only cancels showGroup.
	 */
	private AsyncTask showGroup;
	private AsyncTask showPart;
	private String serverQuery;
	private boolean isFromYMMENav;
	private int vehId;
	private DbWrapper dbWrapper;
	/**
	 * Group navigation response; ShowGroup only goes to the network when this is still null, so a
	 * response already loaded from the incremental cache is reused.
	 */
	private NavigationResponse data = null;
	private SpecCondsResponse specCondsData = null;
	ArrayList<String> selectedList = new ArrayList<String>();

	// ExpandableList data
	private ArrayList<SegmentObject> groupsData;
	// filter Data
	private ArrayList<ArrayList<SegmentObject>> filteredResults;
	private ArrayList<ArrayList<SegmentObject>> masterData;
	private HardPartTab listener;

	/**
	 * Creates the backing lists up front so that clearList, refresh and the adapter can run before
	 * any data arrives.
	 */
	public GroupFragment()
	{
		groupsData = new ArrayList<SegmentObject>();
		filteredResults = new ArrayList<ArrayList<SegmentObject>>();
		masterData = new ArrayList<ArrayList<SegmentObject>>();
		dbWrapper = new DbWrapper();
	}

	/**
	 * The host must be a HardPartTab, or the cast throws ClassCastException; the listener is
	 * needed for the saved bundle, the progress dialogs and the screen switching.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		listener = (HardPartTab) activity;

	}

	/**
	 * Returns the inner layout rather than the inflated root; it stays invisible until reloadData
	 * has data to show.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.group, container, false);
		parentView = view.findViewById(R.id.groupmain_layout);
		parentView.setVisibility(View.INVISIBLE);
		mainDisplay = (ExpandableListView) parentView.findViewById(R.id.group_explist);
		goNextButton = (Button) parentView.findViewById(R.id.group_gonext);
		goNextButton.setOnClickListener(goNextListener);
		goPartButton = (Button) parentView.findViewById(R.id.group_goparts);
		goPartButton.setOnClickListener(goPartsListener);
		selectAllButton = (Button) parentView.findViewById(R.id.group_selectall);
		selectAllButton.setOnClickListener(selectAllListener);
		mainDisplay.setOnChildClickListener(onChildClick);
		adapter = new ExpandableListAdapter(mContext);
		mainDisplay.setAdapter(adapter);
		return parentView;
	}

	/**
	 * Clears the old groups, reads the vehicle context from the host bundle, and then loads the
	 * group list in order: full cache, incremental cache, network. Only the network path is
	 * asynchronous; the two cache paths call reloadData directly.
	 */
	public void displayGroup()
	{
		clearList(true);
		parentView.setVisibility(View.INVISIBLE);
		Bundle bundle = listener.getSavedData();
		if (bundle != null)
		{
			serverQuery = bundle.getString("serverquery");
			isFromYMMENav = bundle.getBoolean("isFromYMMENav", false);
			vehId = bundle.getInt("vehId");
			// Only a navigation that comes from year, make, model and engine selection carries a
			// query that can fill the selected vehicle globals.
			if (isFromYMMENav)
			{
				getData(serverQuery);
			}

		}

		// A non-empty full cache wins; an empty or null result falls through to the incremental
		// cache of raw navigation responses.
		ArrayList<SegmentItem> list = dbWrapper.getFullCategoryCache(MPFPGlobals.selectedPartCategories, mContext);
		if (list != null && list.size() != 0)
		{
			MPFPGlobals.aGroupList = list;
			reloadData();
		}
		else
		{
			data = dbWrapper.getIncCategoryCache(MPFPGlobals.selectedPartCategories, mContext);
			if (data == null)
				showGroup = new ShowGroup().execute();
			else
			{
				MPFPGlobals.aGroupList = Utils.getSegmentItemsList(data);
				reloadData();
			}
		}

	}

	/**
	 * Parses the URL-decoded query into a RestQuery and stores the first selected item of each
	 * level as the selected year, make, model and engine. Any failure, such as a query with fewer
	 * than four levels, is caught and only printed, so the globals keep their previous values.
	 */
	private void getData(String serverQuery)
	{
		try
		{
			RestQuery sel = (RestQuery) RESTApi.parseResponse(URLDecoder.decode(serverQuery), RestQuery.class);
			if (sel != null)
			{
				List<IndexSelection> indexSelections = sel.getIndexSelection();
				List<IndexLevelSelection> indexLevelSelections = new ArrayList<IndexLevelSelection>();
				List<SelectedItem> items = new ArrayList<SelectedItem>();
				List<NavigationItem> navigationItems = new ArrayList<NavigationItem>();
				// Each pass replaces the list, so only the level selections of the last
				// IndexSelection are used.
				for (IndexSelection selection : indexSelections)
				{
					indexLevelSelections = selection.getIndexLevelSelection();
				}

				for (IndexLevelSelection s : indexLevelSelections)
				{

					// Takes the first selected item of each level; a level with an empty selection
					// makes get(0) throw, and the catch below ends the whole parse.
					items.add(s.getSelectItems().getSelection().get(0));
				}

				for (SelectedItem item : items)
				{
					navigationItems.add(new NavigationItem(0, item.getServerItemId(), null, item.getValue()));
				}

				// The level order in the query decides the meaning: position 0 is taken as year
				// and position 3 as engine.
				MPFPGlobals.selectedYear = navigationItems.get(0);
				MPFPGlobals.selectedMake = navigationItems.get(1);
				MPFPGlobals.selectedModel = navigationItems.get(2);
				MPFPGlobals.selectedEngine = navigationItems.get(3);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Non-cancelable alert shown when a next-step button is pressed with no segment ticked; it
	 * closes only through its OK button.
	 */
	private void showError()
	{
		Resources res = getResources();
		String optionsMsg = res.getString(R.string.select_options);
		String okMsg = res.getString(R.string.ok_btn);
		AlertDialog errorDlg = new AlertDialog.Builder(getActivity()).create();
		errorDlg.setTitle(R.string.alert_dialog_title);
		errorDlg.setCancelable(false);
		errorDlg.setMessage(optionsMsg);
		errorDlg.setButton(okMsg, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		errorDlg.setIcon(R.drawable.failure);
		errorDlg.show();
	}

	/**
	 * Builds the selected groups and category groups from the ticked children and asks the host to
	 * show screen 6; old part search and special-condition results are cleared first, so the next
	 * screen does not show stale data.
	 */
	private OnClickListener goNextListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (MPFPGlobals.aHardPart_PartSearchList != null)
			{
				MPFPGlobals.aHardPart_PartSearchList.clear();
			}
			if (MPFPGlobals.aSpecificConditionList != null)
			{
				MPFPGlobals.aSpecificConditionList.clear();
			}
			// The existing list is cleared, which also empties it for any other holder of the same
			// reference, and the global is then replaced by a new list two lines below.
			if (MPFPGlobals.selectedPartGroups == null)
				MPFPGlobals.selectedPartGroups = new ArrayList<NavigationItem>();
			else
				MPFPGlobals.selectedPartGroups.clear();
			// Works in two steps: the ticked children of each group are mapped back to their
			// NavigationItems, and the per-group lists are then flattened into one list.
			ArrayList<ArrayList<NavigationItem>> selectedList = getSelectedList(filteredResults);
			MPFPGlobals.selectedPartGroups = getSelectedNavigationItemList(selectedList);
			if (MPFPGlobals.selectedCatGroups == null)
				MPFPGlobals.selectedCatGroups = new ArrayList<CatGroup>();
			else
				MPFPGlobals.selectedCatGroups.clear();
			MPFPGlobals.selectedCatGroups = getCatGrps(filteredResults);
			// Example: ticking two segments in one group and one in another gives a size of 3 and
			// moves on to screen 6; with nothing ticked the size is 0 and the error dialog is
			// shown.
			if (MPFPGlobals.selectedPartGroups.size() > 0)
			{
				if (listener != null)
					listener.show(6);
			}
			else
				showError();
		}

	};
	/**
	 * Like the next button, but it also clears the selected segments and builds one GroupSegment
	 * per selected group, and then decides between screen 7 and screen 8 from the special
	 * conditions of the current vehicle and groups.
	 */
	private OnClickListener goPartsListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (MPFPGlobals.selectedPartGroups == null)
				MPFPGlobals.selectedPartGroups = new ArrayList<NavigationItem>();
			else
				MPFPGlobals.selectedPartGroups.clear();
			ArrayList<ArrayList<NavigationItem>> selectedList = getSelectedList(filteredResults);
			MPFPGlobals.selectedPartGroups = getSelectedNavigationItemList(selectedList);
			if (MPFPGlobals.selectedPartSegments != null)
			{
				MPFPGlobals.selectedPartSegments.clear();
			}
			if (MPFPGlobals.selectedCatGroups == null)
				MPFPGlobals.selectedCatGroups = new ArrayList<CatGroup>();
			else
				MPFPGlobals.selectedCatGroups.clear();
			if (MPFPGlobals.selectedGroupSegments == null)
				MPFPGlobals.selectedGroupSegments = new ArrayList<GroupSegment>();
			else
				MPFPGlobals.selectedGroupSegments.clear();
			MPFPGlobals.selectedCatGroups = getCatGrps(filteredResults);
			// Uses the flattened selection built above, so this must run after selectedPartGroups
			// is reassigned.
			MPFPGlobals.selectedGroupSegments = getGroupSegments(MPFPGlobals.selectedPartGroups);
			if (MPFPGlobals.selectedPartGroups.size() > 0)
			{
				// A cache hit avoids the background task; all four selected vehicle globals must
				// be non-null here, or getServerItemId throws.
				specCondsData = dbWrapper.getIncGroupCacheForSpecCond(MPFPGlobals.selectedYear.getServerItemId(), MPFPGlobals.selectedMake.getServerItemId(), MPFPGlobals.selectedModel.getServerItemId(),
						MPFPGlobals.selectedEngine.getServerItemId(), MPFPGlobals.selectedPartCategories, MPFPGlobals.selectedPartGroups, mContext);
				if (specCondsData == null)
					showPart = new CheckSpecificCondition().execute();
				else
				{
					// Screen 8 is shown when the vehicle and groups have no special conditions,
					// and screen 7 when there is at least one to choose.
					MPFPGlobals.aSpecificConditionList = Utils.getSpecConds(specCondsData);
					if (MPFPGlobals.aSpecificConditionList == null || MPFPGlobals.aSpecificConditionList.size() == 0)
					{
						if (listener != null)
							listener.show(8);
					}
					else
					{
						if (listener != null)
							listener.show(7);
					}
					MPFPGlobals.groupToPart = true;
				}
			}
			else
				showError();
		}

	};


	/**
	 * Sets a header's state to true only when the group has children and every child is ticked.
	 * Example: children with states true, false, true give false; a group with no children also
	 * gives false.
	 */
	private void isGroupInAllSelected(int groupPosition)
	{
		boolean groupState = true;

		if (filteredResults.get(groupPosition).size() > 0)
		{
			for (SegmentObject item : filteredResults.get(groupPosition))
			{
				if (!item.isState())
				{
					groupState = false;
					break;
				}
			}
		}
		else
		{
			groupState = false;
		}

		groupsData.get(groupPosition).setState(groupState);
	}

	/**
	 * Redraws the list, which also recomputes the header states through getGroupView, and swaps
	 * the select-all button between its select and unselect look according to isAllSelected.
	 */
	private void refresh()
	{
		adapter.notifyDataSetChanged();
		if (selectAllButton != null)
		{
			if (isAllSelected())
			{
				Drawable img = MPFPGlobals.getUnselectAllImg(mContext);
				selectAllButton.setCompoundDrawables(img, null, null, null);
				selectAllButton.setTextColor(Color.parseColor("#026702"));
			}
			else
			{
				Drawable img = MPFPGlobals.getSelectAllImg(mContext);
				selectAllButton.setCompoundDrawables(img, null, null, null);
				selectAllButton.setTextColor(Color.parseColor("#383838"));
			}
		}

	}

	/**
	 * Walks groupsData only to count positions, so filteredResults must hold at least as many
	 * lists as there are headers. Header states are not set here; refresh recomputes them from the
	 * children.
	 */
	private void selectAll()
	{

		int groupPosition = 0;

		for (SegmentObject object : groupsData)
		{
			for (SegmentObject object1 : filteredResults.get(groupPosition))
			{
				object1.setState(true);
			}
			groupPosition++;
		}
		refresh();
	}

	/**
	 * Mirror of selectAll that unticks every child.
	 */
	private void unselectAll()
	{

		int groupPosition = 0;

		for (SegmentObject object : groupsData)
		{
			for (SegmentObject object1 : filteredResults.get(groupPosition))
			{
				object1.setState(false);
			}
			groupPosition++;
		}
		refresh();
	}

	/**
	 * Returns true only when every group that has children is fully ticked. Groups without
	 * children are skipped, so an empty list or a list of empty groups gives true, and the button
	 * then shows its unselect look.
	 */
	private boolean isAllSelected()
	{
		int index;
		boolean groupState = true;
		index = 0;
		for (SegmentObject group : groupsData)
		{
			if (filteredResults.get(index).size() > 0)
			{
				// Updates the header state from its children before reading it, so the result does
				// not depend on a stale header flag.
				isGroupInAllSelected(index);
				if (!group.isState())
				{
					groupState = false;
					break;
				}
			}

			index++;
		}

		return groupState;
	}

	/**
	 * Toggles the whole list: when everything is ticked it unticks everything, and otherwise it
	 * ticks everything, including a list that is only partly ticked.
	 */
	private OnClickListener selectAllListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			boolean isAllSelected = isAllSelected();
			if (isAllSelected)
				unselectAll();
			else
				selectAll();
		}
	};

	/**
	 * Copies each group's list element by element through SegmentObject.clone; null items and
	 * items whose clone throws are left out, so a copied group can be shorter than its source.
	 */
	private ArrayList<ArrayList<SegmentObject>> CloneList(ArrayList<ArrayList<SegmentObject>> filteredResults)
	{
		ArrayList<ArrayList<SegmentObject>> cloneList = new ArrayList<ArrayList<SegmentObject>>();
		for (ArrayList<SegmentObject> list : filteredResults)
		{
			ArrayList<SegmentObject> clone = new ArrayList<SegmentObject>(list.size());
			for (SegmentObject item : list)
			{
				if (item != null)
				{
					try
					{
						clone.add((SegmentObject) item.clone());
					}
					catch (CloneNotSupportedException e)
					{
					}
				}
			}
			cloneList.add(clone);
		}
		return cloneList;
	}

	/**
	 * Flips the tick of the tapped segment and redraws, so the header and the select-all button
	 * follow the new state.
	 */
	private OnChildClickListener onChildClick = new OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			// reset the current selection page index and set default value as
			// specite selection
			TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
			TabGlobals.hpCurrentSelectionIndex = 5;
			SegmentObject segment = filteredResults.get(groupPosition).get(childPosition);
			if (segment.isState())
				segment.setState(false);
			else
				segment.setState(true);
			refresh();
			// Returning false leaves the click unconsumed, so the list view's default child-click
			// handling still runs.
			return false;
		}
	};

	/**
	 * Adapter reading straight from the fragment's groupsData and filteredResults, so any change
	 * to those lists shows only after notifyDataSetChanged, which refresh calls.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter
	{
		private Context context;
		private LayoutInflater inflater;

		public ExpandableListAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return filteredResults.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Packs both positions into one id. Example: group 2, child 5 gives 2 * 1024 + 5 =
			// 2053; the ids stay distinct only while a group has fewer than 1024 children.
			return groupPosition * 1024 + childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			View v;
			if (convertView != null)
				v = convertView;
			else
				v = inflater.inflate(R.layout.multiple_selections_expandablelist_childview, parent, false);
			// Recycled rows are rebound in full; the check box only reflects the model, because
			// taps are handled by onChildClick, not by a check box listener.
			final SegmentObject item = (SegmentObject) getChild(groupPosition, childPosition);
			TextView segment = (TextView) v.findViewById(R.id.ms_el_chlidLabel);
			if (segment != null)
				segment.setText(item.getItem());
			CheckBox cb = (CheckBox) v.findViewById(R.id.ms_el_chlidCheckBox);
			cb.setChecked(item.isState());
			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return filteredResults.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return groupsData.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return groupsData.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			// Group ids are multiples of 1024, the same base the child ids use.
			return groupPosition * 1024;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			View v;
			if (convertView != null)
				v = convertView;
			else
				v = inflater.inflate(R.layout.multiple_selections_expandablelist_groupview, parent, false);
			final SegmentObject item = (SegmentObject) getGroup(groupPosition);

			ImageView groupIndicator = (ImageView) v.findViewById(R.id.ms_el_groupIndicator);
			// The indicator image is chosen from the list view's own expanded state, because the
			// adapter keeps no expansion state.
			if (mainDisplay.isGroupExpanded(groupPosition))
				groupIndicator.setImageResource(R.drawable.expander_ic_maximized);
			else
				groupIndicator.setImageResource(R.drawable.expander_ic_minimized);

			// Recomputes the header state before binding the check box, so a header is shown
			// ticked exactly when all of its children are.
			isGroupInAllSelected(groupPosition);

			TextView group_TextView = (TextView) v.findViewById(R.id.ms_el_GroupLabel);
			group_TextView.setText(MPFPGlobals.getGroupTitle(item.getItem(), getChildrenCount(groupPosition), getString(R.string.item), getString(R.string.items)));

			RelativeLayout checkBoxLayout = (RelativeLayout) v.findViewById(R.id.ms_el_groupCheckBoxLayout);
			CheckBox cb = (CheckBox) v.findViewById(R.id.ms_el_groupCheckBox);
			// Writes the position into the row, so the click listener reads the position of the
			// row's current binding; the lookup on the clicked layout only finds this field if it
			// sits inside ms_el_groupCheckBoxLayout.
			EditText ed = (EditText) v.findViewById(R.id.ms_el_groupPos);
			ed.setText(groupPosition + "");
			cb.setChecked(item.isState());

			checkBoxLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The parse throws NumberFormatException if the field holds anything other
					// than the digits written during binding.
					EditText ed = (EditText) v.findViewById(R.id.ms_el_groupPos);
					int groupPosition = Integer.parseInt(ed.getText().toString());
					SegmentObject item = groupsData.get(groupPosition);
					// Flips the header and copies its new state to every child. Example: a group
					// with 1 of 3 children ticked has a false header, so one tap ticks all 3.
					if (item.isState())
						item.setState(false);
					else
						item.setState(true);
					for (SegmentObject segment : filteredResults.get(groupPosition))
					{
						segment.setState(item.isState());
					}
					refresh();
				}
			});
			return v;
		}

		@Override
		public void onGroupCollapsed(int groupPosition)
		{

		}

		@Override
		public void onGroupExpanded(int groupPosition)
		{
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	/**
	 * Loads the group list from the network off the main thread, caches a non-empty result, and
	 * reports the outcome through MPFPGlobals.lastErrMsg, which onPostExecute reads to choose
	 * between an error dialog, a forced upgrade and a redraw.
	 */
	class ShowGroup extends AsyncTask
	{
		private AlertDialog errDlg;

		/**
		 * Resets the shared error text and the cancel flag before the progress dialog appears, so
		 * only errors from this run are reported.
		 */
		@Override
		protected void onPreExecute()
		{
			MPFPGlobals.lastErrMsg = "";
			isPDlgCancel = false;
			listener.showProgressDialog(5);
		}

		@Override
		protected Object doInBackground(Object... arg0)
		{
			try
			{
				// The old group list is emptied first, so a failed fetch leaves no stale groups.
				if (MPFPGlobals.aGroupList != null)
				{
					MPFPGlobals.aGroupList.clear();
				}
				if (data == null)
					data = GroupNavigation
							.getNavigationResponse("11", MPFPGlobals.selectedPartCategories, mContext);
				if (data != null)
				{
					MPFPGlobals.aGroupList = Utils.getSegmentItemsList(data);
					// Only a response that yields at least one group is written to the category
					// cache, serialized with Mapper.getString.
					if (MPFPGlobals.aGroupList != null && MPFPGlobals.aGroupList.size() > 0)
					{
						dbWrapper.cacheCategoryResult(MPFPGlobals.selectedPartCategories, Mapper.getString(data), mContext);
					}
				}
				// An empty result with no error recorded is turned into the zero-results message,
				// so onPostExecute shows a dialog instead of an empty list.
				if (MPFPGlobals.aGroupList == null || MPFPGlobals.aGroupList.size() == 0)
				{
					if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
					{
						String noRecords = getResources().getString(R.string.zero_results);
						MPFPGlobals.lastErrMsg = noRecords;
					}
				}
			}
			catch (Exception e)
			{
				// An error recorded earlier, for example by the navigation call, is kept; the
				// exception text is used only when nothing was recorded.
				Log.d("MYPLACE4PARTSTAB", "Exception in PartSegment " + e.getMessage() + "," + e.toString() + "," + e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
					MPFPGlobals.lastErrMsg = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{

			// Skipped entirely after dialogCancel, including the progress dialog dismissal, which
			// dialogCancel has already done.
			if (isPDlgCancel == false)
			{
				if (MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0)
				{
					// The literal "Force Upgrade" error hands control to Utils.doForceUpgrade
					// instead of the normal error dialog; lastErrMsg is not cleared on this path.
					if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade") == true)
					{
						listener.dismissProgressDialog();
						Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title), getActivity().getString(R.string.version_confirmation), getActivity().getString(R.string.ok_btn),
								getString(R.string.could_not_open_market));
					}
					else
					{
						errDlg = new AlertDialog.Builder(getActivity()).create();
						errDlg.setTitle(R.string.alert_dialog_title);
						errDlg.setCancelable(false);
						Resources res = getResources();
						String errMsg = MPFPGlobals.lastErrMsg;
						// The error text is cleared before the dialog is shown, so the next task
						// or check does not see it again.
						MPFPGlobals.lastErrMsg = "";
						String okMsg = res.getString(R.string.ok_btn);
						errDlg.setMessage(errMsg);
						errDlg.setButton(okMsg, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								errDlg.dismiss();
							}
						});
						errDlg.setIcon(R.drawable.failure);
						listener.dismissProgressDialog();
						errDlg.show();
					}
				}
				else
				{
					// Success: rebuilds the list from the new aGroupList and marks selection index
					// 5 as current, as a child click does.
					reloadData();

					// reset the current selection page index and set default
					// value as specite selection
					TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
					TabGlobals.hpCurrentSelectionIndex = 5;
					listener.dismissProgressDialog();
				}
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * List adapter for NavigationItems that shows each item's value in the given row layout,
	 * reusing rows through ViewHolder tags.
	 */
	public class MyAdapter extends ArrayAdapter<NavigationItem>
	{
		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutId, List<NavigationItem> objects)
		{
			// Passes 0 as the resource because getView inflates layoutId itself and never uses the
			// base class's own row inflation.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(layoutId, parent, false);

				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.cl_Label);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			NavigationItem aModelList = getItem(position);
			holder.label.setText(aModelList.getValue());

			return convertView;
		}
	}

	/**
	 * Row cache kept in the view tag, so recycled rows skip the findViewById lookup.
	 */
	public class ViewHolder
	{
		public TextView label;
	}

	/**
	 * Resolves the special conditions for the selected vehicle and groups, from cache or network,
	 * caches a non-empty result, and then routes to screen 7 or screen 8. A vehicle-code error
	 * while the engine value is "All Engine" turns into an engine picker that reruns this task.
	 */
	class CheckSpecificCondition extends AsyncTask
	{
		private ProgressDialog dialog;
		private AlertDialog errDlg;

		/**
		 * Also resets MPFPGlobals.isCancelled, which onPostExecute checks to tell a cancelled run
		 * from an empty result.
		 */
		@Override
		protected void onPreExecute()
		{
			MPFPGlobals.lastErrMsg = "";
			MPFPGlobals.isCancelled = false;
			isPDlgCancel = false;

			listener.showProgressDialog(7);
		}

		@Override
		protected Object doInBackground(Object... arg0)
		{
			try
			{
				if (MPFPGlobals.aSpecificConditionList != null)
				{
					MPFPGlobals.aSpecificConditionList.clear();
				}
				// The cache is checked again here because the task is also started from the engine
				// picker, after selectedEngine has changed.
				specCondsData = dbWrapper.getIncGroupCacheForSpecCond(MPFPGlobals.selectedYear.getServerItemId(), MPFPGlobals.selectedMake.getServerItemId(), MPFPGlobals.selectedModel.getServerItemId(),
						MPFPGlobals.selectedEngine.getServerItemId(), MPFPGlobals.selectedPartCategories, MPFPGlobals.selectedPartGroups, mContext);
				if (specCondsData == null)
					specCondsData = SpecificConditionsNavigation.getNavigationResponse("11", MPFPGlobals.selectedYear, MPFPGlobals.selectedMake, MPFPGlobals.selectedModel, MPFPGlobals.selectedEngine,
							MPFPGlobals.selectedPartCategories, MPFPGlobals.selectedPartGroups, mContext);
				if (specCondsData != null)
				{
					MPFPGlobals.aSpecificConditionList = Utils.getSpecConds(specCondsData);
					// Caching uses both the display values and the server ids of year, make, model
					// and engine, and happens only when at least one condition came back.
					if (MPFPGlobals.aSpecificConditionList != null && MPFPGlobals.aSpecificConditionList.size() > 0)
					{
						dbWrapper.cacheGroupResult(MPFPGlobals.selectedYear.getValue(), MPFPGlobals.selectedYear.getServerItemId(), MPFPGlobals.selectedMake.getValue(),
								MPFPGlobals.selectedMake.getServerItemId(), MPFPGlobals.selectedModel.getValue(), MPFPGlobals.selectedModel.getServerItemId(), MPFPGlobals.selectedEngine.getValue(),
								MPFPGlobals.selectedEngine.getServerItemId(), MPFPGlobals.selectedPartCategories, MPFPGlobals.selectedPartGroups, true, Mapper.getString(specCondsData), mContext);
					}
				}

			}
			catch (Exception e)
			{
				Log.d("MYPLACE4PARTSTAB", "Exception in Group " + e.getMessage() + "," + e.toString() + "," + e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
					MPFPGlobals.lastErrMsg = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Nothing runs after dialogCancel; the chain below is checked in order: vehicle-code
			// error, network error, forced upgrade, any other error.
			if (isPDlgCancel == false)
			{
				if (MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0)
				{
					Resources res = mContext.getResources();
					// Built before the branches, so the engine picker and the generic error
					// message share one dialog, which the listeners dismiss through this field.
					errDlg = new AlertDialog.Builder(getActivity()).create();
					// The engine picker is offered only when the error text matches one of the two
					// vehicle-code phrases and the current engine is "All Engine"; any other
					// engine falls through to the generic error dialog.
					if ((MPFPGlobals.lastErrMsg.contains("Invalid vehicle code") || MPFPGlobals.lastErrMsg.contains("engine code is not correct"))
							&& (MPFPGlobals.selectedEngine.getValue().equalsIgnoreCase("All Engine")))
					{
						if (isFromYMMENav)
						{
							NavigationResponse engineData = dbWrapper.getIncModelCache(MPFPGlobals.selectedYear.getServerItemId(), MPFPGlobals.selectedMake.getServerItemId(),
									MPFPGlobals.selectedModel.getServerItemId(), mContext);
							MPFPGlobals.aEngineList = Utils.getNavigationItemsList(engineData);
						}

						// The engine list is taken from the full model cache first and falls back
						// to the incremental model cache when that is null or empty.
						MPFPGlobals.aEngineList = dbWrapper.getFullModelCache(MPFPGlobals.selectedYear.getServerItemId(), MPFPGlobals.selectedMake.getServerItemId(), MPFPGlobals.selectedModel.getServerItemId(),
								mContext);
						if (MPFPGlobals.aEngineList == null || MPFPGlobals.aEngineList.size() == 0)
						{
							NavigationResponse engineData = dbWrapper.getIncModelCache(MPFPGlobals.selectedYear.getServerItemId(), MPFPGlobals.selectedMake.getServerItemId(),
									MPFPGlobals.selectedModel.getServerItemId(), mContext);
							MPFPGlobals.aEngineList = Utils.getNavigationItemsList(engineData);
						}
						if (Utils.isValidArrayList((ArrayList) MPFPGlobals.aEngineList) == false)
						{
							MPFPGlobals.aEngineList = dbWrapper.getFullModelCache(MPFPGlobals.selectedYear.getServerItemId(), MPFPGlobals.selectedMake.getServerItemId(),
									MPFPGlobals.selectedModel.getServerItemId(), mContext);
						}


						// Drops the "All Engine" entry by case-insensitive match, so the user has
						// to pick a concrete engine.
						List<NavigationItem> list = new ArrayList<NavigationItem>();
						for (NavigationItem item : MPFPGlobals.aEngineList)
						{
							if (!item.getValue().equalsIgnoreCase("All Engine"))
							{
								list.add(item);
							}
						}
						MPFPGlobals.aEngineList = list;
						String engineMsg = res.getString(R.string.select_engine);
						LayoutInflater inflater = LayoutInflater.from(mContext);
						View engineLayoutView = inflater.inflate(R.layout.make, null);
						ListView engineListView = (ListView) engineLayoutView.findViewById(R.id.make_listview);

						MyAdapter Inflater = new MyAdapter(mContext, R.layout.commonlist_childview, MPFPGlobals.aEngineList);
						engineListView.setAdapter(Inflater);
						engineListView.setOnItemClickListener(new OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
							{
								// The position indexes the filtered list assigned to aEngineList
								// above, which is the same list the adapter shows.
								MPFPGlobals.selectedEngine = MPFPGlobals.aEngineList.get(position);
								errDlg.dismiss();
								// Saves the query, the navigation flag and a vehId of 0 to the
								// host before rerunning the task with the newly chosen engine.
								vehId = 0;
								Bundle bundle = new Bundle();
								bundle.putString("serverquery", serverQuery);
								bundle.putBoolean("isFromYMMENav", isFromYMMENav);
								bundle.putInt("vehId", vehId);
								listener.saveData(bundle);

								listener.saveData(bundle);
								showPart = new CheckSpecificCondition().execute();
							}
						});
						errDlg.setTitle(engineMsg);
						errDlg.setCancelable(false);
						errDlg.setView(engineLayoutView);
						errDlg.setButton(MPFPConstants.CANCEL, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						});
						listener.dismissProgressDialog();
						errDlg.show();
					}
					else if (MPFPGlobals.lastErrMsg.contains("SocketException") || MPFPGlobals.lastErrMsg.contains("IOException"))
					{
						// Socket and IO errors only close the progress dialog, with no message;
						// lastErrMsg is left set until the next task start resets it.
						listener.dismissProgressDialog();
					}
					else if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade") == true)
					{
						listener.dismissProgressDialog();
						Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title), getActivity().getString(R.string.version_confirmation), getActivity().getString(R.string.ok_btn),
								getString(R.string.could_not_open_market));
					}

					else
					{
						errDlg.setTitle(R.string.alert_dialog_title);
						errDlg.setCancelable(false);
						String errMsg = MPFPGlobals.lastErrMsg;
						MPFPGlobals.lastErrMsg = "";
						String okMsg = res.getString(R.string.ok_btn);
						errDlg.setMessage(errMsg);
						errDlg.setButton(okMsg, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								errDlg.dismiss();
							}
						});
						errDlg.setIcon(R.drawable.failure);
						listener.dismissProgressDialog();
						errDlg.show();
					}
				}

				else
				{
					// A cancelled run shows a toast, closes the progress dialog and resets the
					// flag, so the next run starts clean.
					if (MPFPGlobals.isCancelled)
					{
						Utils.showToast(mContext, "Called");
						listener.dismissProgressDialog();
						MPFPGlobals.isCancelled = false;
					}
					else
					{
						// The same routing as the cache-hit path in goPartsListener: no special
						// conditions leads to screen 8, otherwise screen 7.
						if (MPFPGlobals.aSpecificConditionList == null || MPFPGlobals.aSpecificConditionList.size() == 0)
						{
							listener.dismissProgressDialog();
							if (listener != null)
								listener.show(8);
						}
						else
						{
							if (listener != null)
								listener.show(7);
							listener.dismissProgressDialog();

						}
						MPFPGlobals.groupToPart = true;
					}
				}
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Stops the running REST query and marks the fragment as cancelled, so a late onPostExecute of
	 * either task does nothing; only showGroup is cancelled as a task. It also empties the
	 * special-condition list and closes the progress dialog.
	 */
	public void dialogCancel()
	{
		RESTApi.cancelQuery();
		isPDlgCancel = true;
		if (showGroup != null && showGroup.isCancelled() == false)
		{
			showGroup.cancel(true);
		}
		if (MPFPGlobals.aSpecificConditionList != null)
		{
			MPFPGlobals.aSpecificConditionList.clear();
		}

		listener.dismissProgressDialog();
	}

	/**
	 * Orders segments by their item text with String.compareTo, which is case-sensitive. Example:
	 * "Brakes" sorts before "axle" because 'B' has a lower code than 'a'.
	 */
	public class ObjectComparator implements Comparator<SegmentObject>
	{
		public int compare(SegmentObject obj1, SegmentObject obj2)
		{
			return obj1.getItem().compareTo(obj2.getItem());
		}
	}

	/**
	 * Always empties the local header and child lists and redraws. With clearGlobals set it also
	 * hides the host's group view and this fragment, empties aGroupList and nulls
	 * selectedPartGroups, which needs the listener and parentView to be set already.
	 */
	public void clearList(boolean clearGlobals)
	{
		if (clearGlobals)
		{
			if (listener.groupView != null)
			{
				listener.groupView.setVisibility(View.GONE);
			}
			if (MPFPGlobals.aGroupList != null)
			{
				MPFPGlobals.aGroupList.clear();
			}
			MPFPGlobals.selectedPartGroups = null;
			parentView.setVisibility(View.INVISIBLE);
		}
		if (groupsData != null)
		{
			groupsData.clear();
		}
		if (filteredResults != null)
		{
			filteredResults.clear();
		}

		refresh();
	}

	/**
	 * Does nothing when aGroupList is null or empty, so the fragment stays invisible. Position i
	 * in groupsData, filteredResults and aGroupList refers to the same group, and getSelectedList
	 * and getCatGrps rely on that.
	 */
	private void reloadData()
	{
		if (MPFPGlobals.aGroupList != null && MPFPGlobals.aGroupList.size() != 0)
		{
			// Builds the lists only when both are empty; otherwise it only re-sorts the existing
			// children, which keeps their ticks.
			if (groupsData.size() == 0 && filteredResults.size() == 0)
			{
				for (SegmentItem item : MPFPGlobals.aGroupList)
				{
					ArrayList<SegmentObject> segments = new ArrayList<SegmentObject>();
					if (item.getSegmentList() != null)
					{
						for (NavigationItem navItem : item.getSegmentList())
						{
							segments.add(new SegmentObject(navItem.getNavigationId(), navItem.getValue(), false));
						}
					}
					// Headers start with id 0 and unticked; their tick is derived from the
					// children by isGroupInAllSelected.
					groupsData.add(new SegmentObject(0, item.getIndexLevelValue(), false));
					Comparator<SegmentObject> comparator = new ObjectComparator();
					// Children are sorted by name while aGroupList keeps its own order, which is
					// why later lookups match children by navigation id, not by position.
					Collections.sort(segments, comparator);
					filteredResults.add(segments);
				}
			}
			else
			{
				for (List<SegmentObject> o : filteredResults)
				{
					Comparator<SegmentObject> comparator = new ObjectComparator();
					Collections.sort(o, comparator);
				}
			}
			refresh();
			parentView.setVisibility(View.VISIBLE);
			listener.groupView.setVisibility(View.VISIBLE);
			// Every group is expanded after each reload, so all segments are visible without
			// tapping the headers.
			for (int groupPosition = 0; groupPosition < groupsData.size(); groupPosition++)
			{
				mainDisplay.expandGroup(groupPosition);
			}
		}

	}

	/**
	 * Returns one list per group, in group order, holding the NavigationItems from aGroupList
	 * whose navigation id equals the id of a ticked child. A group with nothing ticked gives an
	 * empty list, and a duplicated id adds every matching item.
	 */
	private ArrayList<ArrayList<NavigationItem>> getSelectedList(ArrayList<ArrayList<SegmentObject>> filteredResults)
	{
		ArrayList<ArrayList<NavigationItem>> selectedList = new ArrayList<ArrayList<NavigationItem>>();
		int index = 0;
		for (ArrayList<SegmentObject> list : filteredResults)
		{
			ArrayList<NavigationItem> selectedNavigationItemList = new ArrayList<NavigationItem>();
			for (SegmentObject item : list)
			{
				if (item != null)
				{
					if (item.isState())
					{
						// The group's position doubles as the aGroupList index, which holds only
						// while the two lists stay aligned.
						SegmentItem sItem = MPFPGlobals.aGroupList.get(index);
						if (sItem.getSegmentList() != null)
						{
							for (NavigationItem navItem : sItem.getSegmentList())
							{
								if (navItem.getNavigationId() == item.getId())
									selectedNavigationItemList.add(navItem);
							}
						}
					}
				}
			}
			selectedList.add(selectedNavigationItemList);
			index++;
		}
		return selectedList;
	}

	/**
	 * Flattens the per-group lists into one list in group order and skips null entries; an empty
	 * input gives an empty list.
	 */
	private ArrayList<NavigationItem> getSelectedNavigationItemList(ArrayList<ArrayList<NavigationItem>> filteredResults)
	{
		ArrayList<NavigationItem> selectedLists = new ArrayList<NavigationItem>();
		if (filteredResults.size() > 0)
		{
			for (ArrayList<NavigationItem> list : filteredResults)
			{
				for (NavigationItem navItem : list)
				{
					if (navItem != null)
					{
						selectedLists.add(navItem);

					}
				}
			}
			return selectedLists;
		}
		else
			return selectedLists;
	}

	/**
	 * Builds one CatGroup per group, including groups with nothing ticked, whose VehGroups carries
	 * an empty list. Category id and name come from the matching aGroupList entry, and
	 * Integer.parseInt throws on a non-numeric server id, which ends the click handler.
	 */
	private ArrayList<CatGroup> getCatGrps(ArrayList<ArrayList<SegmentObject>> filteredResults)
	{
		ArrayList<CatGroup> catGroups = new ArrayList<CatGroup>();
		int index = 0;
		for (ArrayList<SegmentObject> list : filteredResults)
		{
			VehGroups vehGroups = new VehGroups();
			VehCategory category = new VehCategory();
			ArrayList<VehCategory> groups = new ArrayList<VehCategory>();
			// For a group without children this loop never runs, so its CatGroup holds a
			// VehCategory and VehGroups that were never filled.
			for (SegmentObject item : list)
			{
				if (item.isState())
				{
					SegmentItem sItem = MPFPGlobals.aGroupList.get(index);
					if (sItem.getSegmentList() != null)
					{
						for (NavigationItem navItem : sItem.getSegmentList())
						{

							// Example: if the ticked child has id 42, every segment of this group
							// whose navigation id is 42 becomes a VehCategory with its numeric
							// server id and value.
							if (navItem.getNavigationId() == item.getId())
							{
								groups.add(new VehCategory(Integer.parseInt(navItem.getServerItemId()), navItem.getValue(), null));

							}
						}
					}
					vehGroups.setGroup(groups);
					category.setCgsId(Integer.parseInt(sItem.getIndexLevelServerItemId()));
					category.setCgsName(sItem.getIndexLevelValue());
					category.setValues(null);
				}
				else
				{
					// Unticked children set the same category fields, so a group with no ticks
					// still gets its id and name.
					vehGroups.setGroup(groups);
					category.setCgsId(Integer.parseInt(MPFPGlobals.aGroupList.get(index).getIndexLevelServerItemId()));
					category.setCgsName(MPFPGlobals.aGroupList.get(index).getIndexLevelValue());
					category.setValues(null);
				}
			}
			index++;
			catGroups.add(new CatGroup(category, vehGroups));

		}
		return catGroups;
	}

	/**
	 * Wraps each selected group in a GroupSegment with an empty VehSegments; the server id must be
	 * numeric, or parseInt throws.
	 */
	private ArrayList<GroupSegment> getGroupSegments(ArrayList<NavigationItem> selectedGroups)
	{
		ArrayList<GroupSegment> groupSegments = new ArrayList<GroupSegment>();
		for (NavigationItem item : selectedGroups)
		{
			VehCategory groups = new VehCategory(Integer.parseInt(item.getServerItemId()), item.getValue(), null);
			groupSegments.add(new GroupSegment(groups, new VehSegments()));
		}
		return groupSegments;
	}
}
