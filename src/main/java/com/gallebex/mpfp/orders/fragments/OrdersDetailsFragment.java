/*
 * Loads and shows the lines of the order held in MPFPGlobals.selectedOrder. displayOrdersDetails
 * clears the shared part list and the details layout, then starts ShowOrdersData. That task
 * fetches the order's quote navigation on a worker thread, turns each non-null line into a
 * PartListItem and stores the result in MPFPGlobals.aDodOrderPartList. Failures and empty results
 * travel through MPFPGlobals.lastErrMsg: onPostExecute shows a force-upgrade prompt, shows an
 * alert, or calls reloadData to fill the header and the list. The host activity, cast to
 * OrdersTab, owns the progress dialog and the orders list view, and onCreateView must run before
 * displayOrdersDetails because clearList touches mainLayout.
 */
package com.gallebex.mpfp.orders.fragments;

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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.PartListItem;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.dod.DodQuoteNavigation;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.restpartlist.PODProductNavigationResponse;
import com.gallebex.mpfp.restpartlist.QuoteLineType;
import com.gallebex.mpfp.restpartlist.QuoteLinesType;
import com.gallebex.mpfp.restpartlist.QuoteType;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrdersDetailsFragment extends Fragment{

	private ListView listView;
	/**
	 * Holds the running fetch so dialogCancel can cancel it. It stays null until
	 * displayOrdersDetails first runs.
	 */
	private AsyncTask showOrdersData = null;
	private Context mContext;
	private OrdersTab listener;
	/**
	 * Copy of the last loaded lines. In this class it only decides whether the header details
	 * start expanded.
	 */
	private List<PartListItem> orders = new ArrayList<PartListItem>();
	private View parentView;
	private RelativeLayout headerBar;
	private RelativeLayout mainLayout;
	private LinearLayout headerLayout;
	private TextView confirmation;
	private TextView description;
	private TextView date;
	private TextView totalcost;
	private TextView location;
	private TextView headerText;
	
	/**
	 * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView partNumber;
		public TextView description;
		public TextView listPrice;
		public TextView costPrice;
		public TextView item_coreListPrice_TextView;
		public TextView item_coreCostPrice_TextView;
		public TableRow item_corePrice_TableRow;
		public TextView qty;
		public TextView freight;
        public TextView total;
        public TextView location;
    }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        listener = (OrdersTab) activity;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.orders_details, container, false);
		listView = (ListView) parentView.findViewById(R.id.OrdersDetails_ListView);		
		mainLayout = (RelativeLayout)parentView.findViewById(R.id.ordersDetails_mainLayout);
		// Both layouts start hidden. reloadData shows mainLayout, and headerLayout appears when
		// lines exist or when the header bar is tapped.
		mainLayout.setVisibility(View.GONE);
		headerLayout = (LinearLayout)parentView.findViewById(R.id.headerLayout_inOrders);
		headerLayout.setVisibility(View.GONE);
    	headerBar = (RelativeLayout)parentView.findViewById(R.id.headerBar_inOrders);
    	headerBar.setOnClickListener(headerBarListener);
    	confirmation = (TextView)parentView.findViewById(R.id.confirmation_inOrders);
    	description = (TextView)parentView.findViewById(R.id.description_inheader_inOrders);
    	date = (TextView)parentView.findViewById(R.id.date_inOrders);
    	totalcost = (TextView)parentView.findViewById(R.id.totalcost_inOrders);
    	location = (TextView)parentView.findViewById(R.id.location_inOrders);
    	headerText = (TextView)parentView.findViewById(R.id.headerText_inOrders);
		
		return parentView;
	}
	
	/**
	 * Requires selectedOrder to be set, because the background fetch reads its id.
	 */
	public void displayOrdersDetails() {
		clearList(true);
		showOrdersData = new ShowOrdersData().execute();
	}
	
	private void reloadData(List<PartListItem> aDodOrdersPartList) {
		
		// The adapter wraps MPFPGlobals.aDodOrderPartList itself rather than the parameter or
		// orders, so clearList(true) empties the same list the rows are drawn from.
		listView.setAdapter(new MyAdapter(mContext, R.layout.orders_details_chlidview, MPFPGlobals.aDodOrderPartList));
		if (confirmation != null) {
			confirmation.setText(MPFPGlobals.selectedOrder.getConfirmation().toString());
		} 
		if (description != null) {
			description.setText(MPFPGlobals.selectedOrder.getDescription());
		} 
		if (date != null) {				
			date.setText(MPFPGlobals.convertLongToDate(MPFPGlobals.selectedOrder.getDate()));
		} 
		
		// DecimalFormatSymbols for Locale.US keeps '.' as the decimal separator whatever the
		// device locale is.
		final DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat, new DecimalFormatSymbols(Locale.US));
		
		if (totalcost != null) {
			totalcost.setText("$"+df.format(MPFPGlobals.selectedOrder.getAmount()));
		} 
		
		if (location != null) {
			location.setText(MPFPGlobals.selectedOrder.getLocation().getLocationDescription());
		} 
		
		headerText.setText(String.valueOf(MPFPGlobals.selectedOrder.getId()));
		
		// Passing false empties only the local copy, so the global list backing the adapter is
		// kept.
		clearList(false);
		for(PartListItem part : aDodOrdersPartList) {
			orders.add(part); 
		}
		// The details start expanded only when the order has at least one line. With zero lines
		// they stay collapsed until the header bar is tapped.
		if(orders.size() > 0){
			headerLayout.setVisibility(View.VISIBLE);
		}else{
			headerLayout.setVisibility(View.GONE);
		}
		mainLayout.setVisibility(View.VISIBLE);
		listener.orders_listView.setVisibility(View.VISIBLE);
		
	}
	public void clearList(boolean clearGlobals) {
		
		// When globals are cleared, the details layout is also hidden so the previous order is not
		// visible while the next one loads.
		if (clearGlobals) {
			if (MPFPGlobals.aDodOrderPartList != null)
				MPFPGlobals.aDodOrderPartList.clear();
			mainLayout.setVisibility(View.GONE);
		}
		
		if (orders != null)
			orders.clear();
	}
	
	/**
	 * Untyped AsyncTask: onPreExecute and onPostExecute run on the UI thread, and doInBackground
	 * runs on a worker thread. Its results are passed back through MPFPGlobals, not through the
	 * return value.
	 */
	class ShowOrdersData extends AsyncTask {
		private AlertDialog errDialog;
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			// The message is reset first, so the checks below see only messages recorded during
			// this fetch, including any the navigation call sets.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog(1);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			
			try {
				List<PartListItem> parts = new ArrayList<PartListItem>();				
				// Queries by the selected order's id, converted to a string, with the orders
				// sequence number.
				final PODProductNavigationResponse data = DodQuoteNavigation.getQuoteNavigation(MPFPConstants.ORDER_QUERY,String.valueOf(MPFPGlobals.selectedOrder.getId()), MPFPConstants.ordersSeqNumber,mContext);
				if(data != null){					
					QuoteType products = data.getDataArea().getProducts();
					if (products != null) {
						QuoteLinesType lineData =  products.getLines();
						if (lineData != null) {
							List<QuoteLineType> lines = lineData.getLine();			         
							for (final QuoteLineType item : lines) {
								PartListItem part = null;
								// Null lines are skipped, so parts holds exactly the non-null
								// lines in server order.
								if (item != null) {
									part = new PartListItem(item,null);										
								}
								if (part != null) {
									parts.add(part);
								}					
							}
							
						}
					}
				}
				
				// The global is replaced even when data, products or lines were null, leaving it
				// empty in that case.
				MPFPGlobals.aDodOrderPartList = parts;
				
				// An empty result only becomes an error when nothing else has been recorded. For
				// example, null data with an empty lastErrMsg sets the zero_results text, so the
				// alert path runs instead of reloadData.
				if ( ( MPFPGlobals.aDodOrderPartList == null || MPFPGlobals.aDodOrderPartList.size() == 0 ) && !Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					final String noRecords = getResources().getString(R.string.zero_results);
					MPFPGlobals.lastErrMsg = noRecords;
				}
									
			} catch (NumberFormatException e) {
				Log.d("MYPLACE4PARTSTAB","Exception in DodOrders" + e.getMessage() + ","+ e.toString() + "," + e.getLocalizedMessage());
				// An earlier message takes priority over the exception text. Both catch blocks
				// handle the exception the same way.
				if ( !Utils.isValidString(MPFPGlobals.lastErrMsg) ) 
					MPFPGlobals.lastErrMsg = e.toString();
			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB","Exception in DodOrders" + e.getMessage() + ","+ e.toString() + "," + e.getLocalizedMessage());
				if ( !Utils.isValidString(MPFPGlobals.lastErrMsg) ) 
					MPFPGlobals.lastErrMsg = e.toString();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0) { 
				// Not attached: the message is dropped, else the next fetch on any screen reports it.
				if (getActivity() == null) {
					MPFPGlobals.lastErrMsg = "";
					return;
				}
				// The comparison ignores case. This branch opens the upgrade flow instead of the
				// alert and does not reset lastErrMsg.
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title),
												   getActivity().getString(R.string.version_confirmation),
												   getActivity().getString(R.string.ok_btn),getString(R.string.could_not_open_market));
				} else {
					errDialog = new AlertDialog.Builder(getActivity()).create();
					Resources res = getResources();
					// The message is copied and the global cleared before the dialog is built, so
					// the next fetch starts without it while the dialog still shows it.
					String errMsg = MPFPGlobals.lastErrMsg;
					MPFPGlobals.lastErrMsg = "";
					String okMsg = res.getString(R.string.ok_btn);
					errDialog.setTitle(R.string.alert_dialog_title);
					// Not cancelable: only the OK button closes the alert.
					errDialog.setCancelable(false);
					errDialog.setMessage(errMsg);
			        errDialog.setButton(okMsg, new DialogInterface.OnClickListener() {
			    		@Override
			    		public void onClick(DialogInterface dialog, int which) {
			    			errDialog.dismiss();
			    		}
			        });
			        errDialog.setIcon(R.drawable.failure);
			        // The progress dialog is dismissed before the alert appears so the two are not
			        // shown together.
			        listener.dismissProgressDialog();
			        errDialog.show();
				}
			} else {
				// Success path: the views are filled from the freshly stored global list before
				// the progress dialog is dismissed.
				reloadData(MPFPGlobals.aDodOrderPartList);
				listener.dismissProgressDialog();
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	public void dialogCancel() {
		// Needs displayOrdersDetails to have run at least once, since showOrdersData is null
		// before that. Once cancelled, AsyncTask skips onPostExecute, so neither an alert nor
		// reloadData follows.
		showOrdersData.cancel(true);
	}
	
	/**
	 * Toggles the header details and swaps the expander icon. v is the header bar, so the
	 * indicator is looked up inside it.
	 */
	private View.OnClickListener headerBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView headerIndicator = (ImageView)v.findViewById(R.id.headerIndicator_inOrders);
			if(headerLayout.getVisibility() == View.GONE){
				headerIndicator.setImageResource(R.drawable.expander_ic_maximized);
				headerLayout.setVisibility(View.VISIBLE);
			}else{
				headerIndicator.setImageResource(R.drawable.expander_ic_minimized);
				headerLayout.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 0 is passed to the superclass as the resource because getView always inflates layoutId
	 * itself.
	 */
	public class MyAdapter extends ArrayAdapter<PartListItem> {
	        
	        private int layoutId;
		    private LayoutInflater inflater ;
		    private Context mContext;
	                
		    public MyAdapter(final Context context, final int layoutId,List<PartListItem> aDodOrderParts) {
	                super(context, 0, aDodOrderParts);
	                mContext = context;
	                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                this.layoutId = layoutId;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	                ViewHolder holder;
	                
	                if (convertView == null) {
	                	convertView = inflater.inflate(layoutId, parent, false);
	                	holder = new ViewHolder();
                        holder.partNumber = (TextView) convertView.findViewById(R.id.item_PartNumber_TextView);
                        holder.description = (TextView) convertView.findViewById(R.id.description_TextView);
                        holder.listPrice = (TextView) convertView.findViewById(R.id.item_ListPrice_TextView);
                        holder.costPrice = (TextView) convertView.findViewById(R.id.item_CostPrice_TextView);
                        holder.item_coreCostPrice_TextView = (TextView) convertView.findViewById(R.id.item_coreCostPrice_TextView);
                        holder.item_coreListPrice_TextView = (TextView) convertView.findViewById(R.id.item_coreListPrice_TextView);
                        holder.item_corePrice_TableRow = (TableRow) convertView.findViewById(R.id.item_corePrice_TableRow);
                        holder.qty = (TextView) convertView.findViewById(R.id.item_QtyShow_InCart_TextView);
                        holder.freight = (TextView) convertView.findViewById(R.id.freight_TextView);                        
                        holder.total = (TextView) convertView.findViewById(R.id.total_TextView);
                        holder.location = (TextView) convertView.findViewById(R.id.part_AvailablilityShow_TextView);
                        
	                	convertView.setTag(holder);
	                	
	                } else {
	                	holder = (ViewHolder) convertView.getTag();
	                }
	                final PartListItem aDodOrdersPartList = getItem(position);
	                
	                final DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat, new DecimalFormatSymbols(Locale.US));
	                
	                holder.partNumber.setText(aDodOrdersPartList.getPartNumberLineCode());
	                holder.description.setText(""+aDodOrdersPartList.getLine().getOrderItem().getDescription());
	                holder.listPrice.setText("$"+df.format(aDodOrdersPartList.getListPrice()));
	                holder.costPrice.setText("$"+df.format(aDodOrdersPartList.getCostPrice()));
	                
	                // The core row is shown when either core price is present. Otherwise its texts
	                // are cleared and the row hidden, so a recycled row does not keep another
	                // part's core prices.
	                if(aDodOrdersPartList.getCoreListPrice() != null || aDodOrdersPartList.getCoreCostPrice() != null){
	                	holder.item_coreListPrice_TextView.setText("$"+df.format(aDodOrdersPartList.getCoreListPrice()));
	                	holder.item_coreCostPrice_TextView.setText("$"+df.format(aDodOrdersPartList.getCoreCostPrice()));
	                	holder.item_corePrice_TableRow.setVisibility(View.VISIBLE);
	                }else{
	                	holder.item_coreListPrice_TextView.setText("");
	                	holder.item_coreCostPrice_TextView.setText("");
	                	holder.item_corePrice_TableRow.setVisibility(View.GONE);
	                }
	            			
	            	// Stays null when the line has no order quantity. The quantity text is then
	            	// blank, and null is what goes to getSuitableLocation.
	            	BigInteger qty = null;
	            	final OrderQuantityType orderQuantity = aDodOrdersPartList.getLine().getOrderQuantity();
	            	if (orderQuantity != null) {
	            		qty = orderQuantity.getValue();
	            	}
	                
	                holder.qty.setText(qty != null ? qty + "" : "");	                	                
	                holder.total.setText("$"+df.format(aDodOrdersPartList.getTotal()));
	                final String[] locations = aDodOrdersPartList.getLocationsAsString();
	                // The chosen index is checked against the array, so the location is left blank
	                // when it is out of range. For example, with two locations an index of 2 gives
	                // an empty text.
	                final int pos = aDodOrdersPartList.getSuitableLocation(qty);
	                if (locations.length > pos) {
	                	holder.location.setText(""+locations[pos]);
	                } else {
	                	holder.location.setText("");
	                }
	                
	                return convertView;
	        }
	        
	        /**
	         * Only delegates to the superclass. The behaviour is the same as without the override.
	         */
	        @Override
	        public void notifyDataSetChanged() {
	        	super.notifyDataSetChanged();
	        }
	}
}
