/*
 * Shows the interchange options for the value in MPFPGlobals.selectedInterchangeValue and lets the
 * user pick one. displayIntOption clears the shared globals and the list, then runs ShowIntOption,
 * which fetches navigation items in the background and flattens them into
 * MPFPGlobals.interchangeOptionList. On the UI thread it either shows an error or force-upgrade
 * prompt, or hands the list to reloadData. A tap stores the item in
 * MPFPGlobals.selectedIntrchngOption, repaints the rows so the chosen one is highlighted, and
 * calls listener.show(2) on the host activity.
 */
package com.gallebex.mpfp.interchange.fragments;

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
import com.gallebex.mpfp.data.InterchangeOptionNavigation;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.restmodel.IndexSelection;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class IntStarSearchFragment extends Fragment {

	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Backing list of the adapter; reloadData and clearList change it in place, so the adapter
	 * only shows the change after notifyDataSetChanged.
	 */
	private List<NavigationItem> list = new ArrayList<NavigationItem>();
	private Context mContext;
	private InterchangeTab listener;
	private View parentView;
	private AsyncTask showIntOption;

	public IntStarSearchFragment() {
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The application context is kept for inflating rows and for the background fetch, so
		// neither depends on the activity staying alive.
		mContext = a.getApplicationContext();
		// Throws ClassCastException if the host activity does not implement InterchangeTab.
		listener = (InterchangeTab) a;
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

	// Click Listener - On item select
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// The item comes from the adapter, so it is one of the objects in list; getView
			// compares it with equals to pick the highlight.
			MPFPGlobals.selectedIntrchngOption = (NavigationItem) ((Adapter) l.getAdapter())
					.getItem(position);
			// Repaints before the host switches view, so the highlight moves to the tapped row.
			refresh();
			if (listener != null) {
				listener.show(2);
			}
		}
	};

	// Reloads the interchange options for the entered value
	public void displayIntOption() {
		if (MPFPGlobals.interchangeOptionList != null) {
			MPFPGlobals.interchangeOptionList.clear();
		}

		MPFPGlobals.selectedIntrchngOption = null;
		// Passing true also hides listener.interchangeView; only a successful reloadData makes it
		// visible again.
		clearList(true);
		// The running task is kept so dialogCancel can cancel it.
		showIntOption = new ShowIntOption().execute();
	}

	public void clearList(boolean clearGlobals) {
		if (clearGlobals) {
			// Unlike the click listener, this does not check listener for null.
			listener.interchangeView.setVisibility(View.GONE);
		}
		if (list != null) {
			list.clear();
		}

		refresh();
	}

	private void refresh() {
		// adapter is created in onCreateView, so refresh and clearList must not run before the
		// view exists.
		adapter.notifyDataSetChanged();
	}

	public void reloadData(List<NavigationItem> make) {
		NavigationItem intOption;
		// Without a selected interchange value nothing is added and the view stays hidden; items
		// are appended, so callers clear the list first, as displayIntOption does.
		if (MPFPGlobals.selectedInterchangeValue != null) {
			for (int i = 0; i < make.size(); i++) {
				intOption = make.get(i);
				list.add(intOption);
			}
			listener.interchangeView.setVisibility(View.VISIBLE);
			refresh();
		}
	}

	public class MyAdapter extends ArrayAdapter<NavigationItem> {
		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int rowLayout,
				List<NavigationItem> aMakeList) {
			// Passes 0 as the resource because getView inflates layoutId itself.
			super(context, 0, aMakeList);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = rowLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// Inflates and finds the label only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				viewholder = new ViewHolder();
				viewholder.makeItem = (TextView) convertView
						.findViewById(R.id.cl_Label);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			// configure the view for this element
			NavigationItem makeItem = getItem(position);
			viewholder.makeItem.setText(((NavigationItem) makeItem).getValue());

			// Every branch sets a background because a recycled row keeps the color of the item it
			// showed before.
			if (MPFPGlobals.selectedIntrchngOption != null) {
				if (MPFPGlobals.selectedIntrchngOption.equals(makeItem)) {
					convertView
							.setBackgroundResource(R.color.back_color_1);
				} else {
					convertView
							.setBackgroundResource(R.color.back_color_0);
				}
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

	/** View holder for the views we need access to */
	public class ViewHolder {
		public TextView makeItem;
	}

	class ShowIntOption extends AsyncTask {
		private AlertDialog errorDlg;

		@Override
		protected void onPreExecute() {
			// Reset so that the checks below only see a message set during this run.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog(1);
		}

		protected Object doInBackground(Object... arg0) {
			try {
				List<NavigationItem> options = new ArrayList<NavigationItem>();
				NavigationResponse data = InterchangeOptionNavigation
						.getNavigationItems("11",
								MPFPGlobals.selectedInterchangeValue,
								mContext);
				List<IndexSelection> indexSelection = null;
				if (data != null && data.getIndexSelections() != null) {
					indexSelection = data.getIndexSelections()
							.getIndexSelection();
				}
				if (indexSelection != null) {
					// Example: two index selections holding 2 and 3 items give 5 options; a
					// selection whose navigation items are null adds nothing.
					for (IndexSelection item : indexSelection) {
						if (item.getNavigationItems() != null) {
							options.addAll(item.getNavigationItems()
									.getNavigationItem());
						}
					}
				}
				MPFPGlobals.interchangeOptionList = options;
				// An empty result with no other message gets the zero_results text, so
				// onPostExecute shows a dialog instead of an empty list.
				if ((MPFPGlobals.interchangeOptionList == null || MPFPGlobals.interchangeOptionList
						.size() == 0) && !Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					String noRecords = getResources().getString(
							R.string.zero_results);
					MPFPGlobals.lastErrMsg = noRecords;

				}
			} catch (NumberFormatException e) {

				Log.d("MYPLACE4PARTSTAB",
						"Exception in Interchange Option Navigation"
								+ e.getMessage() + "," + e.toString() + ","
								+ e.getLocalizedMessage());
				// An existing message is kept; the exception text only fills an empty one.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB",
						"Exception in Interchange Option Navigation"
								+ e.getMessage() + "," + e.toString() + ","
								+ e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		protected void onPostExecute(Object result) {
			// Any non-empty message takes this path, so the list is not reloaded and
			// interchangeView stays hidden.
			if (MPFPGlobals.lastErrMsg != null
					&& MPFPGlobals.lastErrMsg.length() > 0) {

				// The text "Force Upgrade" is matched case-insensitively and leads to
				// Utils.doForceUpgrade instead of the error dialog.
				if (MPFPGlobals.lastErrMsg
						.equalsIgnoreCase("Force Upgrade")) {
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(
							mContext,
							getActivity().getString(
									R.string.alert_dialog_title),
							getActivity().getString(
									R.string.version_confirmation),
							getActivity().getString(R.string.ok_btn),
							getString(R.string.could_not_open_market));
				} else {
					errorDlg = new AlertDialog.Builder(getActivity())
							.create();
					errorDlg.setTitle(R.string.alert_dialog_title);
					errorDlg.setCancelable(false);

					Resources res = getResources();
					String errMsg = MPFPGlobals.lastErrMsg;
					// Cleared before showing, so the next run starts with no message.
					MPFPGlobals.lastErrMsg = "";
					String okMsg = res.getString(R.string.ok_btn);
					errorDlg.setMessage(errMsg);
					errorDlg.setButton(okMsg,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									errorDlg.dismiss();
								}
							});
					errorDlg.setIcon(R.drawable.failure);
					listener.dismissProgressDialog();
					errorDlg.show();
				}

			} else {
				reloadData(MPFPGlobals.interchangeOptionList);
				listener.dismissProgressDialog();

			}
			Log.d("MYPLACE4PARTSTAB", "Displaying Interchange Option List");
			super.onPostExecute(result);
		}
	}

	public void dialogCancel() {
		// cancel(true) may interrupt doInBackground, and a cancelled AsyncTask calls onCancelled
		// instead of onPostExecute, so the list is not reloaded.
		showIntOption.cancel(true);
	}
}
