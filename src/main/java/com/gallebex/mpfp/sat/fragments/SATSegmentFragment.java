/*
 * Shows segment choices as a two-level checklist and turns the user's picks into the segment
 * selection used by the next step. displaySegment clears the old state and starts ShowSegment.
 * That task fills MPFPGlobals.bSegmentList in the background, then either shows an error or calls
 * reloadData to build the groups and their children. groupsData and filteredResults are parallel
 * lists indexed by group position, and the adapter, the click handlers and the select-all logic
 * all read them. When the user moves on, the checked children are matched back to the
 * NavigationItem objects in bSegmentList by group position and navigation id, and stored in
 * MPFPGlobals.selectedSATSegments.
 */
package com.gallebex.mpfp.sat.fragments;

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
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.common.SegmentItem;
import com.gallebex.mpfp.common.SegmentObject;
import com.gallebex.mpfp.data.SATSegmentNavigation;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.restmodel.IndexSelection;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SATSegmentFragment extends Fragment {

	private Context mContext;
	private View parentView;
	/**
	 * Built once in onCreateView and reads groupsData and filteredResults directly, so any change
	 * to those lists must be followed by refresh to redraw.
	 */
	private ExpandableListAdapter adapter;
	private ExpandableListView mainDisplay;
	private Button goNext, selectAll, goParts;
	
	ArrayList <String> selectedList = new ArrayList<String>();

	private ArrayList<SegmentObject> groupsData = new ArrayList<SegmentObject>();
	/**
	 * Child rows per group, where index g holds the children of groupsData index g; reloadData
	 * builds both lists in the same loop so their sizes match.
	 */
	private ArrayList<ArrayList<SegmentObject>> filteredResults = new ArrayList<ArrayList<SegmentObject>>();

	/**
	 * Per-item deep copy of filteredResults, taken when the lists are first built.
	 */
	private ArrayList<ArrayList<SegmentObject>> masterData = new ArrayList<ArrayList<SegmentObject>>();

	/**
	 * Kept so dialogCancel can cancel the running load.
	 */
	private AsyncTask showSegment;
	
	private SuppliesTab listener;
	
    @Override
    public void onAttach(Activity activity)  {
        super.onAttach(activity);
        // The application context outlives the activity, so the adapter and drawables do not hold
        // the activity.
        mContext = activity.getApplicationContext();
        // The host activity must be a SuppliesTab, otherwise this cast throws ClassCastException.
        listener = (SuppliesTab)activity;
    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mLayoutView = inflater.inflate(R.layout.group, container, false);

		// Returns this inner view rather than the inflated root, and keeps it hidden until
		// reloadData has data to show.
		parentView = mLayoutView.findViewById(R.id.groupmain_layout);
		parentView.setVisibility(View.INVISIBLE);
		
		mainDisplay = (ExpandableListView) parentView.findViewById(R.id.group_explist);
		goNext = (Button) parentView.findViewById(R.id.group_gonext);
		goNext.setOnClickListener(goNextListener);

		goParts = (Button) parentView.findViewById(R.id.group_goparts);
		goParts.setVisibility(View.GONE);

		selectAll = (Button) parentView.findViewById(R.id.group_selectall);
		selectAll.setOnClickListener(selectAllListener);


		mainDisplay.setOnChildClickListener(onChildClick);

		adapter = new ExpandableListAdapter(mContext);
		this.mainDisplay.setAdapter(adapter);

		return parentView;
	}// EOF onCreateView
    
	private View.OnClickListener selectAllListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Toggles: if every non-empty group is fully checked, a press clears everything,
			// otherwise it checks everything.
			if (isAllSelected()) {
				unselectAll();
			} else {
				selectAll();
			}
		}
	};
	
	private View.OnClickListener goNextListener = new View.OnClickListener() {
		public void onClick(View view) {

			if(MPFPGlobals.selectedSATSegments == null){
				MPFPGlobals.selectedSATSegments = new ArrayList<NavigationItem>();
			}else{
				MPFPGlobals.selectedSATSegments.clear();
			}
			
			// Index g of the result holds the checked NavigationItems of group g, looked up in
			// bSegmentList at the same index.
			ArrayList<ArrayList<NavigationItem>> selectedNavList = getSelectedList(filteredResults);
			MPFPGlobals.selectedSATSegments = getSelectedNavigationItemList(selectedNavList);
			if(MPFPGlobals.selectedSATSegments.size() == 0){
				MPFPGlobals.selectedSATSegments.clear();
			}
				
			// A selection is only required when the first group has children; with at least one
			// pick, or when the first group is empty, the activity is asked to show screen 4.
			if(filteredResults != null && filteredResults.get(0) != null && filteredResults.get(0).size() != 0 ){
				if(MPFPGlobals.selectedSATSegments.size() > 0){
					if(listener != null){
						listener.show(4);
					}
				}else{
					showError();
				}
			}else{
				if(listener != null){
					listener.show(4);
				}
			}
		}
	};// EOF goNextListener

    private ExpandableListView.OnChildClickListener onChildClick = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			SegmentObject segment = (SegmentObject) filteredResults.get(groupPosition).get(childPosition);
			// Flips the child's check state; refresh then redraws, and getGroupView recomputes the
			// group's own state from its children.
			if (segment.isState()) {
				segment.setState(false);
			} else {
				segment.setState(true);
			}
			refresh();
			// Returning false lets the list view carry on with its default click handling.
			return false;
		}
	};


	// Marks the group as selected only when all of its children are selected
	private void isGroupInAllSelected(int gPosition){
		// Ends true only if the loop passes every child without meeting an unchecked one; for
		// children [on, off, on] the second child sets false and breaks, and an empty group is
		// false.
		boolean groupState = false;
		if(filteredResults.get(gPosition).size()>0){
		Iterator<SegmentObject> it = filteredResults.get(gPosition).iterator();
		while(it.hasNext()){
			
                  SegmentObject obj = (it.next());
                  if(obj.isState()){
                	  groupState = true;
                  }else{
                	  groupState = false;
                	  break;
                  }
			}
		}else{
			groupState = false;
		}
		
		// Writes the result into the group object, so drawing a group also updates its checkbox
		// state.
		groupsData.get(gPosition).setState(groupState);
      	
	}
	
	private void refresh() {

		adapter.notifyDataSetChanged();
		
		if(selectAll != null){
			// isAllSelected also refreshes each group's state as a side effect; with no groups it
			// returns true, so an empty list shows the unselect icon.
			if (isAllSelected()) {
				Drawable img = MPFPGlobals.getUnselectAllImg(mContext);
				selectAll.setCompoundDrawables(img , null, null, null );
				selectAll.setTextColor(Color.parseColor("#026702"));
			} else {
				Drawable img = MPFPGlobals.getSelectAllImg(mContext);
				selectAll.setCompoundDrawables(img, null, null, null );
				selectAll.setTextColor(Color.parseColor("#383838"));
			}
		}
	}
	
	/**
	 * Checks every child but leaves group states to be recomputed when the groups are redrawn.
	 */
	private void selectAll() {

		int count = 0;
		for (SegmentObject group : groupsData) {
			// Walks groupsData only as a counter, relying on filteredResults having one list per
			// group.
			Iterator<SegmentObject> it = filteredResults.get(count).iterator();
			while(it.hasNext()){
				SegmentObject p = (it.next());
				p.setState(true);
			}
			count++;
		}
		refresh();
	}



	/**
	 * Mirror of selectAll that clears every child.
	 */
	private void unselectAll() {

		int count = 0;
		for (SegmentObject group : groupsData) {
			Iterator<SegmentObject> it = filteredResults.get(count).iterator();
			while(it.hasNext()){
				SegmentObject p = (it.next());
				p.setState(false);
			}
			count++;
		}
		refresh();
	}



	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		private Context context;

		public ExpandableListAdapter(Context context) {

			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return ((ArrayList<SegmentObject>)filteredResults.get(groupPosition)).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Packs the group and child into one id, for example group 2 and child 5 give 2 * 1024
			// + 5 = 2053; these stay distinct only while a group has fewer than 1024 children.
			int count = groupPosition * 1024 + childPosition;
			return count;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			View v = null;
			// Reuses a recycled row when the list offers one and inflates a new one only
			// otherwise.
			if (convertView != null) {
				v = convertView;
			}
			else {
				v = inflater.inflate(R.layout.multiple_selections_expandablelist_childview, parent, false);
			}
			SegmentObject item = (SegmentObject) getChild(groupPosition, childPosition);
			TextView segment = (TextView) v.findViewById(R.id.ms_el_chlidLabel);

			if (segment != null) {
				segment.setText(item.getItem());
			}

			CheckBox cb = (CheckBox) v.findViewById(R.id.ms_el_chlidCheckBox);
			// Set on every bind, because a recycled row still carries the checkbox state of its
			// previous child.
			cb.setChecked(item.isState());
			return v;
		}

		public int getChildrenCount(int groupPosition) {

			return ((ArrayList<SegmentObject>)filteredResults.get(groupPosition)).size();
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

		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			View v = null;
			if (convertView != null) {
				v = convertView;
			}
			else {
				v = inflater.inflate(R.layout.multiple_selections_expandablelist_groupview, parent, false);
			}

			SegmentObject item = (SegmentObject) getGroup(groupPosition);

			ImageView groupIndicator = (ImageView) v.findViewById(R.id.ms_el_groupIndicator);

			// Chooses the expander icon from the list's current expand state each time the row is
			// drawn.
			if (mainDisplay.isGroupExpanded(groupPosition)) {
				groupIndicator.setImageResource(R.drawable.expander_ic_maximized);
			} else {
				groupIndicator.setImageResource(R.drawable.expander_ic_minimized);
			}

			// Recomputes the group's state before its checkbox is bound below, so the box reflects
			// the children.
			isGroupInAllSelected(groupPosition);
			
			TextView group_TextView = (TextView) v.findViewById(R.id.ms_el_GroupLabel);
			// The title combines the group text, its child count and the singular or plural word,
			// all passed to MPFPGlobals.getGroupTitle.
			group_TextView.setText(MPFPGlobals.getGroupTitle(item.getItem(), getChildrenCount(groupPosition), SATSegmentFragment.this.getString(R.string.item) , SATSegmentFragment.this.getString(R.string.items )));
			RelativeLayout checkBoxLayout = (RelativeLayout) v.findViewById(R.id.ms_el_groupCheckBoxLayout);

			
			
			CheckBox cb = (CheckBox) v.findViewById(R.id.ms_el_groupCheckBox);
			// the group position is kept in the view so the click handler can read it back
			EditText ed = (EditText) v.findViewById(R.id.ms_el_groupPos);
			ed.setText(groupPosition+"");

			
			cb.setChecked(item.isState());

			// A new listener is attached on every bind, replacing the one from the row's earlier
			// use.
			checkBoxLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					EditText ed = (EditText) v.findViewById(R.id.ms_el_groupPos);
					int groupPosition = Integer.parseInt(ed.getText().toString());
					SegmentObject item = (SegmentObject) groupsData.get(groupPosition);
					if (item.isState()) {
						item.setState(false);
					} else {
						item.setState(true);
					}

					// Copies the group's new state to every child, so one tap checks or clears the
					// whole group.
					Iterator<SegmentObject> it = filteredResults.get(groupPosition).iterator();
					while (it.hasNext()) {
						SegmentObject p = (it.next());
						p.setState(item.isState());
					}
					refresh();

				}
			});

			return v;

		}

		public void onGroupCollapsed(int groupPosition) {


		}


		public void onGroupExpanded(int groupPosition) {



		}

		/**
		 * True because ids come from positions only, via getGroupId and getChildId.
		 */
		public boolean hasStableIds() {

			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}


	}
	// EOF ExpandableListAdapter

	public class ObjectComparator implements Comparator<SegmentObject> {

		public int compare(SegmentObject obj1, SegmentObject obj2) {
			// Orders by the natural ordering of the item text, which sorts both groups and
			// children by their labels.
			return obj1.getItem().compareTo(obj2.getItem());
		}
	}


	/**
	 * Builds new outer and inner lists holding clones; null entries and items whose clone throws
	 * are left out, so an inner list can come out shorter.
	 */
	private  ArrayList<ArrayList<SegmentObject>> CloneList(ArrayList<ArrayList<SegmentObject>> fltr){
		ArrayList<ArrayList<SegmentObject>> clnList = new ArrayList<ArrayList<SegmentObject>>();

		for(ArrayList<SegmentObject> nlst: fltr){
			ArrayList<SegmentObject> tmpLst = new ArrayList<SegmentObject>(nlst.size());
			for(SegmentObject itm : nlst){
				if(itm != null){
					try {
						tmpLst.add(	(SegmentObject)itm.clone());
					} catch (CloneNotSupportedException e) {
						
					}
				}
			}
			clnList.add(tmpLst);
		}

		return clnList;		
	}

	
	/**
	 * Groups with no children are skipped, so they neither block nor count toward full selection;
	 * the first non-empty group that is not fully checked ends the loop with false.
	 */
	private boolean isAllSelected(){
		boolean isAllSelected = true;
		int posi = 0;
		
		for (SegmentObject group : groupsData) {
			if(filteredResults.get(posi).size()>0){
				isGroupInAllSelected(posi);
			
				if(group.isState()){
					isAllSelected = true;
				}else{
					isAllSelected = false;
					break;
				}
			}
			posi++;
		}
		return isAllSelected;
	}
	
	/**
	 * Relies on filteredResults and bSegmentList sharing group order, since a child at group g is
	 * matched only against bSegmentList entry g; one checked child yields every navigation item in
	 * that group with the same id.
	 */
	private ArrayList<ArrayList<NavigationItem>> getSelectedList( ArrayList<ArrayList<SegmentObject>> filteredList){
		ArrayList<ArrayList<NavigationItem>> selectedLists = new ArrayList<ArrayList<NavigationItem>>();
		int gCount = 0;
		for(ArrayList<SegmentObject> nlst: filteredList){
			ArrayList<NavigationItem> selectedNavigationItemList = new ArrayList<NavigationItem>();
			for(SegmentObject itm : nlst){
				if(itm != null){
					if(itm.isState()){
						SegmentItem sItem = MPFPGlobals.bSegmentList.get(gCount);
						if(sItem.getSegmentList() != null ){
							for(NavigationItem navItem : sItem.getSegmentList()){
								if(navItem.getNavigationId() == itm.getId()){
									selectedNavigationItemList.add(navItem);
								}
							}
						}
					}
				}
			}
			selectedLists.add(selectedNavigationItemList);
			gCount++;
		}

		return selectedLists;		
	}

	/**
	 * Flattens its argument, not the field of the same name, into one list, dropping null entries.
	 */
	private ArrayList<NavigationItem> getSelectedNavigationItemList( ArrayList<ArrayList<NavigationItem>> filteredResults){
		
		ArrayList<NavigationItem> selectedLists = new ArrayList<NavigationItem>();
		if(filteredResults.size()>0){
		for(ArrayList<NavigationItem> nlst: filteredResults){
			for(NavigationItem navItem : nlst){
				if(navItem != null){
					selectedLists.add(navItem);
				}
			}
		}
		}
		return selectedLists;		
	}
	
	private void showError(){
		Resources res = getResources();
		String optionsMsg = res.getString(R.string.select_options);
		String okMsg = res.getString(R.string.ok_btn);
		// The dialog cannot be cancelled from outside, so its OK button is the only way to close
		// it.
		AlertDialog errorDlg = new AlertDialog.Builder(getActivity()).create();
		errorDlg.setTitle(R.string.alert_dialog_title);
		errorDlg.setCancelable(false);
		errorDlg.setMessage(optionsMsg);
		// displaying a simple OK button that closes the dialog
		errorDlg.setButton(okMsg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		errorDlg.setIcon(R.drawable.failure);
		errorDlg.show();
	}
	
	class ShowSegment extends AsyncTask {

		private ProgressDialog dialog;
		private AlertDialog errDlg;

		@Override
		protected void onPreExecute() {
			// Cleared first so that onPostExecute reacts only to errors set during this run.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog(3);
		}

		@Override
		protected void onPostExecute(Object segments) {
			if(MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0){
				// A force-upgrade message goes to Utils.doForceUpgrade instead of the plain error
				// dialog.
				if(MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")){
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext , 
							getActivity().getString(R.string.alert_dialog_title),
							getActivity().getString(R.string.version_confirmation),
							getActivity().getString(R.string.ok_btn),
							getString(R.string.could_not_open_market));
				} else{
					errDlg = new AlertDialog.Builder(getActivity()).create();
					errDlg.setTitle(R.string.alert_dialog_title);
					errDlg.setCancelable(false);
					String errMsg = MPFPGlobals.lastErrMsg;
					// Cleared before display so the message is not shown again on a later run.
					MPFPGlobals.lastErrMsg = "";
					errDlg.setMessage(errMsg);
					errDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							errDlg.dismiss();
						}});
					errDlg.setIcon(R.drawable.failure);
					listener.dismissProgressDialog();
					errDlg.show();
				}
			}else{
				// Runs only on success, which is also the only branch that makes the list visible.
				reloadData();
				listener.dismissProgressDialog();
			}	
			super.onPostExecute(segments);
		}
		
		@Override
		protected Object doInBackground(Object... categories) {
			
			try{
				if(MPFPGlobals.bSegmentList != null ){
					// Emptied before the request so an exception later in this block leaves no old
					// segments behind.
					MPFPGlobals.bSegmentList.clear();
				}

				NavigationResponse data = SATSegmentNavigation.getNavigationResponse("50",MPFPGlobals.selectedBrand,MPFPGlobals.selectedSATCategory,MPFPGlobals.selectedSATGroups,mContext);
				List<IndexSelection> indexSelection = null ;			
				if(data!= null && data.getIndexSelections() != null){
					indexSelection = data.getIndexSelections().getIndexSelection();	
				}

				List<SegmentItem> segmentList = new ArrayList<SegmentItem>();
				if(indexSelection != null){
					// Only index selections that have navigation items become groups; each group's
					// items pass through Utils.cleanEncodedData before being stored.
					for(IndexSelection item : indexSelection){

						List<NavigationItem> segments = new ArrayList<NavigationItem>();
						if(item.getNavigationItems() != null ){
							segments.addAll(item.getNavigationItems().getNavigationItem());
							List<NavigationItem> list = Utils.cleanEncodedData(segments);

							SegmentItem segmentItem = new SegmentItem(item.getIndexLevelSelectionId(), item.getIndexLevelServerItemId(), item.getIndexLevelValue(), list);
							segmentList.add(segmentItem);
						}

					}
				}
				
				MPFPGlobals.bSegmentList = segmentList ;

				// An empty result with no error recorded is reported as the zero-results message,
				// so the user sees an error dialog rather than an empty list.
				if(MPFPGlobals.bSegmentList == null || MPFPGlobals.bSegmentList.size() == 0){
					// If no segments were returned
					if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
						// If no error is present
						String noRecords =getResources().getString(R.string.zero_results);

						MPFPGlobals.lastErrMsg = noRecords;
					}
				}
			}catch(Exception e){
				Log.d("MYPLACE4PARTSTAB", "Exception in SATSegment "+e.getMessage() + "," +e.toString()+ "," + e.getLocalizedMessage());
				// Keeps an error message already set during this run and falls back to the
				// exception text only when none exists.
				if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}

			return null;
		}
	}// EOF ShowSegment AsyncTask
	
	public void displaySegment(){
		// Clears the old state and hides the view before loading, so the screen cannot show stale
		// choices while the task runs.
		clearList(true);
		parentView.setVisibility(View.INVISIBLE);
		showSegment = new ShowSegment().execute();
	}
	
	public void clearList( boolean clearLists){
		// Passing true also hides the activity's segment view, empties the shared segment list and
		// drops the previous selection; passing false only empties this fragment's lists.
		if(clearLists){
			listener.sat_segmentView.setVisibility(View.GONE);
			if(MPFPGlobals.bSegmentList != null){
				MPFPGlobals.bSegmentList.clear();
			}
			MPFPGlobals.selectedSATSegments = null;
			parentView.setVisibility(View.INVISIBLE);
		}
		
		if(groupsData != null){
			groupsData.clear();
		}
		if(filteredResults != null){
			filteredResults.clear();
		}
		// Redraws right away so the list and the select-all button match the now empty lists.
		refresh();	
	}
	
	private void reloadData(){
		if(MPFPGlobals.bSegmentList != null && MPFPGlobals.bSegmentList.size() != 0){
			// Builds the lists only when both are empty; otherwise the existing children, with
			// their check states, are just sorted again.
			if(groupsData.size() == 0 && filteredResults.size() == 0  ){

				Collections.sort(MPFPGlobals.bSegmentList, new Comparator<SegmentItem>() {
					public int compare(SegmentItem obj1, SegmentItem obj2) {
						return obj1.getIndexLevelValue().compareTo(obj2.getIndexLevelValue());
					}
				});
				for(SegmentItem item : MPFPGlobals.bSegmentList ){
					ArrayList<SegmentObject> segments = new ArrayList<SegmentObject>();
					if(item.getSegmentList() != null){
						for(NavigationItem navItem : item.getSegmentList()){
							segments.add(new SegmentObject(navItem.getNavigationId() , navItem.getValue() , false));
						}
					}
					// Each group row is a SegmentObject with id 0 whose text is the index level
					// value and whose state starts unchecked.
					groupsData.add(new SegmentObject(0 , item.getIndexLevelValue() , false));
					ObjectComparator comparator = new ObjectComparator();
					Collections.sort(segments, comparator);
					filteredResults.add(segments);
				}

				ObjectComparator comparator = new ObjectComparator();
				// Groups are sorted by the same label already used to sort bSegmentList, which
				// keeps them in step with filteredResults and bSegmentList by index.
				Collections.sort(groupsData, comparator);
				masterData = CloneList( filteredResults);

			}else{
				for( List<SegmentObject> o : filteredResults){
					ObjectComparator	comparator = new ObjectComparator();
					Collections.sort( o,comparator);
				}
			}
			refresh();
			parentView.setVisibility(View.VISIBLE);
			listener.sat_segmentView.setVisibility(View.VISIBLE);
			
			// Expands every group so all children are visible without tapping.
			for(int count=0;count<groupsData.size();count++){
				mainDisplay.expandGroup(count);
			}
		}

	}
	
	public void dialogCancel(){
		// Asks the running load to stop and allows its background thread to be interrupted.
		showSegment.cancel(true);
	}
}// EOF SATSegmentFragment
