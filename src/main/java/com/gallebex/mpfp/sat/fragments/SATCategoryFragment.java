/*
 * Lists the categories for the brand picked in BrandFragment and stores the user's pick in
 * MPFPGlobals.selectedSATCategory before asking the host for step 2. Nothing loads when the view
 * is created; loading starts only when displaySATCategory clears the old state and starts
 * ShowCategory. ShowCategory sends MPFPGlobals.selectedBrand, which is null in "all brands" mode,
 * with the request, joins the returned navigation items into MPFPGlobals.bCatList and reports
 * errors in a dialog. The host must be a SuppliesTab that has sat_categoryView and a progress
 * dialog.
 */
package com.gallebex.mpfp.sat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.SATCategoryNavigation;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.restmodel.IndexSelection;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class SATCategoryFragment extends Fragment  {

	private Context mContext;
	private View parentView;
	private ListView listView;
	private SuppliesTab listener;
	private MyAdapter adapter;
	/**
	 * The adapter wraps this exact list, so the list is only changed in place.
	 */
	private List<NavigationItem> list = new ArrayList<NavigationItem>();
	/**
	 * The running fetch is kept here so that dialogCancel can stop it.
	 */
	private AsyncTask showCategory;
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped row becomes the shared category, and refresh repaints the list so that it
			// is highlighted.
			MPFPGlobals.selectedSATCategory = (NavigationItem) parent.getAdapter().getItem(position);			
			refresh();
			if (listener != null) {
				listener.show(2);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		listener = (SuppliesTab) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.make, container, false);

		listView = (ListView) parentView.findViewById(R.id.make_listview);
		listView.setOnItemClickListener(clickListener);
		// The adapter is built when the view is created, so displaySATCategory must not run before
		// onCreateView, because refresh uses the adapter.
		adapter = new MyAdapter(mContext, R.layout.commonlist_childview, list);

		listView.setAdapter(adapter);
		return parentView;
	}

	/**
	 * Load the categories for the selected brand
	 */
	public void displaySATCategory() {
		// clearGlobals is true so that the view is hidden, bCatList emptied and the old category
		// dropped before the new fetch.
		clearList(true);
		showCategory = new ShowCategory().execute();
	}

	/**
	 * Clear data from local lists
	 * 
	 * @param clearGlobals
	 */
	public void clearList(boolean clearGlobals) {
		if (clearGlobals) {
			// The host's sat_categoryView is hidden while data is reloaded, so listener must
			// already be set by onAttach.
			listener.sat_categoryView.setVisibility(View.GONE);
			if (MPFPGlobals.bCatList != null) {
				MPFPGlobals.bCatList.clear();
			}
			MPFPGlobals.selectedSATCategory = null;			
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
	 * Reload data
	 * 
	 * @param cat
	 */
	public void reloadData(List<NavigationItem> cat) {
		// Rows are added only when a brand is chosen or "all brands" is on. This method does not
		// clear the list first, so calling it twice without clearList adds every item twice.
		if (MPFPGlobals.selectedBrand != null || MPFPGlobals.allBrandsSelected) {
			for (NavigationItem item : cat) {
				list.add(item);
			}
			listener.sat_categoryView.setVisibility(View.VISIBLE);
			refresh();
		}
	}

	/**
	 * Unlike BrandFragment.dialogCancel, this only stops the fetch; it neither closes the progress
	 * dialog nor leaves the screen.
	 */
	public void dialogCancel() {
		showCategory.cancel(true);	
		
	}
	
	public class ViewHolder {
		public TextView makeItem;
	}

	public class MyAdapter extends ArrayAdapter<NavigationItem> {
		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutId,
				List<NavigationItem> bCatList) {
			// We are going to use a custom view so don't pass the id.
			super(context, 0, bCatList);
			inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.makeItem = (TextView) convertView.findViewById(R.id.cl_Label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NavigationItem navItem = getItem(position);

			holder.makeItem.setText(navItem.getValue());
			// In this list only the row equal to selectedSATCategory gets back_color_1.
			if (MPFPGlobals.selectedSATCategory != null
					&& MPFPGlobals.selectedSATCategory.equals(navItem)) {
				convertView.setBackgroundResource(R.color.back_color_1);
			} else {
				convertView.setBackgroundResource(R.color.back_color_0);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	class ShowCategory extends AsyncTask {
		private AlertDialog errorDlg;

		@Override
		protected void onPreExecute() {
			// The message is reset on the UI thread before the fetch starts. Messages set during
			// the request are kept by the checks that follow it.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog(1);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				if (MPFPGlobals.bCatList != null) {
					MPFPGlobals.bCatList.clear();
				}
				// "50" and the selected brand are passed with the request; the brand is null in
				// "all brands" mode.
				NavigationResponse response = SATCategoryNavigation.getNavigationResponse("50", MPFPGlobals.selectedBrand, mContext);
				List<IndexSelection> indexSelections = null;
				if (response != null && response.getIndexSelections() !=null) {
					indexSelections = response.getIndexSelections().getIndexSelection();
				}
				List<NavigationItem> catItems = new ArrayList<NavigationItem>();
				if (indexSelections != null) {
					for (IndexSelection index : indexSelections) {
						if (index.getNavigationItems() != null) {
							catItems.addAll(index.getNavigationItems()
									.getNavigationItem());
						}
					}
				}
				MPFPGlobals.bCatList = catItems;
				MPFPGlobals.bCatList = Utils.cleanEncodedData(MPFPGlobals.bCatList);
				// An empty result counts as an error, so the user sees the zero_results dialog.
				if (MPFPGlobals.bCatList == null || MPFPGlobals.bCatList.size() == 0) {	
					if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
						String noRecordsMsg = getResources().getString(R.string.zero_results);
						MPFPGlobals.lastErrMsg = noRecordsMsg;
					}
				}
			} catch (NumberFormatException e) {
				Log.d("MYPLACE4PARTSTAB", "Exception in SAT Category" + e.getMessage()
						+ "," + e.toString() + "," + e.getLocalizedMessage());
				if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
					MPFPGlobals.lastErrMsg = e.toString();
				}
			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB", "Exception in SAT Category" + e.getMessage()
						+ "," + e.toString() + "," + e.getLocalizedMessage());
				if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A non-empty lastErrMsg chooses the error path, and "Force Upgrade" in any letter
			// case starts the upgrade flow.
			if(MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0){				
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {				
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext,
						getActivity().getString(R.string.alert_dialog_title),
						getActivity().getString(R.string.version_confirmation),
						getActivity().getString(R.string.ok_btn),
						getString(R.string.could_not_open_market));
				} else {
					errorDlg = new AlertDialog.Builder(getActivity()).create();
					errorDlg.setTitle(R.string.alert_dialog_title);
					errorDlg.setCancelable(false);
					String errorMsg = "";
					errorMsg = MPFPGlobals.lastErrMsg;
					MPFPGlobals.lastErrMsg = "";
					errorDlg.setMessage(errorMsg);
					errorDlg.setButton(getString(R.string.ok_btn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// OK only closes the dialog. Unlike in BrandFragment, the user
									// stays on this screen and can choose another brand.
									errorDlg.dismiss();
								}
							});
					errorDlg.setIcon(R.drawable.failure);
					listener.dismissProgressDialog();
					errorDlg.show();
				}
			} else {
				// On success the categories are added only if reloadData's brand check passes, and
				// then the progress dialog closes.
				reloadData(MPFPGlobals.bCatList);		
				listener.dismissProgressDialog();
			}		
			Log.d("MYPLACE4PARTSTAB", "Displaying SAT Category");
			super.onPostExecute(result);
		}
	}
}
