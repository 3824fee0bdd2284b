/*
 * Fetches a list of groups and their items in the background, shows them as a two-level checklist,
 * and writes the items the user ticked into shared MPFPGlobals lists before asking the host
 * activity to switch views. displayGroup clears all state and starts ShowGroup, which fills
 * MPFPGlobals.bGroupList off the main thread. Its onPostExecute either shows an error or calls
 * reloadData, which builds groupsData (one header per group) and filteredResults (the child items
 * per group) in the same index order as bGroupList. The adapter, the click listeners and the
 * select-all logic read and flip the state flags on those parallel lists. getSelectedList relies
 * on that same index order to map ticked items back to bGroupList entries.
 */
package com.gallebex.mpfp.sat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.gallebex.mpfp.data.SATGroupNavigation;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.restmodel.IndexSelection;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class SATGroupFragment extends Fragment {
	/**
	 * Host activity, cast in onAttach, so it must implement SuppliesTab or the cast throws. It
	 * receives show(n) navigation requests and the progress dialog calls.
	 */
	private SuppliesTab listener ;
	private Button goNextButton;
	private Button goPartButton;
	private Button selectAllButton;
	private ExpandableListView mainDisplay;
	private ExpandableListAdapter adapter;
	ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * One header object per group. Its state flag is not stored independently:
	 * isGroupInAllSelected recomputes it from the group's children.
	 */
	private ArrayList<SegmentObject> groupsData =new ArrayList<SegmentObject>();
	/**
	 * Child items per group. Index i here matches index i in groupsData and in
	 * MPFPGlobals.bGroupList.
	 */
	private ArrayList<ArrayList<SegmentObject>>filteredResults = new ArrayList<ArrayList<SegmentObject>>();
	private ArrayList<ArrayList<SegmentObject>>masterData = new ArrayList<ArrayList<SegmentObject>>();
	private Context mContext;
	private View parentView;
	/**
	 * Set by dialogCancel; while true, ShowGroup.onPostExecute does nothing.
	 */
	private boolean isPDlgCancel;
	/**
	 * Handle to the running ShowGroup so dialogCancel can cancel it.
	 */
	private AsyncTask showGroup;


	/*
	 * Select All button Listener.
	 */
	private View.OnClickListener selectAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// If every non-empty group is fully ticked, the button clears all ticks; otherwise it
			// ticks everything.
			if (isAllSelected())
				unselectAll();
			else
				selectAll();
		}
	};
	private View.OnClickListener goNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (MPFPGlobals.aSAT_PartSearchList != null)
			{
				MPFPGlobals.aSAT_PartSearchList.clear();
			}
			// Clearing the old list here also empties it for any other holder of that reference,
			// before a new list replaces it two lines below.
			if(MPFPGlobals.selectedSATGroups==null){
				MPFPGlobals.selectedSATGroups = new ArrayList<NavigationItem>();
			}else{
				MPFPGlobals.selectedSATGroups.clear();
			}
			// Two passes: first a per-group list of the NavigationItems matching ticked children,
			// then a flattened list. For example, with two ticked items in group 0 and one in
			// group 2, three items result and view 3 is requested.
			ArrayList<ArrayList<NavigationItem>> selectedGroupList=getSelectedList(filteredResults);
			MPFPGlobals.selectedSATGroups = getSelectedNavigationItemList(selectedGroupList);
			if(MPFPGlobals.selectedSATGroups.size()>0)
			{
				if(listener!=null){
					listener.show(3);
				}
			}else{
				showError();
			}
		}
	};


	private View.OnClickListener goPartsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if(MPFPGlobals.selectedSATGroups==null){
				MPFPGlobals.selectedSATGroups = new ArrayList<NavigationItem>();
			}else{
				MPFPGlobals.selectedSATGroups.clear();
			}
			ArrayList<ArrayList<NavigationItem>> selectedGroupList=getSelectedList(filteredResults);
			MPFPGlobals.selectedSATGroups = getSelectedNavigationItemList(selectedGroupList);
			// Unlike the next button, this path also empties the selected segments and requests
			// view 4.
			if (MPFPGlobals.selectedSATSegments != null)
			{
				MPFPGlobals.selectedSATSegments.clear();
			}
			if(MPFPGlobals.selectedSATGroups.size()>0)
			{
				if(listener!=null){
					listener.show(4);
				}
			}else{
				showError();
			}
		}
	};
	private ExpandableListView.OnChildClickListener onChildClick=new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView exlistView, View v, int groupPosition, int childPosition,
				long id) {
			SegmentObject item;
			// Flips the tapped child's tick. refresh then redraws, which recomputes the group's
			// header tick. Returning false leaves the list view's default click handling in place.
			item = filteredResults.get(groupPosition).get(childPosition);
			if(item.isState()){
				item.setState(false);
			}else{
				item.setState(true);
			}
			refresh();
			return false;
		}
	};



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context is used for the inflater and drawables. Dialogs use
		// getActivity() instead.
		mContext = activity.getApplicationContext();
		listener = (SuppliesTab)activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the groupmain_layout subview is kept as the root. It stays hidden until reloadData
		// has data to show.
		parentView = inflater.inflate(R.layout.group, container, false).findViewById(R.id.groupmain_layout);
		parentView.setVisibility(View.INVISIBLE);
		mainDisplay = (ExpandableListView) parentView.findViewById(R.id.group_explist);
		goNextButton= (Button) parentView.findViewById(R.id.group_gonext);
		goNextButton.setOnClickListener(goNextListener);
		goPartButton= (Button) parentView.findViewById(R.id.group_goparts);
		goPartButton.setOnClickListener(goPartsListener);
		selectAllButton = (Button) parentView.findViewById(R.id.group_selectall);
		selectAllButton.setOnClickListener(selectAllListener);
		mainDisplay.setOnChildClickListener(onChildClick);
		adapter = new ExpandableListAdapter(mContext);
		mainDisplay.setAdapter(adapter);
		return parentView;
	}
	public void displayGroup(){
		// Emptying the local lists first is what lets reloadData rebuild them, because it only
		// fills lists that are empty.
		clearList(true);
		parentView.setVisibility(View.INVISIBLE);
		showGroup = new ShowGroup().execute();
	}	
	class ShowGroup extends AsyncTask{

		private ProgressDialog dialog;
		private AlertDialog errDlg;

		@Override
		protected void onPreExecute() {
			// Cleared so that only errors from this run count; onPostExecute treats any non-empty
			// message as failure.
			MPFPGlobals.lastErrMsg="";
			isPDlgCancel = false;
			listener.showProgressDialog(2);

		}

		@Override
		protected Object doInBackground(Object... params) {
			List<IndexSelection> indexSelection;

			try {
				if (MPFPGlobals.bGroupList != null)
				{
					MPFPGlobals.bGroupList.clear();
				}
				// Each returned IndexSelection that has navigation items becomes one SegmentItem.
				// Selections without items are skipped, so group indexes count only the groups
				// that have items.
				NavigationResponse data = SATGroupNavigation.getNavigationResponse("50", MPFPGlobals.selectedBrand, MPFPGlobals.selectedSATCategory, mContext);
				indexSelection = null;
				if (data != null && data.getIndexSelections()!=null)
				{
					indexSelection = data.getIndexSelections().getIndexSelection();
				}
				List<SegmentItem>groupList = new ArrayList<SegmentItem>();
				List<NavigationItem> SegmentList = null;
				if (indexSelection != null)
				{
					for (IndexSelection item : indexSelection)
					{
						List<NavigationItem> segments = new ArrayList<NavigationItem>();
						if(item.getNavigationItems()!=null){
							segments.addAll(item.getNavigationItems().getNavigationItem());
							SegmentList = Utils.cleanEncodedData(segments);
							SegmentItem segmentItem=new SegmentItem(item.getIndexLevelSelectionId(), item.getIndexLevelServerItemId(), item.getIndexLevelValue(), SegmentList);
							groupList.add(segmentItem);
						}
					}
				}

				MPFPGlobals.bGroupList  = groupList;
				// An empty result with no error is turned into the zero_results message, so the
				// user sees a dialog instead of an empty list.
				if ((MPFPGlobals.bGroupList == null || MPFPGlobals.bGroupList.size() == 0) && !Utils.isValidString(MPFPGlobals.lastErrMsg))
				{
					String noRecords = SATGroupFragment.this.getResources().getString(R.string.zero_results);
					MPFPGlobals.lastErrMsg = noRecords;
				}

			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB", "Exception in SATGroup "+e.getMessage()+","+e.toString()+","+e.getLocalizedMessage());
				// Any exception becomes the error message shown to the user.
				MPFPGlobals.lastErrMsg=e.toString();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			// After a user cancel nothing is shown; dialogCancel has already dismissed the
			// progress dialog.
			if (!isPDlgCancel)
			{

				if (MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0)
				{
					// This exact message, ignoring case, routes to Utils.doForceUpgrade instead of
					// an error dialog.
					if(MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade"))
					{
						listener.dismissProgressDialog();
						Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title) , getActivity().getString(R.string.version_confirmation),getActivity().getString(R.string.ok_btn) ,
								getString(R.string.could_not_open_market));
					}
					else
					{
						errDlg = new AlertDialog.Builder(getActivity()).create();
						errDlg.setTitle(R.string.alert_dialog_title);
						errDlg.setCancelable(false);
						// The message is copied and then cleared so the next run starts with no
						// error.
						String errMsg = MPFPGlobals.lastErrMsg;
						MPFPGlobals.lastErrMsg = "";
						errDlg.setMessage(errMsg);
						errDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener()

						{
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
					// Lists are built and shown before the progress dialog is dismissed.
					reloadData();
					listener.dismissProgressDialog();
				}
				super.onPostExecute(result);
			}
		}
	}

	private void showError(){
		// Shown when a button is pressed with no item ticked.
		AlertDialog errorDlg = new AlertDialog.Builder(getActivity()).create();
		errorDlg.setTitle(R.string.alert_dialog_title);
		errorDlg.setCancelable(false);
		errorDlg.setMessage(getString(R.string.select_options));
		errorDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		errorDlg.setIcon(R.drawable.failure);
		errorDlg.show();
	}	
	/*
	 * Mark the group as selected when all of its list items are selected
	 */
	private void isGroupInAllSelected(int groupPosition) {

		// A group counts as fully ticked only when it has at least one child and every child is
		// ticked. For example, children ticked {true, false} gives false, and an empty group
		// always gives false.
		boolean groupState=false;
		if(filteredResults.get(groupPosition).size()>0){
			groupState=true;
			for(SegmentObject item:filteredResults.get(groupPosition)){
				if(!item.isState()){
					groupState=false;
					break;
				}
			}
		}
		groupsData.get(groupPosition).setState(groupState);
	}


	/**
	 * Reads the fragment's lists directly. Every change to them is followed by refresh, which
	 * calls notifyDataSetChanged.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;
		public ExpandableListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		public Object getChild(int groupPosition, int childPosition) 
		{
			return  filteredResults.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) 
		{
			// For example, group 2, child 5 gives 2 * 1024 + 5 = 2053. Ids stay distinct as long
			// as each group has fewer than 1024 children.
			return groupPosition * 1024 + childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) 
		{
			View v;
			// Recycled rows are reused; the label and checkbox are then rewritten for the new
			// item.
			if(convertView!=null){
				v=convertView;
			}else{
				v = inflater.inflate(R.layout.multiple_selections_expandablelist_childview, parent,false);

			}
			SegmentObject item = (SegmentObject) getChild(groupPosition,childPosition);
			TextView segment = (TextView)v.findViewById(R.id.ms_el_chlidLabel);
			if(segment!=null){
				segment.setText(item.getItem());
			}
			CheckBox  cb =(CheckBox)v.findViewById(R.id.ms_el_chlidCheckBox);
			cb.setChecked(item.isState());

			return v;
		}

		public int getChildrenCount(int groupPosition) 
		{
			return filteredResults.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) 
		{
			return  groupsData.get(groupPosition);
		}

		public int getGroupCount()
		{
			return groupsData.size();
		}

		public long getGroupId(int groupPosition) 
		{
			return groupPosition * 1024;
		}

		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
		{
			View v;
			if(convertView!=null){
				v=convertView;
			}else{
				v = inflater.inflate(R.layout.multiple_selections_expandablelist_groupview, parent,false);
			}
			SegmentObject item = (SegmentObject) getGroup(groupPosition);
			ImageView groupIndicator = (ImageView)v.findViewById(R.id.ms_el_groupIndicator);

			// The arrow image follows the list view's actual expanded state, not any stored flag.
			if(mainDisplay.isGroupExpanded(groupPosition)){
				groupIndicator.setImageResource(R.drawable.expander_ic_maximized);
			}else{
				groupIndicator.setImageResource(R.drawable.expander_ic_minimized);
			}
			//Make the group selected if all items in the group is selected
			isGroupInAllSelected(groupPosition);

			TextView group_TextView = (TextView) v.findViewById(R.id.ms_el_GroupLabel);
			// The title combines the group name and its child count, choosing between the singular
			// and plural item strings.
			group_TextView.setText(MPFPGlobals.getGroupTitle(item.getItem(), getChildrenCount(groupPosition),getString(R.string.item), getString(R.string.items)));

			RelativeLayout checkBoxLayout=(RelativeLayout)v.findViewById(R.id.ms_el_groupCheckBoxLayout);
			CheckBox  cb =(CheckBox)v.findViewById(R.id.ms_el_groupCheckBox);
			EditText ed =(EditText)v.findViewById(R.id.ms_el_groupPos);
			// The position is written into the row's EditText, and the click listener below reads
			// it back from there.
			ed.setText(groupPosition+"");
			cb.setChecked(item.isState());

			checkBoxLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText ed =(EditText)v.findViewById(R.id.ms_el_groupPos);
					// The position is read from the EditText found under the clicked layout and
					// used to index groupsData.
					int groupPosition=Integer.parseInt(ed.getText().toString());
					SegmentObject item;
					item = groupsData.get(groupPosition);

					// Flipping the header copies the new state to every child. For an empty group,
					// the header flips to true, but the next redraw resets it to false through
					// isGroupInAllSelected.
					if(item.isState()){
						item.setState(false);
					}else{
						item.setState(true);
					}

					for(SegmentObject segment:filteredResults.get(groupPosition)){
						segment.setState(item.isState());
					}
					refresh();

				}
			});
			return v;
		}

		public boolean hasStableIds()
		{
			// Ids are derived from positions only, as getChildId and getGroupId show.
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}
	}

	/**
	 * Redraws the list, then styles the select-all button. When everything is ticked it shows the
	 * unselect icon with green text, otherwise the select icon with gray text.
	 */
	private void refresh(){
		adapter.notifyDataSetChanged();
		if(selectAllButton!=null){
			if(isAllSelected()){
				Drawable img=MPFPGlobals.getUnselectAllImg(mContext);
				selectAllButton.setCompoundDrawables(img, null, null, null);
				selectAllButton.setTextColor(Color.parseColor("#026702"));
			}else{
				Drawable img=MPFPGlobals.getSelectAllImg(mContext);
				selectAllButton.setCompoundDrawables(img, null, null, null);
				selectAllButton.setTextColor(Color.parseColor("#383838"));
			}
		}
	}

	/**
	 * Walks groupsData only as a counter to index filteredResults in step. Header ticks are
	 * updated later, when isGroupInAllSelected next runs.
	 */
	private void selectAll(){
		int groupPosition=0;
		for(SegmentObject object:groupsData){
			for(SegmentObject item:filteredResults.get(groupPosition)){
				item.setState(true);
			}		
			groupPosition++;
		}
		refresh();
	}

	private void unselectAll(){
		int groupPosition=0;
		for(SegmentObject object:groupsData){
			for(SegmentObject item:filteredResults.get(groupPosition)){
				item.setState(false);
			}		
			groupPosition++;
		}
		refresh();
	}

	/**
	 * Skips empty groups, and recomputes the header tick of each non-empty group it visits up to
	 * the first incomplete one. With no groups, or only empty ones, it returns true, so an emptied
	 * list shows the unselect styling.
	 */
	private boolean isAllSelected(){
		boolean groupState=true;
		int index=0;
		for(SegmentObject group:groupsData){
			if(filteredResults.get(index).size()>0){
				isGroupInAllSelected(index);
				if(group.isState()==false){
					groupState=false;
					break;
				}
			}
			index++;
		}
		return groupState;
	}

	private ArrayList<ArrayList<SegmentObject>> CloneList(ArrayList<ArrayList<SegmentObject>> filteredResults){
		ArrayList<ArrayList<SegmentObject>> cloneList= new ArrayList<ArrayList<SegmentObject>>();
		for(ArrayList<SegmentObject> list:filteredResults){
			ArrayList<SegmentObject> clone=new ArrayList<SegmentObject>(list.size());
			for(SegmentObject item:list){
				if(item!=null){
					try {
						clone.add((SegmentObject)item.clone());
					} catch (CloneNotSupportedException e) {

					}
				}
			}
			cloneList.add(clone);
		}
		return cloneList;
	}
	/**
	 * For each group index, every ticked child is matched by navigation id against bGroupList's
	 * entry at the same index. Every matching NavigationItem is added, so one child can yield
	 * several items. The result has one inner list per group, and empty groups give empty lists.
	 */
	private ArrayList<ArrayList<NavigationItem>> getSelectedList(ArrayList<ArrayList<SegmentObject>> filteredResults)
	{
		ArrayList<ArrayList<NavigationItem>> selectedList=new ArrayList<ArrayList<NavigationItem>>();
		int index=0;
		for(ArrayList<SegmentObject> list:filteredResults)
		{
			ArrayList<NavigationItem> selectedNavigationItemList= new ArrayList<NavigationItem>();
			for(SegmentObject item:list)
			{
				if(item!=null)
				{
					if(item.isState())
					{
						SegmentItem sItem = MPFPGlobals.bGroupList.get(index);
						if(sItem.getSegmentList()!=null)
						{
							for(NavigationItem navItem:sItem.getSegmentList())
							{
								if(navItem.getNavigationId()==item.getId())
								{
									selectedNavigationItemList.add(navItem);
								}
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
	 * Flattens the per-group lists in group order and drops null entries.
	 */
	private ArrayList<NavigationItem> getSelectedNavigationItemList(ArrayList<ArrayList<NavigationItem>> filteredResults)
	{

		ArrayList<NavigationItem> selectedLists=new ArrayList<NavigationItem>();
		if(filteredResults.size()>0)
		{
			for(ArrayList<NavigationItem> list:filteredResults)
			{
				for(NavigationItem navItem:list)
				{
					if(navItem!=null)
					{
						selectedLists.add(navItem);
					}
				}
			}
		}
		return selectedLists;
	}

	public void clearList(boolean clearGlobals){
		// With true, it also hides the host's group view, empties bGroupList and nulls
		// selectedSATGroups. The local lists are emptied in either case.
		if(clearGlobals){
			listener.sat_groupView.setVisibility(View.GONE);
			if (MPFPGlobals.bGroupList != null)
			{
				MPFPGlobals.bGroupList.clear();
			}
			MPFPGlobals.selectedSATGroups = null;
			parentView.setVisibility(View.INVISIBLE);
		}
		if(groupsData!=null){
			groupsData.clear();
		}
		if (filteredResults!=null)
		{
			filteredResults.clear();			
		}
		refresh();

	}

	private void reloadData(){
		if (MPFPGlobals.bGroupList != null && MPFPGlobals.bGroupList.size() != 0)
		{
			// Builds the lists only when both are empty, so a repeated call does not add the
			// groups twice. Every header gets id 0, and every item starts unticked.
			if (groupsData.size() == 0 && filteredResults.size() == 0)
			{		
				for (SegmentItem item : MPFPGlobals.bGroupList)
				{
					ArrayList<SegmentObject> segments = new ArrayList<SegmentObject>();
					if (item.getSegmentList() != null)
					{
						for (NavigationItem navItem : item.getSegmentList())
						{
							segments.add(new SegmentObject(navItem.getNavigationId(), navItem.getValue(), false));
						}
					}
					groupsData.add(new SegmentObject(0,item.getIndexLevelValue(),false));
					filteredResults.add(segments);			

				}
			}		
			refresh();
			parentView.setVisibility(View.VISIBLE);
			listener.sat_groupView.setVisibility(View.VISIBLE);
			// All groups are expanded once the data is shown.
			for(int groupPosition=0;groupPosition<groupsData.size();groupPosition++){
				mainDisplay.expandGroup(groupPosition);
			}
		}
	}
	public void dialogCancel(){
		// The flag is set before cancelling so that onPostExecute, if it still runs, does nothing.
		// cancel(true) may also interrupt the background thread.
		isPDlgCancel = true;
		if ((showGroup!=null) && !showGroup.isCancelled())
		{
			showGroup.cancel(true);
		}
		listener.dismissProgressDialog();
	}
}
