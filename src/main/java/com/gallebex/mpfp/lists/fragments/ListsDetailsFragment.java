/*
 * Shows the parts of the list held in MPFPGlobals.selectedListsItem as checkable rows and lets the
 * user pass the checked parts on. displayListsDetails clears old data and starts ShowDODListsData,
 * which fetches the parts in the background with a stock or general query chosen by
 * MPFPGlobals.isStockList and stores them in MPFPGlobals.aDodListsDetails. On success reloadData
 * copies them into the lists field as unselected rows. The lists field backs the adapter, so each
 * change to it is followed by refresh. Row clicks and the select-all box keep row states and the
 * box in step, and the go button hands the checked parts to the globals and to listener.show(2).
 */
package com.gallebex.mpfp.lists.fragments;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.common.ListsObject;
import com.gallebex.mpfp.data.PartListItem;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.dod.DodQuoteNavigation;
import com.gallebex.mpfp.restpartlist.LineCodes;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.restpartlist.PODProductNavigationResponse;
import com.gallebex.mpfp.restpartlist.QuoteLineType;
import com.gallebex.mpfp.restpartlist.QuoteLinesType;
import com.gallebex.mpfp.restpartlist.QuoteProductType;
import com.gallebex.mpfp.restpartlist.QuoteType;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class ListsDetailsFragment extends Fragment {

	private RelativeLayout mainLayout;

	private Context mContext;
	/**
	 * Backing list of the adapter, each entry pairing a part with its checked state; it is cleared
	 * and refilled in place, never replaced, so the adapter keeps seeing it.
	 */
	private List<ListsObject> lists = new ArrayList<ListsObject>();
	private MyAdapter adapter;
	private ListView listView;
	private RelativeLayout headerBar;
	private LinearLayout headerLayout;
	private LinearLayout buttonLayout;
	private RelativeLayout titleBar;
	private View parentView;
	private CheckBox selectAll;
	private Button goPart_inLists;
	private EditText name;
	private EditText notes;
	private CheckBox private_checkBox;
	private TextView headerText;

	/**
	 * The host activity, which supplies the progress dialog, listsView and show(int) used by the
	 * go button.
	 */
	private ListsTab listener;

	/**
	 * The most recent fetch started by displayListsDetails, kept so dialogCancel can stop it.
	 */
	private AsyncTask showDODListsData;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context, not the activity, is kept for the adapter and the background
		// fetch.
		mContext = activity.getApplicationContext();
		// The cast throws ClassCastException if the fragment is attached to any activity that is
		// not a ListsTab.
		listener = (ListsTab) activity;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.lists_details, container, false);

		listView = (ListView) parentView
				.findViewById(R.id.listsDetails_ListView);
		listView.setOnItemClickListener(listViewOnItemClickListener);
		// The adapter gets the same lists instance, so rows added by reloadData appear once
		// refresh is called.
		adapter = new MyAdapter(mContext, R.layout.lists_details_row, lists);
		listView.setAdapter(adapter);
		mainLayout = (RelativeLayout) parentView
				.findViewById(R.id.listsDatalayout);
		// The data area and header stay hidden until reloadData has data to show.
		mainLayout.setVisibility(View.GONE);
		headerLayout = (LinearLayout) parentView
				.findViewById(R.id.headerLayout);
		headerLayout.setVisibility(View.GONE);
		headerBar = (RelativeLayout) parentView.findViewById(R.id.headerBar);
		headerBar.setOnClickListener(headerBarListener);
		goPart_inLists = (Button) parentView.findViewById(R.id.goPart_inLists);
		goPart_inLists.setOnClickListener(goPartListener);
		titleBar = (RelativeLayout) parentView.findViewById(R.id.titleBar);
		buttonLayout = (LinearLayout) parentView
				.findViewById(R.id.lists_buttonLayout);
		selectAll = (CheckBox) parentView.findViewById(R.id.listsInSelectAll);
		selectAll.setOnCheckedChangeListener(selectAllChangeListener);
		name = (EditText) parentView.findViewById(R.id.name_editText);
		notes = (EditText) parentView.findViewById(R.id.notes_editText);
		private_checkBox = (CheckBox) parentView
				.findViewById(R.id.private_checkBox);
		headerText = (TextView) parentView.findViewById(R.id.headerText);
		return parentView;
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> view, View convertView,
				int position, long arg3) {
			// Flips the tapped row's state, then checks or unchecks the select-all box to match;
			// for example unchecking one row of three while the box is checked unchecks the box.
			boolean state = lists.get(position).isState();

			if (!state) {
				state = true;
			} else {
				state = false;
			}
			lists.get(position).setState(state);

			if (isSelectAll()) {
				selectAll.setChecked(true);
			} else {
				if (selectAll.isChecked()) {
					selectAll.setChecked(false);
				}
			}
			refresh();

		}
	};

	private View.OnClickListener goPartListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The shared selection list is created once and then reused, cleared before each pass
			// so parts from an earlier tap do not remain.
			if (MPFPGlobals.selectedListsItemList == null) {
				MPFPGlobals.selectedListsItemList = new ArrayList<PartListItem>();
			} else {
				MPFPGlobals.selectedListsItemList.clear();
			}

			for (ListsObject listsDataObject : lists) {
				if (listsDataObject.isState()) {
					MPFPGlobals.selectedListsItemList.add(listsDataObject
							.getItem());
				}
			}

			if (MPFPGlobals.selectedListsItemList.size() > 0) {
				MPFPGlobals.isDodListsBack=false;
				// selectedParts is derived from the same checked parts, so the two globals
				// describe one selection.
				MPFPGlobals.selectedParts = Utils
						.getQuoteTypefromPartList(MPFPGlobals.selectedListsItemList);

				if (listener != null) {
					listener.show(2);
				}
				// Rows are unchecked before the box is unchecked; the box's listener then finds
				// that not every row is selected and returns early, so refresh is called here
				// instead.
				unSelectAll();
				selectAll.setChecked(false);
				refresh();
			} else {
				// Reached when no row is checked, including when the list is empty.
				ShowError();
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener selectAllChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isSelectAll) {

			// Checking the box selects every row. Unchecking it clears the rows only when every
			// row is still selected; if the box was unchecked because a single row was deselected,
			// isSelectAll is false and the other rows keep their state.
			if (isSelectAll) {
				selectAll();
			} else {
				if (isSelectAll()) {
					unSelectAll();
				} else {
					return;
				}
			}

			refresh();
		}
	};

	private View.OnClickListener headerBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageView headerIndicator = (ImageView) v
					.findViewById(R.id.headerIndicator);

			// Toggles the header details between shown and hidden and swaps the indicator icon to
			// match.
			if (headerLayout.getVisibility() == View.GONE) {
				headerIndicator.setImageResource(R.drawable.expander_ic_maximized);
				headerLayout.setVisibility(View.VISIBLE);
			} else {
				headerIndicator.setImageResource(R.drawable.expander_ic_minimized);
				headerLayout.setVisibility(View.GONE);
			}
		}

	};

	public void displayListsDetails() {

		// Passing true clears the global parts list as well, so a new fetch never shows parts from
		// the previous list.
		clearList(true);
		showDODListsData = new ShowDODListsData().execute();

		// INVISIBLE keeps the layout's space while hiding the old contents until reloadData shows
		// it again.
		mainLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only called after a fetch with no error message; it expects selectedListsItem and its
	 * description and comment to be non-null.
	 */
	private void reloadData() {

		headerText.setText(MPFPGlobals.selectedListsItem.getDescription()
				.toString());
		name.setText(MPFPGlobals.selectedListsItem.getDescription().toString());
		notes.setText(MPFPGlobals.selectedListsItem.getComment().toString());
		private_checkBox.setChecked(MPFPGlobals.selectedListsItem
				.isPrivateList());

		// Only the local rows are cleared here, since the global list is the source being copied.
		clearList(false);
		for (PartListItem part : MPFPGlobals.aDodListsDetails) {
			lists.add(new ListsObject(part, false));
		}
		headerLayout.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.VISIBLE);
		// The button row is shown only when there is at least one part to select.
		if (lists.size() > 0) {
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			buttonLayout.setVisibility(View.GONE);
		}

		mainLayout.setVisibility(View.VISIBLE);
		listener.listsView.setVisibility(View.VISIBLE);
		refresh();

	}

	/**
	 * Always shows the select_options message rather than the last error text.
	 */
	private void ShowError() {
		String msg = MPFPGlobals.lastErrMsg;
		AlertDialog errDialog = new AlertDialog.Builder(getActivity()).create();
		errDialog.setTitle(R.string.alert_dialog_title);
		errDialog.setCancelable(false);
		errDialog.setMessage(getString(R.string.select_options));
		errDialog.setButton(getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
		errDialog.setIcon(R.drawable.failure);
		errDialog.show();
	};

	/**
	 * Returns true when every row is checked, and also for an empty list because the loop never
	 * runs.
	 */
	private boolean isSelectAll() {
		boolean result = true;
		for (int index = 0; index < lists.size(); index++) {
			if (!lists.get(index).isState()) {
				result = false;
				break;
			}
		}
		return result;
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
	}

	private void selectAll() {
		for (int index = 0; index < lists.size(); index++) {
			lists.get(index).setState(true);
		}
	}

	private void unSelectAll() {
		for (int index = 0; index < lists.size(); index++) {
			lists.get(index).setState(false);
		}
	}

	/**
	 * With isGlobal false only the rows shown by this fragment are cleared; with true the shared
	 * fetched parts are cleared too.
	 */
	public void clearList(boolean isGlobal) {

		if (isGlobal && MPFPGlobals.aDodListsDetails != null) {
			MPFPGlobals.aDodListsDetails.clear();
		}

		if (lists != null) {
			lists.clear();
		}

	}

	public class MyAdapter extends ArrayAdapter<ListsObject> {

		private Context mContext;
		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int textViewResourceId,
				List<ListsObject> aDodList) {
			// Resource id 0 is passed to the base class because getView inflates layoutId itself.
			super(context, 0, aDodList);
			mContext = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A new row view gets a ViewHolder stored as its tag; a recycled view reuses that
			// holder, so the child lookups run once per inflated view.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();

				holder.MFR_TextView = (TextView) convertView
						.findViewById(R.id.MFR_textView);
				holder.PartNumber_TextView = (TextView) convertView
						.findViewById(R.id.PartNumber_textView);
				holder.Qty_TextView = (TextView) convertView
						.findViewById(R.id.Qty_textView);
				holder.Comments_TextView = (TextView) convertView
						.findViewById(R.id.Comments_textView);
				holder.listsSelect_checkBox = (CheckBox) convertView
						.findViewById(R.id.listsSelect_checkBox);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListsObject listsDataObject = getItem(position);
			PartListItem aDodPartList = listsDataObject.getItem();

			String MFR = "";
			String partNo = "";
			String Qty = "";
			String comments = "";

			// Each field falls back to an empty string when the line, order item, line codes or
			// quantity is missing.
			QuoteLineType lQuoteLineType = aDodPartList.getLine();
			if (lQuoteLineType != null) {

				QuoteProductType lQuoteProductType = lQuoteLineType
						.getOrderItem();
				if (lQuoteProductType != null) {

					LineCodes partLineCodes = lQuoteProductType.getLineCodes();
					if (partLineCodes != null) {
						List<String> vNdcCode = partLineCodes.getLineCode();
						if (vNdcCode != null) {
							// The column shows the line-code list's own toString() text, not the
							// individual codes joined.
							MFR = MFR + vNdcCode.toString();
						}
					}
					partNo = lQuoteProductType.getPartNumber();
					comments = lQuoteProductType.getDescription();
				}

				OrderQuantityType lOrderQuantityType = lQuoteLineType
						.getOrderQuantity();
				if (lOrderQuantityType != null) {
					Qty = Qty + lOrderQuantityType.getValue();
				}
			}
			holder.MFR_TextView.setText(MFR + "");
			holder.PartNumber_TextView.setText(partNo + "");
			holder.Qty_TextView.setText(Qty + "");
			holder.Comments_TextView.setText(comments + "");
			// The check box is set on every call because a recycled view still shows the state of
			// the row it last displayed.
			holder.listsSelect_checkBox.setChecked(listsDataObject.isState());

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}
	}

	public static class ViewHolder {
		public TextView MFR_TextView;
		public TextView PartNumber_TextView;
		public TextView Qty_TextView;
		public TextView Comments_TextView;
		public CheckBox listsSelect_checkBox;
	}

	/**
	 * Fetches the selected list's parts off the main thread and reports through
	 * MPFPGlobals.lastErrMsg, which is empty on success.
	 */
	class ShowDODListsData extends AsyncTask {

		private ProgressDialog dialog;
		private AlertDialog errDialog;

		@Override
		protected void onPreExecute() {
			// The message is reset first, so any non-empty value after the fetch comes from this
			// run.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog(1);
		}

		@Override
		protected Object doInBackground(Object... arg0) {

			try {

				List<PartListItem> aDODList = new ArrayList<PartListItem>();
				PODProductNavigationResponse vPOdProductNavigationResp = null;
				// Both queries send the selected list's id as text and listsSeqNumber; only the
				// query constant differs.
				if (MPFPGlobals.isStockList) {
					vPOdProductNavigationResp = DodQuoteNavigation
							.getQuoteNavigation(
									MPFPConstants.STOCKLIST_QUERY, String
											.valueOf(MPFPGlobals.selectedListsItem
													.getId()),
									MPFPConstants.listsSeqNumber, mContext);
				} else {
					vPOdProductNavigationResp = DodQuoteNavigation
							.getQuoteNavigation(
									MPFPConstants.GENERALLIST_QUERY, String
											.valueOf(MPFPGlobals.selectedListsItem
													.getId()),
									MPFPConstants.listsSeqNumber, mContext);
				}

				// A response whose data area is null throws inside the try, and the general catch
				// turns that into the error message.
				if (vPOdProductNavigationResp != null) {
					QuoteType lQuoteType = vPOdProductNavigationResp
							.getDataArea().getProducts();
					if (lQuoteType != null) {
						QuoteLinesType lQuoteLinesType = lQuoteType.getLines();
						if (lQuoteLinesType != null) {
							List<QuoteLineType> lQuoteItems = lQuoteLinesType
									.getLine();

							for (QuoteLineType lQuoteLineType : lQuoteItems) {
								PartListItem aDODPartList = new PartListItem(
										lQuoteLineType, null);

								if (aDODPartList != null) {

									aDODList.add(aDODPartList);
								}
							}
						}
					}
				}

				// The global list is replaced even when empty; an empty result becomes the
				// zero_results message unless a message is already recorded.
				MPFPGlobals.aDodListsDetails = aDODList;
				if (MPFPGlobals.aDodListsDetails == null
						|| MPFPGlobals.aDodListsDetails.size() == 0) {
					if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
						Resources res = getResources();
						String zeroResults = res
								.getString(R.string.zero_results);
						MPFPGlobals.lastErrMsg = zeroResults;
					}
				} else {
					Log.d("MYPLACE4PARTSTAB",
							"Part list size "
									+ MPFPGlobals.aDodListsDetails.size());
				}
			} catch (java.lang.NumberFormatException nfExe) {
				Log.d("MYPLACE4PARTSTAB",
						"Exception in DodQuotes" + nfExe.getMessage() + ","
								+ nfExe.toString() + ","
								+ nfExe.getLocalizedMessage());

				// Both catches keep any earlier message and otherwise use the exception's text.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = nfExe.toString();
				}
			} catch (Exception exe) {
				Log.d("MYPLACE4PARTSTAB",
						"Exception in DodQuotes" + exe.getMessage() + ","
								+ exe.toString() + ","
								+ exe.getLocalizedMessage());

				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = exe.toString();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// Any non-empty message is treated as a failure and reloadData is skipped, so the rows
			// stay cleared.
			if (MPFPGlobals.lastErrMsg != null
					&& MPFPGlobals.lastErrMsg.length() > 0) {
				// Not attached: the message is dropped, else the next fetch on any screen reports it.
				if (getActivity() == null) {
					MPFPGlobals.lastErrMsg = "";
					return;
				}
				// The message text is matched case-insensitively to select the upgrade flow
				// instead of the error dialog.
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
				} else {

					errDialog = new AlertDialog.Builder(getActivity()).create();
					// Set up the error dialog.
					Resources res = getResources();
					String msg = MPFPGlobals.lastErrMsg;
					// The message is copied and then cleared before the dialog is shown, so it is
					// not reported again.
					MPFPGlobals.lastErrMsg = "";
					String buttonText = res.getString(R.string.ok_btn);
					errDialog.setTitle(R.string.alert_dialog_title);
					errDialog.setCancelable(false);
					errDialog.setMessage(msg);
					errDialog.setButton(buttonText,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									errDialog.dismiss();
								}
							});
					errDialog.setIcon(R.drawable.failure);
					// The progress dialog is dismissed before the error dialog is shown.
					listener.dismissProgressDialog();
					errDialog.show();
				}
			} else {
				reloadData();
				listener.dismissProgressDialog();
			}

			super.onPostExecute(result);
		}
	}

	public void dialogCancel() {
		// cancel(true) may interrupt the background thread, and a cancelled task skips
		// onPostExecute, so no rows or error dialog follow.
		showDODListsData.cancel(true);
	}

}
