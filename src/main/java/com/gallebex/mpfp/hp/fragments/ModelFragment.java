/*
 * Shows the models for the selected year and make as an expandable list, one group per index level
 * with its models as children. displayModel fills MPFPGlobals.aModelsList from the full make
 * cache, then the incremental cache, then a background ShowModel fetch. reloadData turns that list
 * into two parallel lists, group headers and per-group children, which ExpandableListAdapter reads
 * by position. Tapping a child finds the matching NavigationItem by id, stores the model and the
 * group's server id in MPFPGlobals, and asks the HardPartTab host to show screen 3. onAttach and
 * onCreateView must run before displayModel, and selectedYear and selectedMake must be set.
 */
package com.gallebex.mpfp.hp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.common.SegmentItem;
import com.gallebex.mpfp.common.SegmentObject;
import com.gallebex.mpfp.data.ModelNavigation;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.datacache.Mapper;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class ModelFragment extends Fragment {
	
	private View parentView;
	private HardPartTab listener;
	private ExpandableListView mainDisplay;
	private ExpandableListAdapter adapter;
	private Context mContext;
	
	/**
	 * Group headers; entry i matches entry i of filteredResults and of aModelsList, because
	 * reloadData builds all three in the same order.
	 */
	private ArrayList<SegmentObject> groupsData = new ArrayList<SegmentObject>();
	/**
	 * Children of each group, indexed by group position and then child position; the adapter reads
	 * sizes and items from here.
	 */
	private ArrayList<ArrayList<SegmentObject>> filteredResults = new ArrayList<ArrayList<SegmentObject>>();
	static List<SegmentItem> filteredVRResults = new ArrayList<SegmentItem>();
	private DbWrapper dbWrapper = new DbWrapper();
	/**
	 * Set by displayModel from the incremental cache; ShowModel asks the server only while it is
	 * still null.
	 */
	private NavigationResponse data = null;
	
	// cancel support
	private AsyncTask showModel;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mContext = activity.getApplicationContext();
		listener = (HardPartTab) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		parentView = inflater.inflate(R.layout.model, container, false);
		mainDisplay = (ExpandableListView) parentView.findViewById(R.id.model_el_ListView);
		mainDisplay.setOnChildClickListener(onChildClick);
		
		adapter = new ExpandableListAdapter(mContext);
		mainDisplay.setAdapter(adapter);
		
		return parentView;
	}
	
	private ExpandableListView.OnChildClickListener onChildClick = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
	
			// set screen as selection from previous screen
			TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
			TabGlobals.hpCurrentSelectionIndex = 2;
			
            // groupPosition is used for both filteredResults and aModelsList, which holds only
            // while they were built from the same list.
            SegmentObject segment = filteredResults.get(groupPosition).get(childPosition);
			SegmentItem sItem = MPFPGlobals.aModelsList.get(groupPosition);
			
			if (sItem != null) {
			
				List<NavigationItem> list = sItem.getSegmentList();
				
				if (list != null) {
				
					for(NavigationItem item : list) {
						// The child is matched to its source item by navigation id; if no id
						// matches, nothing is selected and no screen changes.
						if (item.getNavigationId() == segment.getId()) {
							MPFPGlobals.selectedModel = item;
							
							MPFPGlobals.indexLevelServerItemId = MPFPGlobals.aModelsList.get(groupPosition).getIndexLevelServerItemId();
							// selectedMake's server item id is replaced by the group's index-level
							// id, so later screens reading it get this group's id.
							MPFPGlobals.selectedMake.setServerItemId(MPFPGlobals.indexLevelServerItemId);
							
							// refresh the screen
							refresh();
							
							// invoke the parent activity to show the next screen
							
							if (listener != null)
							{
								listener.show(3);
							}
							
							break;
						}
					}
				}
			}
			
			// Returning false reports the click as not handled.
			return false;
		}
	};
	
	/**
	 * The full cache is looked up by year and make values, while the incremental cache uses their
	 * server item ids.
	 */
	public void displayModel() {
		// clear the list
		clearList(true);
		
		// check db
	    List<SegmentItem> items = dbWrapper.getFullMakeCache(MPFPGlobals.selectedYear.getValue(), MPFPGlobals.selectedMake.getValue(), mContext);
		if (items == null || items.size() == 0)
		{
			data = dbWrapper.getIncMakeCache(MPFPGlobals.selectedYear.getServerItemId(), MPFPGlobals.selectedMake.getServerItemId(), mContext);
			if (data == null) 
			{
				// display progress animation
				showModel = new ShowModel().execute();
			}
			else
			{
				// transform to list
				MPFPGlobals.aModelsList = Utils.getSegmentItemsList(data);
				// pass the list to the followup screen
				reloadData();
			}
		}
		else
		{
			MPFPGlobals.aModelsList = items;
			// pass the list to the followup screen
			reloadData();
		}
	}
	
	public void clearList(boolean clearGlobals) {
		if (clearGlobals) {
			listener.modelView.setVisibility(View.GONE);
			
			if (MPFPGlobals.aModelList != null)
			{
				MPFPGlobals.aModelList.clear();
			}
			
			MPFPGlobals.selectedModel = null;
		}

		if (groupsData != null) {
			groupsData.clear();
		}

		if (filteredResults != null) {
			filteredResults.clear();
		}

		refresh();
	}
	
	/**
	 * Each group is collapsed and then expanded so that all groups stay open and their indicators
	 * are redrawn after a data change.
	 */
	private void refresh() {
		adapter.notifyDataSetChanged();
		
		for (int groupPosition = 0; groupPosition < groupsData.size(); groupPosition++) {
			// initially, collapse all the elements and the expand them
			mainDisplay.collapseGroup(groupPosition);
			// Expand all the elements
			mainDisplay.expandGroup(groupPosition);
		}
	}
	
	private void reloadData() {
		
		if (MPFPGlobals.aModelsList == null || MPFPGlobals.aModelsList.size() == 0) {
			return;
		}
		
		// Groups are built only when both lists are empty, so a second call does not duplicate
		// them; clearList resets them first.
		if (groupsData.size() == 0 && filteredResults.size() == 0) {
			// ensure it is not loaded already
			
			for (SegmentItem item : MPFPGlobals.aModelsList) {
				ArrayList<SegmentObject> segments = new ArrayList<SegmentObject>();
				
				if (item.getSegmentList() != null) {
					for (NavigationItem navItem : item.getSegmentList()) {
						// Each model becomes an unselected child carrying its navigation id, which
						// onChildClick later matches.
						segments.add(new SegmentObject(navItem.getNavigationId(), navItem.getValue(), false));
					}
				}
				
				// Every header uses id 0; only its text, the index-level value, is shown.
				groupsData.add(new SegmentObject(0, item.getIndexLevelValue(), false));
				filteredResults.add(segments);
				
				// display the model data
				listener.modelView.setVisibility(View.VISIBLE);
			}
		}
		
		refresh();
	}
	
	public void dialogCancel()
	{
		showModel.cancel(true);
	}
	
	/**
	 * Background fetch of the models; the flow matches ShowMake, with progress dialog 2 and screen
	 * index 2.
	 */
	class ShowModel extends AsyncTask {
		
		private ProgressDialog dialog;
		private AlertDialog errDlg;
		
		@Override
		protected void onPreExecute() {
			listener.showProgressDialog(2);
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {

				if (MPFPGlobals.aModelsList != null) {
					MPFPGlobals.aModelsList.clear();
				}
				
				if (data == null) {
					data = ModelNavigation.getNavigationResponse("11", MPFPGlobals.selectedYear, MPFPGlobals.selectedMake, mContext);
				} 
				
				if (data != null) {
					
					MPFPGlobals.aModelsList = Utils.getSegmentItemsList(data);
					
					if(MPFPGlobals.aModelsList != null && MPFPGlobals.aModelsList.size() > 0) {
						// Only non-empty results are cached, under both the year and make values
						// and their server ids.
						dbWrapper.cacheMakeResult(MPFPGlobals.selectedYear.getValue(), 
								  MPFPGlobals.selectedYear.getServerItemId(), 
								  MPFPGlobals.selectedMake.getValue(), 
								  MPFPGlobals.selectedMake.getServerItemId(), 
								  Mapper.getString(data), mContext);
					}
				}

				// No items and no message yields zero_results, so onPostExecute takes the error
				// path.
				if ((MPFPGlobals.aModelsList == null || MPFPGlobals.aModelsList.size() == 0) && !Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					Resources res = getResources();
					String errMsg = res.getString(R.string.zero_results);
					MPFPGlobals.lastErrMsg = errMsg;
				}

			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB", "Exception in PartSegment " + e.getMessage() + "," + e.toString() + "," + e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
				{
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Any non-empty message means failure; "Force Upgrade" triggers Utils.doForceUpgrade,
			// and anything else an alert that clears the message.
			if (MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0)
			{
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade"))
				{
					listener.dismissProgressDialog();
					
					Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title), 
							getActivity().getString(R.string.version_confirmation),
							getActivity().getString(R.string.ok_btn),
							getString(R.string.could_not_open_market));
				}
				else
				{
					errDlg = new AlertDialog.Builder(getActivity()).create();
					errDlg.setTitle(R.string.alert_dialog_title);
					errDlg.setCancelable(false);
					
					Resources res = getResources();
					String errMsg = MPFPGlobals.lastErrMsg;
					MPFPGlobals.lastErrMsg = "";
					String okMsg = res.getString(R.string.ok_btn);
		
					errDlg.setMessage(errMsg);
					errDlg.setButton(okMsg, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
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
				// pass the list to the followup screen
				reloadData();
				// set screen as selection from previous screen
				TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
				TabGlobals.hpCurrentSelectionIndex = 2;
				listener.dismissProgressDialog();
			}
			
			super.onPostExecute(result);
		}
	}

	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;

		public ExpandableListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return filteredResults.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids pack position as group*1024+child, so group 2 child 5 gives 2053; ids are
			// distinct while a group has fewer than 1024 children.
			return groupPosition * 1024 + childPosition;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView != null) {
				v = convertView;
			} else {
				v = inflater.inflate(R.layout.commonlist_childview, parent, false);
			}

			SegmentObject item = (SegmentObject) getChild(groupPosition,
					childPosition);
			TextView temp = (TextView) v.findViewById(R.id.cl_Label);
			if (temp != null)
				temp.setText(item.getItem());
			
			// A child is highlighted when its id equals selectedModel's navigation id, and a
			// recycled row is always reset to one colour.
			if (MPFPGlobals.selectedModel != null &&
				MPFPGlobals.selectedModel.getNavigationId() == item.getId()) {

				// set background color for selected item
				v.setBackgroundResource(R.color.back_color_1);
			} else {
				v.setBackgroundResource(R.color.back_color_0);
			}
			

			return v;
		}

		public int getChildrenCount(int groupPosition) {
			return filteredResults.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groupsData.get(groupPosition);
		}

		public int getGroupCount() {
			return groupsData.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition * 1024;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView != null) {
				v = convertView;
			} else {
				v = inflater.inflate(R.layout.common_groupview, parent, false);
			}

			SegmentObject item = (SegmentObject) getGroup(groupPosition);

			ImageView ivGroupIndicator = (ImageView) v.findViewById(R.id.common_el_Group_Indicator);
			// The indicator image follows the list view's current expansion state of this group.
			if (mainDisplay.isGroupExpanded(groupPosition) == true) 
			{
				ivGroupIndicator.setImageResource(R.drawable.expander_ic_maximized);
			} 
			else 
			{
				ivGroupIndicator.setImageResource(R.drawable.expander_ic_minimized);
			}

			TextView tv = (TextView) v.findViewById(R.id.common_el_Group_TextView);
			// The title combines the group name, its child count and the singular or plural word,
			// all passed to MPFPGlobals.getGroupTitle.
			String grTitle = MPFPGlobals.getGroupTitle(item.getItem(), getChildrenCount(groupPosition), getString(R.string.item), getString(R.string.items));
			tv.setText(grTitle);
			return v;
		}

		/**
		 * Ids depend only on position, and clearList and reloadData rebuild the whole list
		 * together.
		 */
		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}
	}

}
