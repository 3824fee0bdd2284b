/*
 * Shows either the general or the stock document list, chosen by a segmented radio group. The
 * selection is kept in MPFPGlobals.isStockList, and each fetched list is cached in a shared global
 * so switching back reuses it. A background ShowLists task runs only when the chosen cache is null
 * or empty, and it reports failures through the shared MPFPGlobals.lastErrMsg. The host activity
 * must be a ListsTab, because the fragment calls its progress dialog, back handling and show(1). A
 * tapped row is stored in a global for the details screen.
 */
package com.gallebex.mpfp.lists.fragments;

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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.custom.tab.SegmentedRadioGroup;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.dod.DocumentListItem;
import com.gallebex.mpfp.dod.DodDocumentNavigation;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class ListsFragment extends Fragment {

	/**
	 * Set by casting the host activity in onAttach, so a host that is not a ListsTab throws
	 * ClassCastException there.
	 */
	private ListsTab listener;
	private SegmentedRadioGroup radioGroup;
	/**
	 * The most recently started fetch, which dialogCancel cancels; it stays null until a fetch has
	 * started.
	 */
	private AsyncTask showLists;
	private Context mContext;
	private View parentView;
	/**
	 * This same list object is handed to the adapter and is never reassigned, so clearing or
	 * filling it shows on screen once refresh notifies the adapter.
	 */
	private List<DocumentListItem> lists = new ArrayList<DocumentListItem>();
	private MyAdapter adapter;
	private ListView listView;

	private AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Clearing the part-list selection keeps ListsTab.showNext from flipping to a stale
			// part list, because that method needs selectedListsItemList to be non-empty.
			MPFPGlobals.isDodListsBack = false;

			if (MPFPGlobals.selectedListsItemList != null) {
				MPFPGlobals.selectedListsItemList = null;
			}
			
			MPFPGlobals.selectedListsItem = (DocumentListItem) ((Adapter) parent
							.getAdapter()).getItem(position);

			if (listener != null) {
				// show(1) asks the host to display details for the item stored just above.
				listener.show(1);
			}

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		listener = (ListsTab) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Repeats what onAttach did, so mContext and listener are set again once the activity
		// exists.
		mContext = getActivity().getApplicationContext();
		listener = (ListsTab) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.lists_name, container, false);
		listView = (ListView) parentView.findViewById(R.id.lists_ListView);
		// The application context from onAttach supplies the adapter's inflater, so onAttach must
		// run before this line.
		adapter = new MyAdapter(mContext, R.layout.commonlist_childview,
				lists);

		listView.setAdapter(adapter);
		radioGroup = (SegmentedRadioGroup) parentView
				.findViewById(R.id.radiogroup);

		// Show the stock or general list depending on the last selection
		if (MPFPGlobals.isStockList) {
			setStockList();
			radioGroup.check(R.id.button_two);
		} else {
			setGeneralList();
			radioGroup.check(R.id.button_one);
		}

		// The listener is attached only after the initial check call, so selecting the remembered
		// button does not load the list a second time.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int value) {

						switch (value) {
						case R.id.button_one:
							setGeneralList();
							break;
						case R.id.button_two:
							setStockList();
							break;

						}
					}
				});

		listView.setOnItemClickListener(listViewClickListener);
		return parentView;

	}
	
	private void setGeneralList() {
		// The flag is set before any fetch because ShowLists reads isStockList to choose its
		// query. Clearing first keeps the other list from showing while the load runs.
		MPFPGlobals.isStockList = false;
		clearList(false);
		if (MPFPGlobals.aDodGeneralList == null || MPFPGlobals.aDodGeneralList.size() ==0) {
			showLists = new ShowLists().execute();
		} else {
			reloadData(MPFPGlobals.aDodGeneralList);
		}
	}
	
	private void setStockList() {
		MPFPGlobals.isStockList = true;
		clearList(false);
		
		if (MPFPGlobals.aDodStockList == null || MPFPGlobals.aDodStockList.size() ==0) {
			showLists = new ShowLists().execute();
		} else {
			reloadData(MPFPGlobals.aDodStockList);
		}
	}

	/**
	 * With clearGlobals true, both cached lists are also emptied, so the next selection fetches
	 * again; ListsTab uses this when it hides the fragment.
	 */
	public void clearList(boolean clearGlobals) {
		if (clearGlobals) {
			if (MPFPGlobals.aDodGeneralList != null) {
				MPFPGlobals.aDodGeneralList.clear();
			}
			if (MPFPGlobals.aDodStockList != null) {
				MPFPGlobals.aDodStockList.clear();
			}
		}
		if (lists != null) {
			lists.clear();
		}
		refresh();
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
	};

	/**
	 * Empties the adapter's list, copies each given item into it, then notifies the adapter once.
	 */
	public void reloadData(List<DocumentListItem> list) {
		clearList(false);
		for (DocumentListItem a : list) {
			lists.add(a);
		}
		refresh();
	}

	/**
	 * The result is written into the global cache that matches isStockList at execution time, not
	 * returned; doInBackground always returns null.
	 */
	class ShowLists extends AsyncTask {

		private AlertDialog errDlg;

		@Override
		protected void onPreExecute() {
			Log.d("MYPLACE4PARTSTAB", "Show Lists id : 0");
			// Caller id 0 makes the dialog's Cancel button route through ListsTab.getFragment(0)
			// to this fragment's dialogCancel.
			listener.showProgressDialog(0);

		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {

				if (MPFPGlobals.isStockList) {
					MPFPGlobals.aDodStockList = DodDocumentNavigation
							.getDocumentList(MPFPConstants.STOCKLIST_QUERY, "",mContext);
					if (MPFPGlobals.aDodStockList == null || MPFPGlobals.aDodStockList.size() == 0) {
						// An empty or null result records a zero-results message, but only when no
						// earlier message is pending, so an existing one is kept.
						if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
							MPFPGlobals.lastErrMsg = getString(R.string.zero_results);
						}
					}
				} else {
					MPFPGlobals.aDodGeneralList = DodDocumentNavigation.
							getDocumentList(MPFPConstants.GENERALLIST_QUERY,"",mContext);
					
					if (MPFPGlobals.aDodGeneralList == null || MPFPGlobals.aDodGeneralList.size() == 0) {
						if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
							MPFPGlobals.lastErrMsg = getString(R.string.zero_results);
						}
					}
				}
			} catch (NumberFormatException e) {
				Log.d("MYPLACE4PARTSTAB",
						"Exception in DodQuotes" + e.getMessage() + ","
								+ e.toString() + ","
								+ e.getLocalizedMessage());
				// Both catch blocks log the exception and record its text only when no message is
				// already pending.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB",
						"Exception in DodQuotes" + e.getMessage() + ","
								+ e.toString() + ","
								+ e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// A non-empty message means the fetch failed; otherwise the cached list is shown.
			if (MPFPGlobals.lastErrMsg != null
					&& MPFPGlobals.lastErrMsg.length() > 0) {
				// Not attached: the message is dropped, else the next fetch on any screen reports it.
				if (getActivity() == null) {
					MPFPGlobals.lastErrMsg = "";
					return;
				}
				// The exact text "Force Upgrade", compared ignoring case, starts the upgrade flow
				// instead of the error dialog.
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title),
							getActivity().getString(R.string.version_confirmation),
							getActivity().getString(R.string.ok_btn),
							getString(R.string.could_not_open_market));
				} else {
				
				errDlg = new AlertDialog.Builder(getActivity()).create();
				errDlg.setTitle(R.string.alert_dialog_title);
				errDlg.setCancelable(false);

				Resources res = getResources();
				String errMsg = MPFPGlobals.lastErrMsg;
				// The message is cleared before the dialog is shown, so the same error is not
				// reported again by a later fetch.
				MPFPGlobals.lastErrMsg = "";
				String okMsg = res.getString(R.string.ok_btn);

				errDlg.setMessage(errMsg);

				errDlg.setButton(okMsg,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								errDlg.dismiss();
								// Pressing OK leaves the screen through the host's back handling,
								// which returns to the home screen.
								listener.onBackPressed();
							}
						});
				errDlg.setIcon(R.drawable.failure);
				Log.d("MYPLACE4PARTSTAB", "closing dlg id : 0");
				listener.dismissProgressDialog();
				errDlg.show();
			}
		} else {
			Log.d("MYPLACE4PARTSTAB", "closing dlg 2 id : 0");
			listener.dismissProgressDialog();
			
			// Success path: loads whichever cache the current flag selects into the visible list.
			if (MPFPGlobals.isStockList) {
				reloadData(MPFPGlobals.aDodStockList);
			} else {
				reloadData(MPFPGlobals.aDodGeneralList);
			}
		}
		
		super.onPostExecute(result);
	}

}

	/**
	 * Called when the progress dialog's Cancel button is pressed for caller id 0. It interrupts
	 * the fetch, closes the dialog and returns home.
	 */
	public void dialogCancel() {
		showLists.cancel(true);
		Log.d("MYPLACE4PARTSTAB", "closing dlg 3 id : 0");
		listener.dismissProgressDialog();
		listener.onBackPressed();
	}

	public class MyAdapter extends ArrayAdapter<DocumentListItem> {
		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutId,
				List<DocumentListItem> objects) {
			// Resource 0 is passed to the superclass because getView inflates layoutId itself.
			super(context, 0, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so the label lookup runs only when a
			// new row is inflated.
			if (convertView == null) {
				rowView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.label = (TextView) rowView.findViewById(R.id.cl_Label);
				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (ViewHolder) rowView.getTag();
			}
			DocumentListItem aDodQuoteItem = getItem(position);

			// String.valueOf turns a null description into the text "null" instead of throwing.
			holder.label.setText(String.valueOf(aDodQuoteItem.getDescription()));
			return rowView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's label view so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView label;
	}
}
