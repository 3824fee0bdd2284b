/*
 * Shows the order search results as an expandable list with two groups, held and archived, and
 * records which order the user picks. displayOrders empties the shared lists and starts
 * ShowOrders, which fetches orders into MPFPGlobals.aDodOrdersList on a background thread. On
 * success onPostExecute calls reloadData, which splits that list into the two groups kept in
 * static fields that the inner adapter reads directly. Errors are carried in
 * MPFPGlobals.lastErrMsg and end in a dialog. The host must be OrdersTab, which this fragment
 * calls for the progress dialog, the visibility of its views and the switch to the details pane.
 */
package com.gallebex.mpfp.orders.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.dod.DocumentListItem;
import com.gallebex.mpfp.dod.DodDocumentNavigation;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.gallebex.mpfp.utils.MPFPIds;

import java.util.ArrayList;
import java.util.Collections;

public class OrdersListFragment extends Fragment {
	
	private Context mContext;
	private View parentView;
	/**
	 * Static, so every instance of this fragment and its adapter see the same lists; index i of
	 * filteredResults holds the children of group i of groupsData.
	 */
	private static ArrayList<String> groupsData = new ArrayList<String>();
	private static ArrayList<ArrayList<DocumentListItem>> filteredResults = new ArrayList<ArrayList<DocumentListItem>>();
	private OrdersTab listener;
	private ExpandableListView mainDisplay;
	private ExpandableListAdapter adapter;
	private AsyncTask showOrders;
	
	
	/**
	 * The cast throws ClassCastException unless the host activity is an OrdersTab; the application
	 * context kept here is used to inflate rows and for the fetch.
	 */
	@Override
    public void onAttach(Activity activity) {
         
         super.onAttach(activity);
         mContext = activity.getApplicationContext();
         listener = (OrdersTab) activity;
    }
	
	 // Inflate the View for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.model, container, false);
        mainDisplay = (ExpandableListView)parentView.findViewById(R.id.model_el_ListView);
        mainDisplay.setOnChildClickListener(onChildClick);
        adapter = new ExpandableListAdapter(mContext);
        mainDisplay.setAdapter(adapter);
        return parentView;
    }
    
    /**
     * Resets the global order list and selection before starting a new fetch; the search view
     * appears at once, while the list view stays hidden until reloadData runs.
     */
    public void displayOrders(){
    	clearList(true);
    	showOrders = new ShowOrders().execute();
    	listener.orderSearchView.setVisibility(View.VISIBLE);
    }
    
    
    private ExpandableListView.OnChildClickListener onChildClick = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			MPFPGlobals.isDodOrdersBack = false;
			// The selection is stored globally for the details pane; refresh repaints the rows so
			// getChildView can highlight the chosen id, then the host shows pane 1.
			MPFPGlobals.selectedOrder = filteredResults.get(groupPosition).get(childPosition);
			refresh();
			if(listener != null) listener.show(1);
			return false;
		}
	};
    
    /**
     * With clearGlobals false only the two adapter lists are emptied; with true the host's list
     * view is also hidden and the global order list and selection are reset. The refresh that
     * follows tells the list view the group count is now zero.
     */
    public void clearList(boolean clearGlobals){
		
		if(clearGlobals){
			listener.orders_listView.setVisibility(View.GONE);
			if(MPFPGlobals.aDodOrdersList != null) MPFPGlobals.aDodOrdersList.clear();
			MPFPGlobals.selectedOrder = null;
		}
		if(groupsData != null) groupsData.clear();
		if(filteredResults != null) filteredResults.clear();
		
		refresh();
		
	}
	
	/**
	 * Notifies the list view of new data, then collapses and re-expands each group so all groups
	 * end up open.
	 */
	private void refresh(){
		adapter.notifyDataSetChanged();
		for(int i = 0; i < groupsData.size(); i++){
			mainDisplay.collapseGroup(i);
			mainDisplay.expandGroup(i);
		}

	}
	
	/**
	 * getOrderList appends both group titles again, so groupsData must be empty here; the only
	 * route in is through displayOrders, which clears the lists first.
	 */
	private void reloadData(){
		filteredResults = getOrderList();
		refresh();
		listener.orders_listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called through the host's progress-dialog cancel button and needs displayOrders to have
	 * started a task. cancel(true) may interrupt the fetch thread, and a cancelled AsyncTask skips
	 * onPostExecute, so the list is not reloaded.
	 */
	public void dialogCancel() { 
		showOrders.cancel(true); 
    } 
	
	/**
	 * Builds one child list per group by scanning the whole global order list once per group.
	 * Group 0 keeps items whose order type contains HELD_QUERY and group 1 those containing
	 * ARCHIVED_QUERY, compared in lower case. An item already in the group's list, judged by
	 * equals, is not added twice.
	 */
	private ArrayList<ArrayList<DocumentListItem>> getOrderList(){
		
		groupsData.add(MPFPIds.HELD_ORDERS);
		groupsData.add(MPFPIds.ARCHIVED_ORDERS);

		String orderType = MPFPConstants.HELD_QUERY;
		
		ArrayList<ArrayList<DocumentListItem>> results = new ArrayList<ArrayList<DocumentListItem>>();
		int pos = 0;
		for (String group : groupsData) {
			ArrayList<DocumentListItem> lists = new ArrayList<DocumentListItem>();
			for (DocumentListItem item : MPFPGlobals.aDodOrdersList) {
				// pos counts groups, so the query switches to the archived one on the first item
				// of the second pass and stays switched.
				if(pos == 1) orderType = MPFPConstants.ARCHIVED_QUERY;
				if (item.getOrderType().toLowerCase().contains(orderType.toLowerCase()) && !lists.contains(item))
					lists.add(item);
			}
			results.add(lists);
			pos = pos + 1;
		}
		
		return results;
	}
	
	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;

		public ExpandableListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}


		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return filteredResults.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// For group 1, child 3 this gives 1027; ids stay distinct only while each group has
			// fewer than 1024 children, which hasStableIds depends on.
			return groupPosition * 1024 + childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			
			View v;
			if (convertView != null) {
				v = convertView;
			} else {
				v = inflater.inflate(R.layout.commonlist_childview, parent, false);
			}

			DocumentListItem item = (DocumentListItem) getChild(groupPosition, childPosition);

			TextView itemTv = (TextView) v.findViewById(R.id.cl_Label);
			if (itemTv != null)
				itemTv.setText(item.getId() + "");
			
			// Both colours are set on every call, so a reused row view never keeps the highlight
			// of the row it showed before.
			if (MPFPGlobals.selectedOrder != null && MPFPGlobals.selectedOrder.getId() == item.getId()) {
				v.setBackgroundResource(R.color.back_color_1);
			} else {
				v.setBackgroundResource(R.color.back_color_0);
			}
			
			
			return v;
			
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return filteredResults.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupsData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupsData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition * 1024;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			View v;
			if (convertView != null) {
				v = convertView;
			} else {
				v = inflater.inflate(R.layout.common_groupview, parent, false);
			}

			String item = (String) getGroup(groupPosition);
			ImageView groupIndicator = (ImageView) v
					.findViewById(R.id.common_el_Group_Indicator);
			// The indicator follows the list view's own expansion state for this group.
			if (mainDisplay.isGroupExpanded(groupPosition)) {
				groupIndicator.setImageResource(R.drawable.expander_ic_maximized);
			} else {
				groupIndicator.setImageResource(R.drawable.expander_ic_minimized);
			}
			TextView group_TextView = (TextView) v.findViewById(R.id.common_el_Group_TextView);
			// The title is built from the group name, its current child count and the singular and
			// plural item strings, so it changes with each reload.
			group_TextView.setText(MPFPGlobals.getGroupTitle(item,getChildrenCount(groupPosition),getString(R.string.item),getString(R.string.items)));
			return v;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void onGroupCollapsed(int arg0) {

		}

		@Override
		public void onGroupExpanded(int arg0) {

		}
		
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	
	/**
	 * Reports its outcome only through the shared lastErrMsg: an empty message after
	 * doInBackground means success.
	 */
	class ShowOrders extends AsyncTask {
		
		 private AlertDialog errDlg;
		 
		 @Override
	  	 protected void onPreExecute() {
	  		 // Caller id 0 makes the dialog's cancel button route back to this fragment's
	  		 // dialogCancel.
	  		 listener.showProgressDialog(0);
	  	 }
	 
		 @Override
		 protected Object doInBackground(Object... arg0) {

			 try 
			 {
				 MPFPGlobals.aDodOrdersList = DodDocumentNavigation.getDocumentList(MPFPConstants.ORDER_QUERY, MPFPGlobals.orderSearchText, mContext);
				 // Sorting by the items' natural order and then reversing leaves the list in
				 // descending order.
				 Collections.sort(MPFPGlobals.aDodOrdersList);
	        	 Collections.reverse(MPFPGlobals.aDodOrdersList);
	        	 
				 if ( MPFPGlobals.aDodOrdersList != null && MPFPGlobals.aDodOrdersList.size() != 0) 
	        	 {
					int num = MPFPGlobals.aDodOrdersList.size();
		        	Log.d("MYPLACE4PARTSTAB", "Number of items retrieved are : " + num);
		        	
		        	// Clearing the message here is what sends onPostExecute down the success path.
		        	MPFPGlobals.lastErrMsg = "";
	        	 }
	        	else 
	        	{
	        		// An empty result also counts as an error: the zero-results text is used
	        		// unless a message is already set, in which case that message is kept.
	        		if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
	        		{
	        			String noRecords = getResources().getString(R.string.zero_results);
	        			MPFPGlobals.lastErrMsg = noRecords; 
	        		}
	        	}
	 			 
			}
			catch(NumberFormatException e)
			{
	            Log.d("MYPLACE4PARTSTAB", "Exception in DodOrders" + e.getMessage() + "," + e.toString() + "," + e.getLocalizedMessage());
	            // A message that is already set takes priority over the exception text.
	            if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
	               	MPFPGlobals.lastErrMsg = e.toString();
			}
			catch (Exception e)
			{
				Log.d("MYPLACE4PARTSTAB", "Exception in DodOrders" + e.getMessage() + "," + e.toString() + "," + e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
					MPFPGlobals.lastErrMsg = e.toString();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			
			// Not attached: the message is dropped, else the next fetch on any screen reports it.
			if (getActivity() == null) {
				MPFPGlobals.lastErrMsg = "";
				return;
			}
			// Any non-empty message is handled as a failure, and the list is not reloaded.
			if(MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0){
				// This message, matched ignoring case, starts the upgrade flow in place of an
				// error dialog.
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade"))
				{
					listener.dismissProgressDialog();
			 		Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title), getActivity().getString(R.string.version_confirmation), getActivity().getString(R.string.ok_btn), getString(R.string.could_not_open_market));
			 	}
				else
				{
					errDlg = new AlertDialog.Builder(getActivity()).create();    		
			 		errDlg.setTitle(R.string.alert_dialog_title);
			 		errDlg.setCancelable(false);
			 		Resources res = getResources();
			 		String errMsg = MPFPGlobals.lastErrMsg;
			 		// The message is copied and then cleared, so the next fetch starts without it.
			 		MPFPGlobals.lastErrMsg = "";
			 		String okMsg = res.getString(R.string.ok_btn);
			 		errDlg.setMessage(errMsg);
			 		errDlg.setButton(okMsg, new DialogInterface.OnClickListener() {
			        @Override
					public void onClick(DialogInterface dialog, int which) {
			        	errDlg.dismiss();
			        }
			 		});
			 		errDlg.setIcon(R.drawable.failure);
			 		listener.dismissProgressDialog();
			 		errDlg.show();
				}
		 	}else{
		 		// Builds the groups from the fetched list and shows the list view, and only then
		 		// closes the progress dialog.
		 		reloadData();
		 		listener.dismissProgressDialog();
		 	}
			
			super.onPostExecute(result);
		}
		
	}
	
  }
