/*
 * Lists the navigation items for the year in MPFPGlobals.selectedYear and records the one the user
 * taps. displayMake takes the items from the first source that has them: the full year cache, then
 * the incremental cached response, then a background ShowMake fetch that caches any non-empty
 * result. The host activity must be a HardPartTab; it supplies the make view, the progress dialog
 * and show(), and onAttach and onCreateView must run before displayMake. Results and selection
 * live in MPFPGlobals and TabGlobals.
 */
package com.gallebex.mpfp.hp.fragments;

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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.MakeNavigation;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.datacache.Mapper;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class MakeFragment extends Fragment{
	
	private View parentView;
	private HardPartTab listener;
	private ListView listView;
	private MyAdapter adapter;
	private Context mContext;
	/**
	 * Backing list of the adapter; reloadData appends to it and clearList empties it, and the list
	 * view shows the change only after refresh().
	 */
	private List<NavigationItem> list = new ArrayList<NavigationItem>();
	
	private DbWrapper dbWrapper = new DbWrapper();
	/**
	 * Set by displayMake from the incremental cache; ShowMake asks the server only while it is
	 * still null.
	 */
	private NavigationResponse data = null;

	// cancel support
	private AsyncTask showMake;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The application context feeds the adapter's inflater and the cache and network calls.
		mContext = activity.getApplicationContext();
		// The cast makes HardPartTab a requirement of the host; any other activity throws
		// ClassCastException here.
		listener = (HardPartTab) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		parentView = inflater.inflate(R.layout.make, container, false);
		listView = (ListView) parentView.findViewById(R.id.make_listview);
		listView.setOnItemClickListener(clickListener);
		
		adapter = new MyAdapter(mContext, R.layout.commonlist_childview, list); 
		listView.setAdapter(adapter);
		
		return parentView;
	}
	
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// set screen as selection from previous screen
			TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
			// Index 1 marks this list as the current step of the selection flow.
			TabGlobals.hpCurrentSelectionIndex = 1;
			
			// The item comes from the adapter, so it is the exact object the row displays.
			MPFPGlobals.selectedMake = (NavigationItem) ((Adapter) parent.getAdapter()).getItem(position);

			// refresh the screen
			refresh();
			
			// invoke the parent activity to show model screen
			
			if (listener != null)
			{
				// refresh runs first so the tapped row is highlighted before the next screen is
				// shown.
				listener.show(2);
			}
		}
	};

	public class ViewHolder
	{
		public TextView makeItem;
	}
	
	public class MyAdapter extends ArrayAdapter<NavigationItem> {

		private LayoutInflater inflater;
		private int layoutId;
		
		public MyAdapter(Context context, int layoutId, List<NavigationItem> aMakeList) {
			// Resource 0 is passed because getView inflates layoutId itself, so ArrayAdapter's own
			// view creation is never reached.
			super(context, 0, aMakeList);
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			this.layoutId = layoutId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated only when none is recycled, and the TextView is kept in a tag
			// so a recycled row skips findViewById.
			if (convertView == null) {
				// no view was recycled -- inflate the default layout
				convertView = inflater.inflate(layoutId, parent, false);

				// this is the first time -- or no convertView to re-use
				// initialize holder
				holder = new ViewHolder();

				holder.makeItem = (TextView) convertView.findViewById(R.id.cl_Label);

				convertView.setTag(holder);
			} else {

				// we have a recycled view
				holder = (ViewHolder) convertView.getTag();
			}

			// map data onto the view
			NavigationItem navItem = getItem(position);
			holder.makeItem.setText(navItem.getValue());
			
			// A recycled row keeps its old background, so every row is set to either the selected
			// or the default colour; rows match through equals.
			if (MPFPGlobals.selectedMake != null && MPFPGlobals.selectedMake.equals(navItem)) {
				// set background color for selected item
				convertView.setBackgroundResource(R.color.back_color_1);
			} else {
				convertView.setBackgroundResource(R.color.back_color_0);
			}
			
			return convertView;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * Requires selectedYear to be non-null, since its server id is read before any check.
	 */
	public void displayMake() {
		// clear the list
		clearList(true);
		
		// check db
	    ArrayList<NavigationItem> items = dbWrapper.getFullYearCache(MPFPGlobals.selectedYear.getServerItemId(), mContext);
		// An empty cached list counts as missing and falls through to the incremental cache.
		if (items == null || items.size() == 0)
		{
			data = dbWrapper.getIncYearCache(MPFPGlobals.selectedYear.getServerItemId(), mContext);
			if (data == null) 
			{
				// initiate RESTService for the make
				showMake = new ShowMake().execute();
			}
			else
			{
				// transform to list
				MPFPGlobals.aMakeList = Utils.cleanEncodedData(Utils.getNavigationItemsList(data));
				// pass the list to the followup screen
				reloadData(MPFPGlobals.aMakeList);
			}
		}
		else
		{
			MPFPGlobals.aMakeList = items;
			// pass the list to the followup screen
			reloadData(MPFPGlobals.aMakeList);
		}

	}
	
	/**
	 * With true it also hides the make view, empties the global make list and drops selectedMake;
	 * with false only the local list is emptied. Either way the adapter is refreshed, so
	 * onCreateView must already have run.
	 */
	public void clearList(boolean clearGlobals) {
		if (clearGlobals) {
			listener.makeView.setVisibility(View.GONE);
			
			if (MPFPGlobals.aMakeList != null)
			{
				MPFPGlobals.aMakeList.clear();
			}
			
			MPFPGlobals.selectedMake = null;
		}

		if (list != null) {
			list.clear();
		}

		refresh();
	}
	
	private void refresh() {
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends without clearing, so the caller must clear first, as displayMake does; nothing
	 * happens while selectedYear is null.
	 */
	public void reloadData(List<NavigationItem> make) {

		if (MPFPGlobals.selectedYear != null) {	
			for (NavigationItem item : make) {
				list.add(item);
			}
			
			listener.makeView.setVisibility(View.VISIBLE);
			
			refresh();
		}
	}
	
	public void dialogCancel()
	{
		showMake.cancel(true);
	}

	//  the code section to manage the rest data
	class ShowMake extends AsyncTask {
		/**
		 * ShowMake runs the fetch off the UI thread; onPreExecute and onPostExecute run on the UI
		 * thread.
		 */
		private AlertDialog errorDlg;
		
	    protected void onPreExecute() {
	    	// Reset so that only a message produced by this run decides success or failure in
	    	// onPostExecute.
	    	MPFPGlobals.lastErrMsg = "";
			
	    	listener.showProgressDialog(1);
	    }
		
		@Override
		protected Object doInBackground(Object... params) {
			try {
				if (MPFPGlobals.aMakeList != null) {
					MPFPGlobals.aMakeList.clear();
				}
				
				if (data == null) {
					data = MakeNavigation.getNavigationResponse("11", MPFPGlobals.selectedYear, mContext);
				}
				
				if (data != null) {
					MPFPGlobals.aMakeList = Utils.cleanEncodedData(Utils.getNavigationItemsList(data));

					if (MPFPGlobals.aMakeList != null && MPFPGlobals.aMakeList.size() > 0) {
						// Only a non-empty result is cached, so an empty response is fetched again
						// next time.
						dbWrapper.cacheYearResult(MPFPGlobals.selectedYear.getValue(), MPFPGlobals.selectedYear.getServerItemId(), Mapper.getString(data), mContext);
					}
					
				}

				// A fetch that yields no items and sets no message still gets the zero_results
				// text, which sends onPostExecute down the error path; an earlier message is kept.
				if ((MPFPGlobals.aMakeList == null || MPFPGlobals.aMakeList.size() == 0) && !Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					Resources res = getResources();
					String errMsg = res.getString(R.string.zero_results);
					MPFPGlobals.lastErrMsg = errMsg;
				}

			} catch (NumberFormatException e) {
				Log.d("MYPLACE4PARTSTAB", "Exception in Make" + e.getMessage() + "," + e.toString() + "," + e.getLocalizedMessage());
				// The first message wins: an exception does not overwrite a message already set
				// during the fetch.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
				{
					MPFPGlobals.lastErrMsg = e.toString();
				}
			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB", "Exception in Make" + e.getMessage() + "," + e.toString() + "," + e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
				{
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			
			// Any non-empty message means failure; "Force Upgrade", compared case-insensitively,
			// goes to Utils.doForceUpgrade and anything else to an alert.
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
					errorDlg = new AlertDialog.Builder(getActivity()).create();
					errorDlg.setTitle(R.string.alert_dialog_title);
					errorDlg.setCancelable(false);
					
					Resources res = getResources();
					String errMsg = MPFPGlobals.lastErrMsg;
					// The message is copied and cleared before the dialog is shown.
					MPFPGlobals.lastErrMsg = "";
					String okMsg = res.getString(R.string.ok_btn);
		
					errorDlg.setMessage(errMsg);
					errorDlg.setButton(okMsg, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	errorDlg.dismiss();
					    } 
					});
		 
					errorDlg.setIcon(R.drawable.failure);
					
					listener.dismissProgressDialog();
		
					errorDlg.show();
				}
			}
			else
			{
				// pass the list to the followup screen
				reloadData(MPFPGlobals.aMakeList);
				// set screen as selection from previous screen
				TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
				// On success the list is filled and this screen becomes the current step, as on a
				// tap.
				TabGlobals.hpCurrentSelectionIndex = 1;
				listener.dismissProgressDialog();
			}
			Log.d("MYPLACE4PARTSTAB", "Displaying MAKE");
			super.onPostExecute(result);
		}
	}

}
