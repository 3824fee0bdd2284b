/*
 * Shows a brand list that is fetched in the background, and stores the user's pick in shared
 * MPFPGlobals state before asking the host activity for step 1. onActivityCreated clears
 * selectedBrand and starts ShowBrand. ShowBrand requests brand navigation, joins the items of
 * every index selection into MPFPGlobals.BrandList, then on the UI thread either reports an error
 * or passes the list to reloadData. A row tap stores that brand, and Select All stores "all
 * brands" instead. The host must be a SuppliesTab, whose progress dialog, brandView and back
 * navigation this fragment drives.
 */
package com.gallebex.mpfp.sat.fragments;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.BrandNavigation;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.restmodel.IndexSelection;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class BrandFragment extends Fragment {

	private Context mContext;
	private View parentView;
	private ListView listView;
	private LinearLayout btnLayout;
	/**
	 * This field holds the host activity cast to SuppliesTab, so attaching to any other activity
	 * throws ClassCastException.
	 */
	private SuppliesTab listener;
	private MyAdapter adapter;
	private Button selectAll;
	/**
	 * The adapter wraps this exact list, so the list is only changed in place and never
	 * reassigned.
	 */
	private List<NavigationItem> list = new ArrayList<NavigationItem>();

	/**
	 * The running fetch is kept here so that dialogCancel can stop it.
	 */
	private AsyncTask showBrand;

	private AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking one brand leaves "all brands" mode, and refresh repaints the list so that
			// the tapped row takes the highlight colour.
			MPFPGlobals.allBrandsSelected = false;
			MPFPGlobals.isSATBack = false;
			MPFPGlobals.selectedBrand = (NavigationItem) parent.getAdapter()
					.getItem(position);
			refresh();
			if (listener != null) {
				listener.show(1);
			}
		}
	};

	private android.view.View.OnClickListener selectAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Select All is the reverse of a row tap: selectedBrand becomes null, so getView
			// highlights no row.
			MPFPGlobals.allBrandsSelected = true;
			MPFPGlobals.isSATBack = false;
			MPFPGlobals.selectedBrand = null;
			refresh();
			if (listener != null) {
				listener.show(1);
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		listener = (SuppliesTab) getActivity();
		// selectedBrand is cleared before each fetch so that a brand from an earlier visit is not
		// highlighted.
		MPFPGlobals.selectedBrand = null;
		showBrand = new ShowBrand().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.brand, container, false);		
		btnLayout = (LinearLayout) parentView.findViewById(R.id.Brand_bottom);
		// The button bar stays hidden until reloadData has put data into the list.
		btnLayout.setVisibility(View.INVISIBLE);
		selectAll = (Button) parentView.findViewById(R.id.Brand_selectAll);
		selectAll.setOnClickListener(selectAllListener);

		listView = (ListView) parentView.findViewById(R.id.Brand_ListView);

		// onCreateView runs before onActivityCreated, so the adapter exists before ShowBrand can
		// post results that call refresh.
		adapter = new MyAdapter(mContext, R.layout.commonlist_childview, list);
		

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewClickListener);

		return parentView;
	}

	/**
	 * Clear data from local lists
	 * 
	 * @param clearGlobals
	 */
	public void clearList(boolean clearGlobals) {
		// Only callers that pass true also empty the shared BrandList.
		if (clearGlobals) {
			if (MPFPGlobals.BrandList != null) {
				MPFPGlobals.BrandList.clear();
			}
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
	 * @param brand
	 */
	
	
	public void reloadData(List<NavigationItem> brand) {
		// false is passed because brand is usually MPFPGlobals.BrandList itself, and
		// clearList(true) would empty it before the copy loop runs.
		clearList(false);
		for (NavigationItem item : brand) {
			list.add(item);
		}
		refresh();
		btnLayout.setVisibility(View.VISIBLE);
		listener.brandView.setVisibility(View.VISIBLE);
	}
	
	public void dialogCancel()
	{
		// cancel(true) may interrupt the background request. The progress dialog is then closed
		// and the screen is left.
		showBrand.cancel(true);
		listener.dismissProgressDialog();		
	    listener.onBackPressed();		
	}


	/**
	 * Caches the label view for each recycled row, so findViewById runs only when a row is first
	 * inflated.
	 */
	public static class ViewHolder {
		public TextView label;
	}

	public class MyAdapter extends ArrayAdapter<NavigationItem> {
		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutId, List<NavigationItem> brand) {
			// We are going to use a custom view so don't pass the id.
			super(context, 0, brand);
			inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated and tagged with its holder; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.cl_Label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NavigationItem BrandList = getItem(position);
			holder.label.setText(BrandList.getValue());
			// In "all brands" mode selectedBrand is null, so every row gets back_color_0.
			if (MPFPGlobals.selectedBrand != null
					&& MPFPGlobals.selectedBrand.equals(BrandList)) {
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

	/**
	 * doInBackground runs off the UI thread. onPreExecute and onPostExecute run on it, so only
	 * they touch views and dialogs.
	 */
	class ShowBrand extends AsyncTask {
		private AlertDialog errDlg;

		@Override
		protected void onPreExecute() {
			listener.showProgressDialog(0);
		}

		@Override
		protected Object doInBackground(Object... args0) {
			// Each run starts with no message. Messages set during the request are kept, because
			// the later branches write a message only when none is present yet.
			MPFPGlobals.lastErrMsg = "";
			try {
				if (MPFPGlobals.BrandList != null) {
					MPFPGlobals.BrandList.clear();
				}
				Log.d("MYPLACE4PARTSTAB", "Requesting Brand Navigation");
				NavigationResponse response = BrandNavigation.getNavigationResponse("50",mContext);
				List<IndexSelection> indexSelections = null;
				if (response != null && response.getIndexSelections() !=null) {
					indexSelections = response.getIndexSelections().getIndexSelection();
				}
				// The navigation items of every index selection are appended into one flat list;
				// selections with no items are skipped.
				List<NavigationItem> brandItems = new ArrayList<NavigationItem>();
				if (indexSelections != null) {
					for (IndexSelection index : indexSelections) {
						if (index.getNavigationItems() != null) {
							brandItems.addAll(index.getNavigationItems()
									.getNavigationItem());
						}
					}
				}
				MPFPGlobals.BrandList = brandItems;
				MPFPGlobals.BrandList = Utils.cleanEncodedData(MPFPGlobals.BrandList);
				Log.d("MYPLACE4PARTSTAB", "Brand navigation item count : "+ MPFPGlobals.BrandList.size());
				// An empty result counts as an error, so the user sees the zero_results dialog
				// instead of an empty list.
				if (MPFPGlobals.BrandList == null	|| MPFPGlobals.BrandList.size() == 0) {
					if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
						String noRecordsMsg = getResources().getString(R.string.zero_results);
						MPFPGlobals.lastErrMsg = noRecordsMsg;
					}
				}
			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB","Exception in Brand " + e.getMessage() + ","+ e.toString() + ","	+ e.getLocalizedMessage());
				if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A non-empty lastErrMsg chooses the error path. The text "Force Upgrade", in any
			// letter case, starts the upgrade flow instead of a dialog.
			if(MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0){
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {				
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext,
						getActivity().getString(R.string.alert_dialog_title),
						getActivity().getString(R.string.version_confirmation),
						getActivity().getString(R.string.ok_btn),
						getString(R.string.could_not_open_market));
				} else {				
					errDlg = new AlertDialog.Builder(getActivity()).create();
					errDlg.setTitle(R.string.alert_dialog_title);
					// Because the dialog can't be cancelled, only the OK button closes it.
					errDlg.setCancelable(false);
					Resources res = getResources();
					String errorMsg = "";
					errorMsg = MPFPGlobals.lastErrMsg;
					// The message is cleared before the dialog is shown, so the next fetch starts
					// clean.
					MPFPGlobals.lastErrMsg = "";				
					String ok = res.getString(R.string.ok_btn);
					errDlg.setMessage(errorMsg);
					errDlg.setButton(ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							errDlg.dismiss();			
							// With no brands to pick, OK also leaves the screen.
							listener.onBackPressed();						
						}
					});
					errDlg.setIcon(R.drawable.failure);
					listener.dismissProgressDialog();
					errDlg.show();				
				} 
		} else {
			// On success the shared list is copied into the adapter's list, and the progress
			// dialog closes after the rows are in place.
			reloadData(MPFPGlobals.BrandList);		
			listener.dismissProgressDialog();
		}
			super.onPostExecute(result);
		} //onPostExecute()
	}//inner class ShowBrand
}
