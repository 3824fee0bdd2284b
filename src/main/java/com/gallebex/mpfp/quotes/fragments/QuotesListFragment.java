/*
 * Lists quote documents for the search text in MPFPGlobals and tracks the one the user picks.
 * displayQuotes clears old results and runs ShowQuotes, which fetches and orders the documents off
 * the UI thread into MPFPGlobals.aDodQuotesList and reports problems through
 * MPFPGlobals.lastErrMsg. Its UI-thread step then shows an error or upgrade prompt, or copies the
 * documents into the local list behind the adapter. Tapping a row stores it as
 * MPFPGlobals.selectedQuote, repaints the highlight and asks the hosting QuotesTab to show view 1.
 */
package com.gallebex.mpfp.quotes.fragments;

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
import android.widget.ListView;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.dod.DocumentListItem;
import com.gallebex.mpfp.dod.DodDocumentNavigation;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuotesListFragment extends Fragment {

	private QuotesTab listener;
	private View parentView;
	private ListView listView;
	private Context mContext;
	private MyAdapter adapter;
	/**
	 * The adapter is built over this same list instance, so adding or clearing items here and then
	 * calling refresh changes what the ListView shows; replacing the list would detach it from the
	 * adapter.
	 */
	private List<DocumentListItem> list = new ArrayList<DocumentListItem>();
	/**
	 * Kept so dialogCancel can cancel the running fetch.
	 */
	private AsyncTask showQuotes;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		listener = (QuotesTab) activity;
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

	public void displayQuotes() {
		// Clearing first drops the previous results and selection, so the new fetch fills an empty
		// list.
		clearList(true);
		showQuotes = new ShowQuotes().execute();
		listener.quoteSearchView.setVisibility(View.VISIBLE);

	}

	public void clearList(boolean clearGlobals) {
		// With clearGlobals, the shared quote list and selection are wiped as well, and the list
		// view stays hidden until reloadData shows it again. Without it, only the local list is
		// emptied.
		if (clearGlobals) {
			listener.quotes_listView.setVisibility(View.GONE);

			if (MPFPGlobals.aDodQuotesList != null) {
				MPFPGlobals.aDodQuotesList.clear();
			}
			MPFPGlobals.selectedQuote = null;
		}

		if (list != null)
			list.clear();
		refresh();
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MPFPGlobals.selectedQuote = (DocumentListItem) parent.getAdapter()
					.getItem(position);

			refresh();
			
			if (listener != null)
            {
                listener.show(1); 
            }
		}
	};

	public class ViewHolder {
		public TextView makeItem;
	}

	public class MyAdapter extends ArrayAdapter<DocumentListItem> {
		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layout,
				List<DocumentListItem> aQuoteList) {
			// The resource id passed up is 0 because getView inflates layoutId itself.
			super(context, 0, aQuoteList);
			inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layout;
		}

		public View getView(int position, View row, ViewGroup parent) {
			// To improve scrolling speed
			ViewHolder av = null;
			// A recycled row already carries its ViewHolder in its tag, so the label lookup runs
			// only once per new row.
			if (row == null) {
				row = inflater.inflate(layoutId, parent, false);
				av = new ViewHolder();
				av.makeItem = (TextView) row.findViewById(R.id.cl_Label);
				row.setTag(av);
			} else {
				av = (ViewHolder) row.getTag();
			}

			DocumentListItem aDodQuoteItem = getItem(position);
			av.makeItem.setText("" + aDodQuoteItem.getId());

			// Both branches set a background because recycled rows keep their last colour; only
			// the row equal to the selected quote gets back_color_1.
			if ((MPFPGlobals.selectedQuote != null)
					&& (MPFPGlobals.selectedQuote.equals(aDodQuoteItem))) {
				row.setBackgroundResource(R.color.back_color_1);
			} else {
				row.setBackgroundResource(R.color.back_color_0);

			}
			return row;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}


	class ShowQuotes extends AsyncTask {
		private AlertDialog errorDlg;
		@Override
		protected void onPreExecute() {
			// Cleared before the fetch so a message from an earlier run is not taken as this run's
			// failure.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog(0);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				MPFPGlobals.aDodQuotesList = DodDocumentNavigation
						.getDocumentList(MPFPConstants.QUOTE_QUERY, MPFPGlobals.quoteSearchText,
								mContext);

				// Sorting then reversing leaves the documents in descending natural order.
				Collections.sort(MPFPGlobals.aDodQuotesList);
				Collections.reverse(MPFPGlobals.aDodQuotesList);

				// An empty result counts as an error only when the fetch left no message of its
				// own; in that case the zero-results text becomes the message.
				if ((MPFPGlobals.aDodQuotesList == null || MPFPGlobals.aDodQuotesList
						.size() == 0)
						&& (!Utils.isValidString(MPFPGlobals.lastErrMsg))) {
					String noRecords = QuotesListFragment.this.getResources()
							.getString(R.string.zero_results);
					MPFPGlobals.lastErrMsg = noRecords;
				}
			} catch (NumberFormatException e) {
				Log.d("MYPLACE4PARTSTAB",
						"Exception in DodQuotes" + e.getMessage() + ","
								+ e.toString() + ","
								+ e.getLocalizedMessage());
				// A message already set during the fetch takes precedence over the exception text.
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

		protected void onPostExecute(Object result) {
			if ((MPFPGlobals.lastErrMsg != null)
					&& (MPFPGlobals.lastErrMsg.length() > 0)) {
				// The text "Force Upgrade", in any letter case, starts the upgrade flow instead of
				// an error dialog.
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext, getActivity().getString(
							R.string.alert_dialog_title), getActivity()
							.getString(R.string.version_confirmation),
							getActivity().getString(R.string.ok_btn),
							getString(R.string.could_not_open_market));
				}
				else {
					errorDlg = new AlertDialog.Builder(getActivity()).create();
					errorDlg.setTitle(R.string.alert_dialog_title);
					errorDlg.setCancelable(false);
					Resources res = QuotesListFragment.this.getResources();
					String errMsg = MPFPGlobals.lastErrMsg;
					// Cleared before the dialog appears, so the next fetch starts without a
					// pending message.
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
			} else {
				// With no message, the fetched documents are appended to the local list that
				// displayQuotes already emptied.
				reloadData(MPFPGlobals.aDodQuotesList);
				listener.dismissProgressDialog();
			}

			Log.d("MYPLACE4PARTSTAB", "Displaying Quotes");
			super.onPostExecute(result);
		}
	}

	public void reloadData(List<DocumentListItem> quote) {
		for (DocumentListItem item : quote) {
			list.add(item);
		}
		listener.quotes_listView.setVisibility(View.VISIBLE);
		refresh();
	}

	public void dialogCancel() {
		// Passing true may interrupt the background fetch. A cancelled AsyncTask calls onCancelled
		// instead of onPostExecute, so no list or dialog update follows.
		showQuotes.cancel(true);
		
	}
}
