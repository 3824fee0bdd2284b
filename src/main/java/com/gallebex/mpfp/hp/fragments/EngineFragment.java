/*
 * Shows the engine choices for the globally selected year, make and model in a list, and moves the
 * host screen to its next step when one is picked. displayEngine looks in the full model cache
 * first, then the incremental cache, and starts the ShowEngine task only when both come back
 * empty; that task fetches from the server and caches non-empty results. The cache paths call
 * reloadData at once, while the fetch path calls it from onPostExecute when no error message was
 * set. State is shared through MPFPGlobals (aEngineList, selectedEngine, lastErrMsg) and
 * TabGlobals, and the host activity must be a HardPartTab.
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
import com.gallebex.mpfp.data.EngineNavigation;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.datacache.Mapper;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class EngineFragment extends Fragment {
	/**
	 * The adapter is built on this same list instance, so adding to or clearing it and then
	 * calling refresh is how the ListView contents change.
	 */
	private List<NavigationItem> list = new ArrayList<NavigationItem>();
	private Context mContext;
	private ListView listView;
	private MyAdapter adapter;
	private View parentView;
	private DbWrapper dbWrapper = new DbWrapper();
	/**
	 * Holds the last cached or fetched response; ShowEngine only contacts the server while this is
	 * null.
	 */
	private NavigationResponse data = null;

	private HardPartTab listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		// The cast throws ClassCastException if the hosting activity is not a HardPartTab.
		this.listener = (HardPartTab) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.make, container, false);
		listView = (ListView) parentView.findViewById(R.id.make_listview);

		listView.setOnItemClickListener(clickListener);

		adapter = new MyAdapter(mContext, R.layout.commonlist_childview,
				list);
		listView.setAdapter(adapter);
		return parentView;
	}

	public void displayEngine() {
		// Hides the engine view and drops the previous global list and selected engine before new
		// data arrives.
		clearList(true);

		ArrayList<NavigationItem> model_list = dbWrapper
				.getFullModelCache(
						MPFPGlobals.selectedYear.getServerItemId(),
						MPFPGlobals.selectedMake.getServerItemId(),
						MPFPGlobals.selectedModel.getServerItemId(),
						mContext);
		// A null or empty full cache falls back to the incremental cache, and only a null result
		// there triggers a network fetch.
		if (model_list == null || model_list.size() == 0) 
		{
			
			data = dbWrapper.getIncModelCache
					(MPFPGlobals.selectedYear.getServerItemId(),
					MPFPGlobals.selectedMake.getServerItemId(),
					MPFPGlobals.selectedModel.getServerItemId(),
					mContext);		
			if(data == null)
			{
				// The task handle is kept so dialogCancel can stop the fetch.
				showEngine=new ShowEngine().execute();
			}
			else{
				MPFPGlobals.aEngineList = Utils
						.getNavigationItemsList(data);	
				reloadData(MPFPGlobals.aEngineList);
			}
		
		} else 
		{
			MPFPGlobals.aEngineList = model_list;
			reloadData(MPFPGlobals.aEngineList);
		}

	}

	/**
	 * With clearGlobals false, only the local list is emptied and the shared globals and engine
	 * view are left as they are.
	 */
	public void clearList(boolean clearGlobals) {
		if (clearGlobals) {
			listener.engineView.setVisibility(View.GONE);
			if (MPFPGlobals.aEngineList != null) {
				MPFPGlobals.aEngineList.clear();
			}
			MPFPGlobals.selectedEngine = null;
		}
		if (list != null) {
			list.clear();
		}
		// Needs the adapter, so onCreateView must have run before this is called.
		refresh();
	}

	private void refresh() 
	{
		adapter.notifyDataSetChanged();
	}

	public void reloadData(List<NavigationItem> engine) 
	{
		// Items are appended rather than replacing the list, so callers clear it first, as
		// displayEngine does through clearList.
		if (MPFPGlobals.selectedModel != null) 
		{
			for (NavigationItem engine_single : engine) 
			{
				list.add(engine_single);
			}
			refresh();
			if (listView.getCount() > 0) 
			{
				parentView.setBackgroundResource(R.color.back_color_1);
				// Example: if the cache yields exactly one engine, the count is 1, so row 0 is
				// selected, listener.show(4) is called, and the engine view is still made visible.
				if (listView.getCount() == 1) 
				{
					if (listView.getAdapter().getCount() > 0) 
					{
						// A single engine is selected automatically
						goNext(listView, 0);
					}
				}
				listener.engineView.setVisibility(View.VISIBLE);
			}

		}
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> listView, View convertView,
				int position, long arg3) {
			// Records the engine step (index 3) as the current selection step and keeps the prior
			// one.
			TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
			TabGlobals.hpCurrentSelectionIndex = 3;
			// Ignores a click whose position is beyond the adapter's current item count.
			if (((Adapter) listView.getAdapter()).getCount() > position) {
				goNext((ListView) listView, position);
			}
		}
	};
	private AsyncTask showEngine;

	/**
	 * Stores the choice globally and redraws the rows so getView highlights the selected one
	 * before the host moves to step 4.
	 */
	private void goNext(ListView listView, int pos) {
		MPFPGlobals.selectedEngine = (NavigationItem) listView.getAdapter()
				.getItem(pos);
		refresh();
		if (listener != null) {
			listener.show(4);
		}
	}

	public class MyAdapter extends ArrayAdapter<NavigationItem> {

		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutId,
				List<NavigationItem> aEngineList) {
			// A resource id of 0 is passed because getView inflates layoutId itself.
			super(context, 0, aEngineList);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) 
		{
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, which avoids a findViewById
			// call for each row.
			if (convertView == null) 
			{
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.makeItem = (TextView) convertView
						.findViewById(R.id.cl_Label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NavigationItem navItem = getItem(position);

			holder.makeItem.setText(navItem.getValue());
			
			// The highlight depends on NavigationItem.equals matching the stored selection against
			// each row item.
			if (MPFPGlobals.selectedEngine != null
					&& MPFPGlobals.selectedEngine.equals(navItem)) {
				convertView.setBackgroundResource(R.color.back_color_1);
			} else {
				convertView.setBackgroundResource(R.color.back_color_0);
			}
			return convertView;
		}

		public void notifyDataSetChanged() 
		{
			super.notifyDataSetChanged();
		}
	}

	public class ViewHolder 
	{
		public TextView makeItem;
	}

	
	// Loads the engine list from the server and caches it
	class ShowEngine extends AsyncTask
	{

		private AlertDialog errDlg;

		@Override
		protected void onPreExecute() 
		{
			// Clearing the message first means onPostExecute only sees errors raised by this
			// fetch.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog(3);
		}

		@Override
		protected Object doInBackground(Object... arg0) {

			try 
			{
				
				if (MPFPGlobals.aEngineList != null) 
				{
					MPFPGlobals.aEngineList.clear();
				}
				if (data == null) {
					data = EngineNavigation.getNavigationResponse("11", MPFPGlobals.selectedYear, MPFPGlobals.selectedMake, MPFPGlobals.selectedModel, MPFPGlobals.indexLevelServerItemId, mContext);
				}
				if(data !=null)
				{
					MPFPGlobals.aEngineList = Utils.getNavigationItemsList(data);		
					
					// Only non-empty results are cached, so an empty answer leads to another
					// server fetch on the next visit.
					if(MPFPGlobals.aEngineList != null && MPFPGlobals.aEngineList.size()>0)
					{
								dbWrapper.cacheModelResult(MPFPGlobals.selectedYear.getValue(),MPFPGlobals.selectedYear.getServerItemId(),MPFPGlobals.selectedMake.getValue(),MPFPGlobals.selectedMake.getServerItemId(),MPFPGlobals.selectedModel.getValue(),MPFPGlobals.selectedModel.getServerItemId(),Mapper.getString(data) ,mContext);
					}
				}
				// An empty result with no server message becomes the zero_results text, which
				// onPostExecute then shows as an error dialog instead of an empty list.
				if (MPFPGlobals.aEngineList.size() == 0
						&& !Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					String noRecords = getResources().getString(
							R.string.zero_results);
					MPFPGlobals.lastErrMsg = noRecords;
				}

			} catch (Exception e) 
			{
				// Any failure is logged, and its text becomes the error only if no message was set
				// already.
				Log.d("MYPLACE4PARTSTAB", "Exception in Model"
						+ e.getMessage() + "," + e.toString() + "," + e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
				
				
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// A non-empty lastErrMsg selects the failure branch, and an empty one selects the
			// success branch.
			if (MPFPGlobals.lastErrMsg != null
					&& MPFPGlobals.lastErrMsg.length() > 0) {
				// Not attached: the message is dropped, else the next fetch on any screen reports it.
				if (getActivity() == null) {
					MPFPGlobals.lastErrMsg = "";
					return;
				}
				// This exact text, compared without case, leads to the upgrade prompt instead of
				// an error dialog.
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(
							mContext,
							getActivity().getString(
									R.string.alert_dialog_title),
							getActivity().getString(
									R.string.version_confirmation),
							getActivity().getString(R.string.ok_btn),
							getString(R.string.could_not_open_market));
				} else 
				{	
					errDlg = new AlertDialog.Builder(getActivity()).create();
					errDlg.setTitle(R.string.alert_dialog_title);
					errDlg.setCancelable(false);
					Resources res = getResources();
					String errMsg = MPFPGlobals.lastErrMsg;
					// The message is cleared before the dialog is shown, so later fetches start
					// with no error.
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
			} else 
			{	

				// On success, the progress dialog is closed, the engine step is recorded as
				// current, and the fetched list fills the adapter.
				listener.dismissProgressDialog();
				TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
				TabGlobals.hpCurrentSelectionIndex = 3;
				reloadData(MPFPGlobals.aEngineList);
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * cancel(true) also interrupts the background thread if doInBackground is still running.
	 */
	public void dialogCancel() {

		showEngine.cancel(true);
		
	}

}
