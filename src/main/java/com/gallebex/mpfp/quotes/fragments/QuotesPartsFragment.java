/*
 * Shows the parts of the quote held in MPFPGlobals.selectedQuote. displayParts clears the previous
 * data and starts ShowQuoteParts, which fetches the quote's lines off the main thread, flattens
 * each line and its sublines into MPFPGlobals.aDodQuotesPartList, and mirrors them as PLObjects in
 * MPFPGlobals.dodQuotesPartList. On success onPostExecute calls reloadData to fill the header and
 * bind MyAdapter; otherwise it shows the message left in MPFPGlobals.lastErrMsg. The host
 * QuotesTab owns the progress dialog, and viewCartOnClick puts each loaded part in the cart and
 * opens MyCart.
 */
package com.gallebex.mpfp.quotes.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.seldenix.mpfpt.MyCart;
import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.choicetabs.SecondChoiceTabBar;
import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.data.PartListItem;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.dod.DodQuoteNavigation;
import com.gallebex.mpfp.partorder.Order;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.restpartlist.PODProductNavigationResponse;
import com.gallebex.mpfp.restpartlist.QuoteLineType;
import com.gallebex.mpfp.restpartlist.QuoteLinesType;
import com.gallebex.mpfp.restpartlist.QuoteSubLineType;
import com.gallebex.mpfp.restpartlist.QuoteSublinesType;
import com.gallebex.mpfp.restpartlist.QuoteType;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuotesPartsFragment extends Fragment{
	
	private Context mContext;
	private View parentView;
	/**
	 * Host activity, used for the shared progress dialog and, through its parent, for refreshing
	 * the cart total.
	 */
	private QuotesTab listener;
	/**
	 * Local copy of the parts last shown; its size decides whether the header details start
	 * expanded.
	 */
	private List<PartListItem> quotes = new ArrayList<PartListItem>();
	private ListView listView;
	/**
	 * Task started by displayParts; kept so dialogCancel can stop it.
	 */
	private AsyncTask showQuoteParts;
	
	private RelativeLayout  mainLayout;
	private LinearLayout headerLayout;
	private RelativeLayout headerBar; 
	private TextView comments ;
	private TextView description;
	private TextView date;
	private TextView totalcost;
	private TextView ponumber;
	private TextView type;
	private TextView headerText;
	private Button viewCart;
	
	 @Override
	 public void onAttach(Activity activity) {
		 
		 super.onAttach(activity);
		 // The application context is what MyAdapter and the MyCart intent receive.
		 this.mContext = activity.getApplicationContext();		 
		 // The host must be a QuotesTab, or this cast throws when the fragment is attached.
		 this.listener = (QuotesTab) activity;
	 }
	 
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		 parentView = inflater.inflate(R.layout.quotes_details, container, false);
		 		 
		 listView = (ListView) parentView.findViewById(R.id.QuotesDetails_ListView);
		 mainLayout = (RelativeLayout)parentView.findViewById(R.id.quotesDetails_mainLayout);
		 // Kept hidden until reloadData runs after a successful load, so nothing shows while
		 // loading or after an error.
		 mainLayout.setVisibility(View.GONE);
		 
		 headerLayout = (LinearLayout)parentView.findViewById(R.id.headerLayout_inQuotes);
		 // Header details start collapsed; a click on headerBar toggles them.
		 headerLayout.setVisibility(View.GONE);
		
		 headerBar=(RelativeLayout)parentView.findViewById(R.id.headerBar_inQuotes);
		 headerBar.setOnClickListener(headerBarListener);
		 
		 comments = (TextView)parentView.findViewById(R.id.comments_inQuotes);
		 description = (TextView)parentView.findViewById(R.id.description_inheader_inQuotes);
		 date = (TextView)parentView.findViewById(R.id.date_inQuotes);
		 totalcost = (TextView)parentView.findViewById(R.id.totalcost_inQuotes);
		 ponumber = (TextView)parentView.findViewById(R.id.poNumber_inQuotes);
		 type = (TextView)parentView.findViewById(R.id.type_inQuotes);
		 headerText = (TextView)parentView.findViewById(R.id.headerText_inQuotes);
		
		 viewCart = (Button) parentView.findViewById(R.id.viewCart_inQuotes);
		 viewCart.setOnClickListener(viewCartListener);
		 
		 return parentView;
	 }
	     
    /**
     * Entry point used by QuotesTab.getFragment when position 1 is shown.
     */
    public void displayParts() {
    	
    	// Clearing the globals and hiding the main layout first keeps the previous quote's parts
    	// off screen while the new ones load.
    	clearList(true);
 
    	showQuoteParts = new ShowQuoteParts().execute();
		
    }
	
    /**
     * Runs on the main thread from onPostExecute after a load with no error message. The adapter
     * is bound to the global list while the parameter is appended to quotes; the only caller
     * passes that same global list, so both hold the same parts.
     */
    private  void reloadData(List<PartListItem> aDodQuotesPartList)
    {    	
   		listView.setAdapter(new MyAdapter(mContext, R.layout.orders_details_chlidview, MPFPGlobals.aDodQuotesPartList));
   		  		
		if(comments != null)
			comments.setText(MPFPGlobals.selectedQuote.getComment().toString());
		
		if(description!=null)
			description.setText(MPFPGlobals.selectedQuote.getDescription() );
			
		if(date!=null)
			date.setText(MPFPGlobals.convertLongToDate(MPFPGlobals.selectedQuote.getDate()));
			
		// US symbols keep '.' as the decimal separator whatever the device locale.
		DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat, new DecimalFormatSymbols(Locale.US));
		if(totalcost!=null)
			totalcost.setText("$" + df.format(MPFPGlobals.selectedQuote.getAmount()));
			
		if(ponumber!=null)
			ponumber.setText(MPFPGlobals.selectedQuote.getPonumber().toString());
		
		if(type!=null)
			type.setText(MPFPGlobals.selectedQuote.getQuoteTypeDescription().toString());

		// The header bar shows the quote id.
		headerText.setText(String.valueOf(MPFPGlobals.selectedQuote.getId()));
		for (PartListItem part : aDodQuotesPartList) {
			quotes.add(part);    		
    	}
		// With at least one part the details open expanded; with zero they stay collapsed.
		if(quotes.size()>0)
			headerLayout.setVisibility(View.VISIBLE);
		else
			headerLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
    }
    
    private View.OnClickListener viewCartListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewCartOnClick();
		}
    }; 
        
    /**
     * Runs from the View Cart button after a load has filled MPFPGlobals.dodQuotesPartList.
     */
    public void viewCartOnClick() {

    	 for (PLObject selectedPartListItem : MPFPGlobals.dodQuotesPartList) {
    		    selectedPartListItem.setAddedToCart(true);
		        
	    	    // When a line has no order quantity the PLObject keeps the quantity convertPart
	    	    // gave it, which is zero.
	    	    if(selectedPartListItem.getLine().getOrderQuantity() != null)
	    	    	selectedPartListItem.setOrderedQty(selectedPartListItem.getLine().getOrderQuantity().getValue());
    
	    	        Order orderItem = new Order(1, selectedPartListItem.getPartUniqueKey(),selectedPartListItem); 
	    	        MPFPGlobals.orderList.placeOrder(orderItem);    	   		    
    	 
    	 }
    	 
	    // The parent of the QuotesTab host must be a SecondChoiceTabBar; its total is refreshed
	    // after all orders are placed and before MyCart opens.
	    SecondChoiceTabBar tabBar = (SecondChoiceTabBar)listener.getParent();
		tabBar.refreshTotal();
			
		// create an Intent to take you over to a new activity
		Intent intent = new Intent(mContext, MyCart.class);
		startActivity(intent);
	    
    }

    /**
	 * Class MyAdapter to populate ListView
	 */
    public class MyAdapter  extends  ArrayAdapter<PartListItem> {

    	private Context mContext;
    	private int layoutId;
    	private LayoutInflater inflater;

    	/**
    	 * Resource 0 goes to the superclass because getView inflates layoutId itself.
    	 */
    	public MyAdapter(Context context, int layoutId, List<PartListItem> aDodQuoteParts) {
    	
		    super(context, 0, aDodQuoteParts);
		    this.mContext = context;
		    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    this.layoutId = layoutId;
    	}
	

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
		
    		PartListItem aDodQuotesPartList = null;
    		final ViewHolder viewHolder;
		    // A new row is inflated and its views cached in a ViewHolder; a recycled row reuses
		    // the holder from its tag.
		    if (convertView == null) {
		    	convertView = inflater.inflate(layoutId, parent, false);
		    	viewHolder = new ViewHolder();
		        viewHolder.partNumber= (TextView) convertView.findViewById(R.id.item_PartNumber_TextView);
		        viewHolder.description= (TextView) convertView.findViewById(R.id.description_TextView);
		        viewHolder.listPrice= (TextView) convertView.findViewById(R.id.item_ListPrice_TextView);
		        viewHolder.costPrice= (TextView) convertView.findViewById(R.id.item_CostPrice_TextView);
		        viewHolder.item_coreCostPrice_TextView= (TextView) convertView.findViewById(R.id.item_coreCostPrice_TextView);
		        viewHolder.item_coreListPrice_TextView= (TextView) convertView.findViewById(R.id.item_coreListPrice_TextView);
		        viewHolder.item_corePrice_TableRow= (TableRow) convertView.findViewById(R.id.item_corePrice_TableRow);
		        viewHolder.qty= (TextView) convertView.findViewById(R.id.item_QtyShow_InCart_TextView);
		        viewHolder.freight= (TextView) convertView.findViewById(R.id.freight_TextView);
		        viewHolder.total= (TextView) convertView.findViewById(R.id.total_TextView);
		        viewHolder.location= (TextView) convertView.findViewById(R.id.part_AvailablilityShow_TextView);
		        
		        convertView.setTag(viewHolder);
		    } else {
		    	viewHolder = (ViewHolder) convertView.getTag();
		    }
		     
		     aDodQuotesPartList = getItem(position);
		     
		     DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat,new DecimalFormatSymbols(Locale.US));
		     
		     	viewHolder.partNumber.setText(aDodQuotesPartList.getPartNumberLineCode());
		     	viewHolder.description.setText( aDodQuotesPartList.getLine().getOrderItem().getDescription() + "");
				viewHolder.listPrice.setText("$" + df.format(aDodQuotesPartList.getListPrice()));
		      	viewHolder.costPrice.setText("$" + df.format(aDodQuotesPartList.getCostPrice()));
		      	
		      	// The core row shows when either core price is above zero: core list 0 and core
		      	// cost 12.50 shows both prices, both zero hides it. Text is also cleared in the
		      	// hidden case so a recycled row carries no old values.
		      	if ((aDodQuotesPartList.getCoreListPrice().compareTo(BigDecimal.ZERO) > 0) || (aDodQuotesPartList.getCoreCostPrice().compareTo(BigDecimal.ZERO) > 0)) {
		      		viewHolder.item_coreListPrice_TextView.setText("$" + df.format(aDodQuotesPartList.getCoreListPrice()));
		      		viewHolder.item_coreCostPrice_TextView.setText("$" + df.format(aDodQuotesPartList.getCoreCostPrice()));
		      		viewHolder.item_corePrice_TableRow.setVisibility(View.VISIBLE);
		      	} else {
		      		viewHolder.item_coreListPrice_TextView.setText("");
		      		viewHolder.item_coreCostPrice_TextView.setText("");
		      		viewHolder.item_corePrice_TableRow.setVisibility(View.GONE);
		      	}
		      	
		      	// A line without an order quantity shows and uses a quantity of zero.
		      	BigInteger qty = BigInteger.ZERO;
		      	OrderQuantityType orderQuantity = aDodQuotesPartList.getLine().getOrderQuantity();
		        if(orderQuantity != null)
		        	qty = orderQuantity.getValue();
			 	    
			    viewHolder.qty.setText(qty + "");
			   
			    viewHolder.total.setText("$" + df.format(aDodQuotesPartList.getTotal()));
			  
				String []locations = aDodQuotesPartList.getLocationsAsString();
			    // The location shown is the one getSuitableLocation picks for this quantity; with
			    // three locations an index of 3 or more shows an empty text.
			    int pos = aDodQuotesPartList.getSuitableLocation(qty);
			    if(locations.length > pos )				
    				viewHolder.location.setText(locations[pos] + "" );
			    else
			    	viewHolder.location.setText("");

		    return convertView; 	        		       
			    
    	}
    	
    	@Override
    	public void notifyDataSetChanged() {
            
    		super.notifyDataSetChanged();
           
    	}
    }
    
    /**
     * With true, it also empties the shared parts list and hides the main layout; with false only
     * the local copy is cleared.
     */
    public void clearList(boolean clearGlobals)
    {
    	if(clearGlobals == true) {
    		
	    	if(MPFPGlobals.aDodQuotesPartList != null )
	    		MPFPGlobals.aDodQuotesPartList.clear();
	    	
	    	mainLayout.setVisibility(View.GONE);    	
    	}
    	
    	if(quotes != null)
    	    quotes.clear();

    }
    
    /**
     * Reached through the Cancel button of QuotesTab's progress dialog; displayParts must have run
     * first so the task exists, and cancel(true) allows interrupting the background thread.
     */
    public void dialogCancel() {
    	showQuoteParts.cancel(true);
    }
    
    private View.OnClickListener headerBarListener = new View.OnClickListener() {  
		@Override
		public void onClick(View v) {
			// The indicator is looked up inside the clicked header bar, and its icon follows the
			// expanded or collapsed state.
			ImageView headerIndicator=(ImageView)v.findViewById(R.id.headerIndicator_inQuotes);
			if (headerLayout.getVisibility() == View.GONE){
				headerIndicator.setImageResource(R.drawable.expander_ic_maximized); 
				headerLayout.setVisibility(View.VISIBLE);
			}
			else{
				headerIndicator.setImageResource(R.drawable.expander_ic_minimized); 
				headerLayout.setVisibility(View.GONE);
	     	}
			
		}		
	};
	
    /**
     * Background load of the selected quote's lines; its result travels through MPFPGlobals, not
     * through the return value.
     */
    class ShowQuoteParts extends AsyncTask {

		/* variables to show dialog on error conditions */
		private AlertDialog errDialog;
		private ProgressDialog dialog;

		@Override
	    protected void onPreExecute()
	    {
			
			// Reset so only messages from this run decide between the error dialog and reloadData.
			MPFPGlobals.lastErrMsg = "";
			// Id 1 is the position QuotesTab.getFragment maps to this fragment, so the dialog's
			// Cancel reaches dialogCancel here.
			listener.showProgressDialog(1);

	    }
	    @Override
	    protected Object doInBackground(Object... params)
	    {
	    	try{
	    		
	    		List<PartListItem> parts = new ArrayList<PartListItem>();

	    		/* Request the lines of the selected quote. */        		
        		PODProductNavigationResponse data = DodQuoteNavigation.getQuoteNavigation(MPFPConstants.QUOTE_QUERY,String.valueOf(MPFPGlobals.selectedQuote.getId()),MPFPConstants.quotesSeqNumber, mContext);

	        	// A missing response, products or lines each leave parts empty, which becomes the
	        	// no-results message below.
	        	if(data!= null)
        		{
        			QuoteType p = data.getDataArea().getProducts();
        			
        			if(p!=null)
        			{
        			  QuoteLinesType l = p.getLines();
        		
	       			  if (l != null) {
	        				
	        				List<QuoteLineType> lines = l.getLine();
	                        int index = 0;
	        				// Each line is followed by its sublines in order: line A with sublines
	        				// A1 and A2 then line B gives [A, A1, A2, B].
	        				for(QuoteLineType item : lines){
	        					
	        					PartListItem part = new PartListItem(item, null);
	        					if (part != null)
	        						parts.add(part);


	        					QuoteSublinesType subLines = item.getSublines();
	        					if(subLines != null){
	        						List<QuoteSubLineType> subLine = subLines.getSubLine();
	        						
	        						for (QuoteSubLineType sLine : subLine) {
	        							index++;
	        							PartListItem subLinePart = new PartListItem(sLine, null);
	        							parts.add(subLinePart);
	        							
	        						}
	        						
	        					}
	        					index++;
	        				}
	        			}  
        			
        		 }
        	  }
        		
        		// Both shared lists are replaced on every successful run, so the adapter and
        		// viewCartOnClick see the same parts in the same order.
        		MPFPGlobals.aDodQuotesPartList = parts; //For DOD Quotes
              
        		MPFPGlobals.dodQuotesPartList = convertPart(MPFPGlobals.aDodQuotesPartList);
        		
        		// An empty result becomes the zero-results message unless another message was
        		// already set, so onPostExecute shows an alert instead of the list.
        		if (MPFPGlobals.aDodQuotesPartList == null || MPFPGlobals.aDodQuotesPartList.size() == 0) {
	        		 mainLayout.setVisibility(View.GONE);
	        		 if (Utils.isValidString(MPFPGlobals.lastErrMsg) == false) {
	        			 Resources res = getResources();
	        			 String noRecords = res.getString(R.string.zero_results);
	        			 MPFPGlobals.lastErrMsg = noRecords;
	        		 } 
	        	 }
	        		
    		}catch (NumberFormatException nfe) {
    			
                Log.d("MYPLACE4PARTSTAB","Exception in DodQuotes"+ nfe.getMessage() + "," + nfe.toString() + "," + nfe.getLocalizedMessage());
                // Only the first message of a run is kept; a later exception does not overwrite
                // it.
                if (Utils.isValidString(MPFPGlobals.lastErrMsg) == false)
                  MPFPGlobals.lastErrMsg = nfe.toString();
             }catch (Exception ex) {
    			
                Log.d("MYPLACE4PARTSTAB","Exception in DodQuotes"+ ex.getMessage() + "," + ex.toString() + "," + ex.getLocalizedMessage());
                if (Utils.isValidString(MPFPGlobals.lastErrMsg) == false)
                  MPFPGlobals.lastErrMsg = ex.toString();
             }
	    	
	    	return null;
	     }
	    
	    @Override
	    protected void onPostExecute(Object result) {
	    	
	    	// Any non-empty message means failure; an empty one means parts were loaded.
	    	if (MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0) {
				
				// This exact text, in any letter case, starts the upgrade flow instead of an error
				// alert.
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")){
					
					listener.dismissProgressDialog(); //Dismiss progress dialog first
					
					Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title), getActivity().getString(R.string.version_confirmation), 
							getActivity().getString(R.string.ok_btn),getString(R.string.could_not_open_market)); 
					
				} else {
					errDialog = new AlertDialog.Builder(getActivity()).create();
					Resources res = getResources();
					String errMsg = MPFPGlobals.lastErrMsg;
					// Cleared before the alert shows so the next load starts with no leftover
					// message.
					MPFPGlobals.lastErrMsg = "";
					String okMsg = res.getString(R.string.ok_btn);
					errDialog.setTitle(R.string.alert_dialog_title);
					errDialog.setCancelable(false);
					errDialog.setMessage(errMsg);
					errDialog.setButton(okMsg, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							errDialog.dismiss();
						}
					});

					errDialog.setIcon(R.drawable.failure);
					listener.dismissProgressDialog();
					errDialog.show();
				}
			} else {
				// Data is bound before the progress dialog closes.
				reloadData(MPFPGlobals.aDodQuotesPartList);
				listener.dismissProgressDialog();
			}

	    	super.onPostExecute(result);
	    }
    }


	/**
	 * ViewHolder to hold part details
	 */
	 public static class ViewHolder {
		/**
		 * Views of one row, found once when it is inflated and reused through the row's tag.
		 */
		public TextView partNumber;
		public TextView description;
		public TextView listPrice;
		public TextView costPrice;
		public TableRow item_corePrice_TableRow;
		public TextView item_coreListPrice_TextView;
		public TextView item_coreCostPrice_TextView;
		public TextView qty;
		public TextView freight;
		public TextView total;
		public TextView location;
	 }
	 
	 /**
	  * Method to convert List<PartListItem> to List<PLObject>
	  */
	 public static List<PLObject> convertPart(List<PartListItem> list) {
		 
		 // The input must not be null; the output keeps its order and size, one PLObject per part.
		 List<PLObject> newList = new ArrayList<PLObject>();
		 PLObject plObject = null;
		 for (PartListItem item : list) {
			 plObject = new PLObject();
			 plObject.setLine(item.getLine());
			 plObject.setDescription(item.getLine().getOrderItem().getDescription());
			 plObject.setPartnumber(item.getLine().getOrderItem().getPartNumber());
			 
			 // Zero when the line carries no order quantity, matching what MyAdapter shows.
			 BigInteger qty = BigInteger.ZERO;
			 OrderQuantityType orderQuantity = item.getLine().getOrderQuantity();
		        if(orderQuantity != null)
		        	qty = orderQuantity.getValue();
			
			 plObject.setOrderedQty(qty);
			 //Just setting the first in the list
			 plObject.setLineCode(item.getLine().getOrderItem().getLineCodes().getLineCode().get(0));
			 plObject.setListPrice(item.getListPrice());
			 plObject.setCostPrice(item.getCostPrice());
			 plObject.setCoreListPrice(item.getCoreListPrice());
			 plObject.setCoreCostPrice(item.getCoreCostPrice());
			 plObject.setAddedToCart(item.isAddedToCart());
			 plObject.setLocationIndex(item.getLocationIndex());
			 plObject.setLocations(item.getLocationsAsString());
			 newList.add(plObject);
		 }
		 
			return newList;
	 }
	 
	
}
