/*
 * Shows the shared global order list as a cart of selectable rows, and lets the user change
 * quantities, remove parts, delete ticked rows and submit everything as one order. reloadData
 * wraps each Order from MPFPGlobals.orderList in a MyCartObject inside the static lists array, and
 * MyAdapter draws that array. Each row writes its position into an EditText, and click handlers
 * parse it back to index both lists and the global order list, so the two must stay in the same
 * order. Submitting fills the delivery, message and purchase order fields from a popup, then
 * PlacingOrder sends the order off the UI thread, stores the returned lines in
 * MPFPGlobals.orderLine and lists them through OrderAdapter. Fields such as selectedPLObject,
 * selectedPosition and the row views are scratch state set by one handler and read by the
 * callbacks it opens.
 */
package com.seldenix.mpfpt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.gallebex.mpfp.custom.actionbar.MyActionItem;
import com.gallebex.mpfp.custom.actionbar.MyQuickAction;
import com.gallebex.mpfp.custom.actionbar.QuickActionBar;
import com.gallebex.mpfp.custom.numberpicker.NumberPicker;
import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.data.PODOrderRequest;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.fileutils.ImageLoader;
import com.gallebex.mpfp.partorder.MyCartObject;
import com.gallebex.mpfp.partorder.Order;
import com.gallebex.mpfp.podorder.OrderLineType;
import com.gallebex.mpfp.podorder.OrderLinesType;
import com.gallebex.mpfp.podorder.OrderType;
import com.gallebex.mpfp.podorder.PODOrderResponse;
import com.gallebex.mpfp.podorder.PODOrderResponseDataAreaType;
import com.gallebex.mpfp.restpartlist.CustomerPurchaseOrderIdType;
import com.gallebex.mpfp.restpartlist.DigAssetMap;
import com.gallebex.mpfp.restpartlist.DigAssetType;
import com.gallebex.mpfp.restpartlist.DocumentIdsType;
import com.gallebex.mpfp.restpartlist.HeaderType;
import com.gallebex.mpfp.restpartlist.PricesType;
import com.gallebex.mpfp.restpartlist.PricingType;
import com.gallebex.mpfp.restpartlist.Product;
import com.gallebex.mpfp.restpartlist.SupplierSalesOrderIdType;
import com.gallebex.mpfp.tab.common.ShowPartAvailability;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cart screen activity. context is set to this activity in onCreate, and every dialog and the
 * order task build on it, so nothing here may run before onCreate.
 */
public class MyCart extends Activity {
	private Context context;
	private ListView mainDisplay;
	/**
	 * Static, so every instance of the screen shares it. The adapter is built over this same list
	 * object, which is why reloadData clears and refills it in place rather than assigning a new
	 * list.
	 */
	private static ArrayList<MyCartObject> lists = new ArrayList<MyCartObject>();
	private ArrayAdapter<MyCartObject> adapter;
	private Button placeOrder;
	private ImageButton deleteButton;
	private EditText myCart_POS_EditText;
	private Button back;
	
	/**
	 * Quantity popup opened from a row's cart area. It is set back to null after each picker
	 * action, and onConfigurationChanged dismisses it when it is still set.
	 */
	private MyQuickAction qa = null;
	private QuickActionBar mQuickAction = null;
	private String partDetailsUrl;
	private PLObject selectedPLObject;
	/**
	 * Row index parsed from the row's position EditText. It indexes both lists and
	 * MPFPGlobals.orderList, which agree only because reloadData builds lists in the order list's
	 * order.
	 */
	private int selectedPosition;
	private TextView myCart_qtyShowInCart_TextView, myCart_availablility_TextView;
	private ImageView myCart_iconInCart_ImageView;
	private String selectedAvailablility; 
	private String[] selectedAvailablilityList;
	private View selectedParentView;
	private RelativeLayout brandImageLayout;
	/**
	 * Set only by appExit. onDestroy kills the process when it is true, so a plain finish such as
	 * back or goToHome does not.
	 */
	private boolean isExit = false;
	public ImageButton prev;
	public ImageButton next;
	private TextView tvSubTotal;
	private TextView tvItemQty;
	private RelativeLayout myCartLayout;
	private ImageButton exitButton;
	private ImageButton newLookupButton;
	private TextView myCartTitle;
	public OrderAdapter orderAdapter;
	private OrderLineType orderLine;
	/**
	 * These three values are copied from the order popup before PlacingOrder starts;
	 * doInBackground reads these fields, not task arguments.
	 */
	private String deliveryMethodVal;
	private String orderMessageVal;
	private String purchaseOrderNumberVal;
	/**
	 * Handle to the running order task, kept so the progress dialog's Cancel button can cancel it.
	 */
	private AsyncTask placingOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cart);
        
        context = this;
        
        // The adapter draws the shared static list. reloadData below fills it from the global
        // order list before the screen is first shown.
        this.adapter = new MyAdapter(this, R.layout.my_cart_chlidview, lists );
     
        mainDisplay = (ListView) findViewById(R.id.myCart_ListView);
        mainDisplay.setAdapter(adapter);
        
        deleteButton = (ImageButton) findViewById(R.id.myCart_delete_btn);
        back = (Button) findViewById(R.id.back_button);
        back.setOnClickListener(backListener);
        placeOrder = (Button) findViewById(R.id.placeorder_button);
        placeOrder.setOnClickListener(placeOrderListener);
        
        newLookupButton = (ImageButton) findViewById(R.id.myCart_newLookup_btn);
        newLookupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				newLookUp();
			}
       });
        exitButton = (ImageButton) findViewById(R.id.myCart_exit_btn);
        exitButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				checkForExit();
			}
		});
        // Cancels in the global order list every row whose selection flag is set, keyed by part
        // unique key and tab id. The loop walks lists, not the order list it changes, so
        // cancelling does not disturb the iteration.
        deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				boolean isItemSeleted = false;
				for (MyCartObject object : lists) {
					if (object.isState()) {
						isItemSeleted = true;
						int selectedTabId = object.getItem().getSelectedTabID();
						String partId = object.getItem().getPlObject().getPartUniqueKey();
						MPFPGlobals.orderList.cancelOrder(partId, selectedTabId);
					}
				}
				if (isItemSeleted) {
					// Rebuilding lists from the order list drops the cancelled rows and clears
					// every selection flag, because each new MyCartObject starts unselected.
					// Totals are then read again from the order list.
					reloadData();
					setTotal();
				} else {
					// No row was ticked, so nothing is cancelled and a prompt to select rows is
					// shown instead.
					ShowError();
				}
			}
		});
      
        reloadData();
        // Global flag recording that the cart screen has been opened; it is set after the first
        // reload.
        MPFPGlobals.isMYCART = true;
        
        brandImageLayout = (RelativeLayout) findViewById(R.id.branding_image_layout);
        brandImageLayout.setOnClickListener(listener);
        prev = (ImageButton) findViewById(R.id.slideLeft_btn);
        // The slide buttons are part of the shared layout and are hidden on this screen.
        prev.setVisibility(View.GONE);
        next = (ImageButton) findViewById(R.id.slideRight_btn);
        next.setVisibility(View.GONE);
        
        tvSubTotal = (TextView) findViewById(R.id.showSubTotal_TextView);
        tvItemQty = (TextView) findViewById(R.id.showItemQty_TextView);
        
        myCartLayout = (RelativeLayout) findViewById(R.id.my_cart_main_layout);
        myCartLayout.setOnClickListener(listener);
        setTotal();
    }
	/**
	 * Reads the item count and the formatted amount straight from the global order list and
	 * prefixes the amount with a dollar sign. When the order list is null the previous texts stay.
	 */
	private void setTotal() {
		if(MPFPGlobals.orderList!=null) {
			tvItemQty.setText(String.valueOf(MPFPGlobals.orderList.getTotalOrderQnty()));
			tvSubTotal.setText("$"+MPFPGlobals.orderList.getTotalAmountFormatted());
		}
	}
	/**
	 * Non-cancelable alert shown when the purchase order number fails Utils.isValidString; the
	 * order popup stays open behind it.
	 */
	private void showMandatoryError() {
		AlertDialog errorDlg;
		errorDlg = new AlertDialog.Builder(context).create();
		errorDlg.setTitle(R.string.alert_dialog_title);
		errorDlg.setCancelable(false);
		String errMsg = getString(R.string.po_number_mandatory);
		String okMsg = getString(R.string.ok_btn);
		errorDlg.setMessage(errMsg);
		errorDlg.setButton(okMsg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		errorDlg.setIcon(R.drawable.failure);
		errorDlg.show();
	}
	/**
	 * Shared by the branding image and the main layout. Only a branding tap acts, going home; any
	 * other id, including the main layout, falls to the default case and does nothing.
	 */
	private OnClickListener listener = new OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.branding_image_layout:
				goToHome();
				break;
			default:
				break;
			}
			
		}
	};
	private OnClickListener backListener = new OnClickListener() {
		
		public void onClick(View v) {
			goBack();
		}
	};
	 /**
	  * With an empty list the button does nothing. Otherwise it builds the order popup, and either
	  * Submit or the Done key on the purchase order field starts PlacingOrder.
	  */
	 private OnClickListener placeOrderListener = new OnClickListener() {
			public void onClick(View v) {
				if (mainDisplay.getCount() > 0) {
					
					Button close,submit;
					Spinner deliveryMethodSp;
					EditText orderMessage,purchaseOrderNumber;
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);			     
					View view = inflater.inflate(R.layout.order_popup, (ViewGroup)findViewById(R.id.placeorder_popup));
					deliveryMethodSp = (Spinner)view.findViewById(R.id.sp_del_method);
					orderMessage = (EditText)view.findViewById(R.id.orderMessage);
					purchaseOrderNumber = (EditText)view.findViewById(R.id.purchaseOrderNumber);
					close = (Button)view.findViewById(R.id.btn_close);
					submit = (Button)view.findViewById(R.id.btn_submit);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.order).setView(view);
					final AlertDialog dialog = builder.create();		  			 
					// The dialog is shown before the button listeners are attached; this works
					// because the listeners bind to views inside the inflated popup, not to the
					// dialog itself.
					dialog.show();						
					
					close.setOnClickListener(new OnClickListener() {			 
						public void onClick(View v) {
							dialog.dismiss();			    
						}
					});
					
					submit.setOnClickListener(new OnClickListener() {				 
						public void onClick(View v) {
							
							// Values go into fields before the task starts, because PlacingOrder
							// reads them from the activity rather than receiving them as
							// parameters.
							deliveryMethodVal	= (String) deliveryMethodSp.getSelectedItem().toString().trim();
							orderMessageVal		= orderMessage.getText().toString().trim();
							purchaseOrderNumberVal	= purchaseOrderNumber.getText().toString().trim();
							// The purchase order number is the one required field. The popup
							// closes only after the task has been started; on failure it stays
							// open for correction.
							if(Utils.isValidString(purchaseOrderNumberVal)) {							
								placingOrder = new PlacingOrder().execute();
								MPFPGlobals.dismissKeyboard(purchaseOrderNumber);
								dialog.dismiss();
							} else {
								showMandatoryError();
							}
						}
				 	});
					
					
					// The Next key moves focus from the message field to the purchase order field.
					// Other actions are left to the default handling by returning false.
					orderMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				    	boolean handled = false;
				    	 if (actionId == EditorInfo.IME_ACTION_NEXT) {
				    		 purchaseOrderNumber.requestFocus();
				    		 handled = true;
	                    }
				    	
				    	 return handled;
				    }
					});
					
					
					// Done on the purchase order field repeats the Submit logic. It returns true
					// for Done even when the number is rejected, so the default Done handling
					// never runs for this field.
					purchaseOrderNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					    
					    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					    	boolean handled = false;
					    	 if (actionId == EditorInfo.IME_ACTION_DONE) {
					    		deliveryMethodVal	= (String) deliveryMethodSp.getSelectedItem().toString().trim();
								orderMessageVal		= orderMessage.getText().toString().trim();
								purchaseOrderNumberVal	= purchaseOrderNumber.getText().toString().trim();
								if(Utils.isValidString(purchaseOrderNumberVal)) { 
									placingOrder = new PlacingOrder().execute();
									MPFPGlobals.dismissKeyboard(purchaseOrderNumber);
									dialog.dismiss();
								} else {
									showMandatoryError();
								}
			                    
			                    handled = true;
			                }
					    	
					    	 return handled;
					    }
					});
					
				} 		
	         }
	    };
	/**
	 * Non-cancelable alert asking the user to select rows, shown when delete is pressed with no
	 * row ticked.
	 */
	private void ShowError() {
		String errMsg;
		errMsg = getResources().getString(R.string.select_options);
		String lastErrMsg = MPFPGlobals.lastErrMsg;
		AlertDialog errorDlg;
		errorDlg = new AlertDialog.Builder(context).create();
		errorDlg.setTitle(R.string.alert_dialog_title);
		errorDlg.setCancelable(false);
		String okMsg = MPFPConstants.OK;
		errorDlg.setMessage(errMsg);
		errorDlg.setButton(okMsg, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			}
		});
		errorDlg.setIcon(R.drawable.failure);
		errorDlg.show(); 
	}
	/**
	 * v must be a row root that contains the position EditText. As a side effect this sets
	 * selectedPosition and selectedPLObject from the global order list, not from lists.
	 */
	private PLObject getSelectedPartItem(View v) {
		myCart_POS_EditText = (EditText) v.findViewById(R.id.myCart_POS_EditText);
		// The text is always written by getView as position plus an empty string, so it parses as
		// a plain integer.
		selectedPosition = Integer.parseInt(myCart_POS_EditText.getText().toString());
		selectedPLObject = MPFPGlobals.orderList.getOrderItemAt(selectedPosition).getPlObject();
		return selectedPLObject;
	}
	/**
	 * Opens the quantity popup for the row whose cart area was tapped. It records the row, index,
	 * part and quantity views in the shared fields, which the picker callbacks and addPart use
	 * later.
	 */
	private void CartButtonOnClicked(View v) {

		// v is the cart area, and its parent's parent is taken to be the row root. This depends on
		// the row layout's nesting; a different depth leaves the lookups below without the
		// position and availability views.
		selectedParentView = (View) v.getParent().getParent();
		
		myCart_qtyShowInCart_TextView = (TextView) v.findViewById(R.id.myCart_qtyShowInCart_TextView);
		myCart_POS_EditText = (EditText) selectedParentView.findViewById(R.id.myCart_POS_EditText);
		selectedPosition = Integer.parseInt(myCart_POS_EditText.getText().toString());
		selectedPLObject = MPFPGlobals.orderList.getOrderItemAt(selectedPosition).getPlObject();
		myCart_iconInCart_ImageView = (ImageView) v.findViewById(R.id.myCart_iconInCart_ImageView);
		
		myCart_availablility_TextView = (TextView) selectedParentView.findViewById(R.id.myCart_availablility_TextView);
		selectedAvailablility = myCart_availablility_TextView.getText().toString();
		selectedAvailablilityList = selectedPLObject.getLocations();
		
		
		qa = new MyQuickAction(v);
		MyActionItem numberPicker = new MyActionItem();
		// The picker starts at the quantity currently shown in the row, so editing begins from the
		// ordered amount.
		numberPicker.setNumber(myCart_qtyShowInCart_TextView.getText().toString());
		numberPicker.setIcon(null);
		Resources res = getResources();

		String addToCart = res.getString(R.string.add_to_cart);
		String edit = res.getString(R.string.edit);
		// The picker button reads add-to-cart for a part not yet in the cart and edit for one
		// already added.
		if(selectedPLObject.isAddedToCart() == false) {
			numberPicker.setAddtocartTitle(addToCart);
		} else {
			numberPicker.setAddtocartTitle(edit);
		}
			
		// Remove cancels the order in the global list and removes the same index from lists,
		// keeping both aligned without a full reload, then updates totals and redraws.
		numberPicker.setRemoveItemInCartListener(new OnClickListener()
		{
			public void onClick(View v)
			{	
				int selectedTabId = MPFPGlobals.orderList.getOrderItemAt(selectedPosition).getSelectedTabID();
				MPFPGlobals.orderList.cancelOrder(selectedPLObject.getPartUniqueKey(), selectedTabId);
				lists.remove(selectedPosition);
				setTotal();
				refresh();
				
				qa.dismiss();
				qa = null;
			}
		});	
		
		numberPicker.setAddToCartListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The NumberPicker is found through the clicked button's parent, so it must sit in
				// the same row of the popup as the button.
				View pickerRow = (View) v.getParent();
				NumberPicker np = (NumberPicker) pickerRow.findViewById(R.id.pref_num_picker);
				BigInteger QtyShow = BigInteger.valueOf(np.getNumber());
				addToCartListener(QtyShow);
				qa.dismiss();
				qa = null;
			}
		});	
		qa.addActionItem(numberPicker);
		qa.setAnimStyle(4);
		qa.show();
	}
	
	/**
	 * Three outcomes. With no usable pricing the seller-location alert is shown and nothing is
	 * added. When the part cannot cover qty a confirmation is shown. Otherwise the part is added
	 * at once.
	 */
	private void addToCartListener(BigInteger qty){
		
		if(selectedPLObject.checkPricing()) {
			if(selectedPLObject.isQtyAvailable(qty)){
				addPart(qty);
			}
			else {
				showQtyNotAvailability(qty);
			}
		} else {
			showNoAvailability();
		}	
	}
	
	/**
	 * Needs CartButtonOnClicked to have run first, since it writes to the row views and part
	 * object saved there. The chosen location comes from getSuitableLocation for the requested
	 * quantity.
	 */
	private void addPart(BigInteger qty){
		
		int selectedPos  = selectedPLObject.getSuitableLocation(qty);
		
		selectedPLObject.setAddedToCart(true);
		selectedPLObject.setOrderedQty(qty);
		selectedPLObject.setLocationIndex(selectedPos);
		myCart_qtyShowInCart_TextView.setText(qty.toString());
		// Marks the row as added, with the same color and icon that getView applies to added
		// parts.
		myCart_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));
		myCart_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
		
		// The new Order keeps the tab id of the order already at this index, so the part stays
		// under the tab it was first ordered from.
		int selectedTabId = MPFPGlobals.orderList.getOrderItemAt(selectedPosition).getSelectedTabID();
		Order orderItem = new Order(selectedTabId, selectedPLObject.getPartUniqueKey(), selectedPLObject);
		
		MPFPGlobals.orderList.placeOrder(orderItem);
		MPFPGlobals.orderList.changeFromPartList(orderItem);
		refresh();
		setTotal();
		// notifyDataSetChanged is reached twice here, once through refresh and once directly; both
		// redraw from lists.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shown when checkPricing fails for the selected part; nothing is added to the cart.
	 */
	private void showNoAvailability() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.seller_loc_not_available));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();							
		dialog.show();			
	}
	
	private void insufficientStock() {		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.insuff_stock));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();							
		dialog.show();			
	}
	
	/**
	 * Warns that the quantity is unavailable but still lets the user go on. OK adds the part at
	 * the requested quantity through addPart, and Cancel leaves the cart unchanged. qty is final
	 * so the OK callback can use it.
	 */
	private void showQtyNotAvailability(final BigInteger qty) {		

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getString(R.string.qty_unavailable));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				addPart(qty);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();							
		dialog.show();			
	}
	
	/**
	 * Groups the row views looked up in MyAdapter.getView. A new holder is made on every call and
	 * is not stored on the view, so it only gathers the lookups in one place.
	 */
	public static class ViewHolder {
    	
		public LinearLayout myCart_mainLayout;
		public TextView myCart_description_TextView, 
								 myCart_alternatePart_TextView, 
								 myCart_partNumber_TextView, 
								 myCart_listPrice_TextView,
								 myCart_costPrice_TextView,
								 myCart_coreListPrice_TextView,
								 myCart_coreCostPrice_TextView,
								 myCart_availablility_TextView,
								 myCart_qtyShowInCart_TextView,
								 myCart_TotalPrice_TextView;
		public ImageButton  		  myCart_partIcon_ImageButton,
								   myCart_brandIcon_ImageButton;
		public TableRow myCart_corePrice_TableRow;
		public RelativeLayout myCart_cart_Layout,
									   myCart_availablility_Layout;
		public ImageView myCart_iconInCart_ImageView;
		public EditText myCart_POS_EditText;
	}
	
	/**
	 * Renders one returned order line per row of the confirmation dialog. getView reads
	 * MPFPGlobals.orderLine by position rather than getItem; in the shown use the adapter is built
	 * over that same list, so the two agree.
	 */
	private class OrderAdapter extends ArrayAdapter<OrderLineType> {
		
		private Context mContext; 
		private LayoutInflater inflater;
		private int layoutId;
	
		public OrderAdapter(Context context,  int layoutId, List<OrderLineType> objects) {
				// The resource id passed to the superclass is 0 because getView inflates layoutId
				// itself and never uses the superclass's row inflation.
				super(context, 0, objects);
		    	mContext = context;
		    	inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		        this.layoutId = layoutId;
		    }
			 
		 public View getView(int position, View convertView, ViewGroup parent) {
			 	// A new row is inflated on every call and convertView is not reused.
			 	View view = inflater.inflate(layoutId, parent, false); 
			 		OrderHolder holder = new OrderHolder(); 
			 		holder.description_tv= (TextView) view.findViewById(R.id.order_description_TextView);
			 		holder.part_number=(TextView) view.findViewById(R.id.order_partno_TextView);
			 		holder.lineCode = (TextView) view.findViewById(R.id.order_linecode_TextView);
			 		holder.total = (TextView) view.findViewById(R.id.order_TotalPrice_TextView);
			 		holder.status = (TextView) view.findViewById(R.id.order_status_TextView);
			 		holder.qty = (TextView) view.findViewById(R.id.order_qty_TextView);
					// The activity's orderLine field is reused as scratch for the row being drawn.
					orderLine = MPFPGlobals.orderLine.get(position);
					holder.description_tv.setText((orderLine).getOrderItem().getDescription().toString());
					holder.part_number.setText((orderLine).getOrderItem().getPartNumber().toString());
					// Only the first line code is shown, so the line code list must hold at least
					// one entry.
					holder.lineCode.setText((orderLine).getOrderItem().getLineCodes().getLineCode().get(0).toString());
					// Status codes 1 to 5 map to shipped complete, partially shipped, price
					// change, replaced and not found; any other value shows unknown.
					int i = (orderLine).getOrderItem().getOrderStatus();
					switch (i) {
					case 1:
						holder.status.setText(R.string.shipped_complete);
						break;
					case 2:
						holder.status.setText(R.string.partially_shipped);
						break;
					case 3:
						holder.status.setText(R.string.price_change);
						break;
					case 4:
						holder.status.setText(R.string.replaced);
						break;
					case 5:
						holder.status.setText(R.string.not_found);
						break;
					default:
						holder.status.setText(R.string.unknown);
						break;
					}
					// Quantity falls back to zero when the line has no quantity or no value, which
					// also makes the line total zero.
					BigInteger qty = BigInteger.ZERO;
			 		if(orderLine.getOrderQuantity() != null && orderLine.getOrderQuantity().getValue() != null) {
							
							qty = orderLine.getOrderQuantity().getValue();
							
					}
			 		holder.qty.setText(qty.toString());	
					// Every price starts at zero, so a price type missing from the response counts
					// as zero. Types are matched case-insensitively, and a later entry of the same
					// type overwrites an earlier one.
					BigDecimal listPrice = BigDecimal.ZERO, costPrice = BigDecimal.ZERO, coreListPrice = BigDecimal.ZERO, coreCostPrice = BigDecimal.ZERO, notOrderedQty = BigDecimal.ZERO, amtToBeSpent = BigDecimal.ZERO;
					PricesType pricesType = orderLine.getPrices();
					if(pricesType != null) {
						List<PricingType> list = pricesType.getPricing();
						if(list != null) {
							for (PricingType p : list) {
								if(p.getPriceType().equalsIgnoreCase("LST")){
									listPrice = p.getUnitPrice();
								}
								if(p.getPriceType().equalsIgnoreCase("RET")){
									costPrice = p.getUnitPrice();
								}
								if(p.getPriceType().equalsIgnoreCase("CR_2")){
									coreListPrice = p.getUnitPrice();
								}
								if(p.getPriceType().equalsIgnoreCase("CR_1")){
									coreCostPrice = p.getUnitPrice();
								}
							}
						}
					}
					// line total = (cost price + core cost price) * quantity
					BigDecimal plusPrice = costPrice.add(coreCostPrice);
					// Example: RET 12.50 and CR_1 3.00 with a quantity of 2 give 15.50 times 2,
					// shown as 31.00.
					BigDecimal total = plusPrice.multiply(new BigDecimal(qty));
					// US symbols keep the decimal separator a dot whatever the device locale,
					// matching the dollar sign added before the amount.
					DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat, new DecimalFormatSymbols(Locale.US));
					holder.total.setText(new StringBuilder(String.valueOf(getString(R.string.total))).append(" $").append(df.format(total)).toString());
			return view;
			        
		}	
	}
    	
		public static class OrderHolder{
			public TextView description_tv;
			public TextView part_number;
			public TextView lineCode;
    		public TextView total;
    		public TextView status;
    		public TextView qty;
    	}
		
	/**
	 * Sends the cart as one order. onPreExecute shows a progress dialog, doInBackground calls the
	 * service, and onPostExecute shows either an error or the confirmation. The outcome passes
	 * through documentIdsType and MPFPGlobals.lastErrMsg; the task result itself is always null.
	 */
	class PlacingOrder extends AsyncTask {
		private ProgressDialog dialog; 
		private DocumentIdsType documentIdsType = null;
		private AlertDialog errDlg, confDlg;
		@Override 
		protected void onPreExecute() { 
			// Clears the global error message so one left by an earlier request cannot be reported
			// for this order.
			MPFPGlobals.lastErrMsg = "";			
			dialog = new ProgressDialog(context);
			dialog.setTitle(R.string.progress_dialog_title);
			dialog.setMessage(MPFPConstants.HOURGLASSMSG);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setButton(MPFPConstants.CANCEL, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog is dismissed here. A request already sent is not
					// interrupted, and onCancelled still reports its outcome.
					placingOrder.cancel(false);
					dialog.dismiss();
				}
			});
			dialog.show();
        } 
      
		@Override          
		protected Object doInBackground(Object... arg0) {
			try {				
						MPFPGlobals.lastErrMsg = "";
						// Builds the request from every order in the global order list plus the
						// three values captured from the popup.
						OrderType o = Utils.getOrderTypefromPartList(MPFPGlobals.orderList.getOrderList(), deliveryMethodVal, orderMessageVal, purchaseOrderNumberVal);
						Log.d("MYPLACE4PARTSTAB", o+"");
						new ArrayList<>();
						PODOrderResponse podOrderResponse = null;
						// A null response, or a missing data area, order or header, leaves
						// documentIdsType null, which the check below turns into the failed-order
						// message.
						podOrderResponse = PODOrderRequest.putPODOrder(o, context);
						if(podOrderResponse!=null){
							PODOrderResponseDataAreaType dataArea = podOrderResponse.getDataArea();
							if(dataArea!=null){
								OrderType outgoingOrder = dataArea.getOrder();
								if(outgoingOrder!=null){
									HeaderType headerType = outgoingOrder.getHeader();
									if(headerType !=null){
										documentIdsType = headerType.getDocumentIds();
									}
									OrderLinesType linesType= outgoingOrder.getLines();
									if(linesType !=null){
										// The returned lines replace the global orderLine list
										// that OrderAdapter draws in the confirmation dialog.
										MPFPGlobals.orderLine = linesType.getLine();
									}
								}
							}
						}
						// A response without header document ids counts as a failed order. This
						// sets lastErrMsg, and onPostExecute uses that to choose the error dialog.
						if(documentIdsType == null){
							MPFPGlobals.lastErrMsg = getResources().getString(R.string.failed_order) ;
							}
					
			} catch (NumberFormatException nfe) { 
				Log.d("MYPLACE4PARTSTAB", "Exception in Brand" + nfe.getMessage()+ "," +nfe.toString() + "," + nfe.getLocalizedMessage());
				// Both handlers log the exception and keep any message already set; only when none
				// is set does the exception's text become the message shown.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)){
					MPFPGlobals.lastErrMsg = nfe.toString();
				}
			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB", "Exception in Brand" + e.getMessage()+ "," +e.toString() + "," + e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)){
					MPFPGlobals.lastErrMsg = e.toString();
				}
				
			}
		return null;
			
		} 
		  
		@Override 
		protected void onPostExecute(Object result) { 
			 // A non-empty lastErrMsg means failure; an empty one means documentIdsType was
			 // filled, so the else branch can read it without a null check.
			 if (MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0) {
					// The exact text Force Upgrade, in any case, closes the progress dialog and
					// starts the upgrade flow instead of showing an error.
					if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Utils.doForceUpgrade(context, getString(R.string.alert_dialog_title), getString(R.string.version_confirmation), getString(R.string.ok_btn), getString(R.string.could_not_open_market));
					} else {
						errDlg = new AlertDialog.Builder(context).create();
						errDlg.setTitle(R.string.alert_dialog_title);
						errDlg.setCancelable(false);					
						String errMsg = MPFPGlobals.lastErrMsg;
						// The message is cleared once copied, so a later screen or request does
						// not show it again.
						MPFPGlobals.lastErrMsg = "";
						String okMsg = getString(R.string.ok_btn);
						errDlg.setMessage(errMsg);
						errDlg.setButton(okMsg, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {	
								errDlg.dismiss();			
							}
						});
						
						errDlg.setIcon(R.drawable.failure);
						dialog.dismiss();
						errDlg.show();
					}
				} else { 
					// A single space stands in for either id when the response omits it.
					String supplierDocId = " ", customerDocId = " ";
					SupplierSalesOrderIdType sId = documentIdsType.getOrderNumber();
					CustomerPurchaseOrderIdType poId = documentIdsType.getCustomerPurchaseOrderId();
					if(sId!=null)
						supplierDocId = sId.getSupplierDocumentId();
					if(poId!=null)
						customerDocId = poId.getCustomerDocumentId();
					
					View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.make, null);		
					
					String title = getResources().getString(R.string.order_confirmation) ;	
					String temp = title;
					title = temp + ","+ supplierDocId + "," + customerDocId;
				
					final ListView listView = (ListView) view.findViewById(R.id.make_listview);
					listView.setAdapter(new OrderAdapter(context,
				                R.layout.order_response_childview, MPFPGlobals.orderLine));
					confDlg = new AlertDialog.Builder(context).create();
					// The confirmation dialog is titled with the supplier's document id, and its
					// list shows the returned order lines.
					confDlg.setTitle(supplierDocId);
					confDlg.setCancelable(false);					
					String okMsg = getResources().getString(R.string.ok_btn) ;
					confDlg.setView(view);
					confDlg.setButton(okMsg , new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {		
							// Only confirming the order empties the global order list before going
							// home; a failed order leaves the cart untouched.
							MPFPGlobals.orderList.clearOrderList();
							goToHome();
							confDlg.dismiss();
							}
						});
					confDlg.setIcon(getResources().getDrawable(R.drawable.ic_menu_info_details));				
					dialog.dismiss();
					confDlg.show();
				}
				Log.d("MYPLACE4PARTSTAB", "Displaying Brand");
				super.onPostExecute(result);
		} 	 

		@Override
		protected void onCancelled(Object result) {
			// Shows the outcome when the request ran before the task was cancelled.
			if (!isFinishing()
					&& (documentIdsType != null || Utils.isValidString(MPFPGlobals.lastErrMsg))) {
				// AsyncTask never calls onPostExecute for a cancelled task, so it is called here
				// to reuse its dialogs. The isFinishing check avoids opening dialogs on a closing
				// activity, and the other condition requires a result that onPostExecute can
				// report.
				onPostExecute(result);
			}
		}
	}
	/**
	 * Rebuilds lists from the global order list with every row unselected, redraws, and enables
	 * the delete button only when rows exist. Any exception is logged and swallowed, which can
	 * leave the list partly rebuilt.
	 */
	private void reloadData() {
		try {
	    	if(mainDisplay == null) {
	    		// mainDisplay may be null. If so, the list and delete button are
	    		// bound again before reloading.
	    		mainDisplay = (ListView) findViewById(R.id.myCart_ListView);
	    		mainDisplay.setAdapter(adapter);
	    		deleteButton = (ImageButton) findViewById(R.id.myCart_delete_btn);
	    	}
			
	    	// lists is created with the class, so this check never finds null; clearing in place
	    	// keeps the adapter bound to the same list.
	    	if(lists != null) {
	    		lists.clear();
	    	}
	    	for(Order order : MPFPGlobals.orderList.getOrderList()	) {
	    		lists.add(new MyCartObject(order, false));
	    	}
	    	refresh();
	    	// getCount reflects the refilled list because refresh has just notified the adapter.
	    	if(mainDisplay.getCount() > 0) {
	    		deleteButton.setEnabled(true);
	    	} else {
	    		deleteButton.setEnabled(false);
	    	}
		} catch(Exception e) {
			Log.d("MYPLACE4PARTSTAB", "Exception in Refresh PartList" + e.getMessage());
	    }
	}
	/**
	 * Redraws every visible row from lists; each row is inflated again, since MyAdapter does not
	 * reuse views.
	 */
	private void refresh() {
		adapter.notifyDataSetChanged();
	}
	/**
	 * Draws one cart row per MyCartObject. Each row is inflated fresh, gets three click areas
	 * (selection toggle, quantity popup and availability picker), and is filled from its part
	 * object. The row's position text is what ties each click back to an index.
	 */
	public class MyAdapter extends ArrayAdapter<MyCartObject>{
		 private LayoutInflater inflater;
		 private int layoutId;
		 private ImageLoader brandImageLoader;
		public MyAdapter (Context context,  int layoutId, List<MyCartObject> objects ) {
			super(context, 0, objects);
			
			inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	        this.layoutId = layoutId;
	        // One image loader is shared by every row this adapter draws.
	        brandImageLoader = new ImageLoader(context);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(layoutId, parent, false);
	        ViewHolder holder = new ViewHolder();
	        holder.myCart_mainLayout = (LinearLayout) view.findViewById(R.id.myCart_mainLayout);
	        holder.myCart_description_TextView = (TextView) view.findViewById(R.id.myCart_description_TextView); 
	        holder.myCart_alternatePart_TextView = (TextView) view.findViewById(R.id.myCart_alternatePart_TextView);
			holder.myCart_partIcon_ImageButton = (ImageButton) view.findViewById(R.id.myCart_partIcon_ImageButton);
			holder.myCart_brandIcon_ImageButton = (ImageButton) view.findViewById(R.id.myCart_brandIcon_ImageButton);
			holder.myCart_partNumber_TextView = (TextView) view.findViewById(R.id.myCart_partNumber_TextView);
			holder.myCart_corePrice_TableRow = (TableRow) view.findViewById(R.id.myCart_corePrice_TableRow);
			holder.myCart_coreListPrice_TextView = (TextView) view.findViewById(R.id.myCart_coreListPrice_TextView);
			holder.myCart_coreCostPrice_TextView = (TextView) view.findViewById(R.id.myCart_coreCostPrice_TextView);
			holder.myCart_listPrice_TextView = (TextView) view.findViewById(R.id.myCart_listPrice_TextView);
			holder.myCart_costPrice_TextView = (TextView) view.findViewById(R.id.myCart_costPrice_TextView);
			holder.myCart_cart_Layout = (RelativeLayout) view.findViewById(R.id.myCart_cart_Layout);
			holder.myCart_qtyShowInCart_TextView = (TextView) view.findViewById(R.id.myCart_qtyShowInCart_TextView);
			holder.myCart_iconInCart_ImageView = (ImageView) view.findViewById(R.id.myCart_iconInCart_ImageView);
			holder.myCart_availablility_Layout = (RelativeLayout) view.findViewById(R.id.myCart_availablility_Layout);
			holder.myCart_availablility_TextView = (TextView) view.findViewById(R.id.myCart_availablility_TextView);
			holder.myCart_POS_EditText = (EditText) view.findViewById(R.id.myCart_POS_EditText);
			
			// Tapping the row body flips its selection flag in lists, and the redraw shows the
			// selected or default background. The delete button acts on these flags.
			holder.myCart_mainLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					selectedParentView = view;
					myCart_POS_EditText = (EditText) selectedParentView.findViewById(R.id.myCart_POS_EditText);
					// Here the clicked view is the row body itself, so the position EditText is
					// looked up directly inside it.
					selectedPosition = Integer.parseInt(myCart_POS_EditText.getText().toString());
					MyCartObject object = lists.get(selectedPosition);
					if(object.isState()){
						object.setState(false);
					}else{
						object.setState(true);
					}
					refresh();
				}
			});
			
			holder.myCart_cart_Layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					CartButtonOnClicked(v);
				}
			});
			
			// Finds the first location whose text contains the availability shown in the row, and
			// opens ShowPartAvailability at that index. With no locations, or no match, nothing
			// opens.
			holder.myCart_availablility_Layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectedParentView = (View) v.getParent().getParent();
					myCart_POS_EditText = (EditText) selectedParentView.findViewById(R.id.myCart_POS_EditText);
					selectedPosition = Integer.parseInt(myCart_POS_EditText.getText().toString());
					selectedPLObject = MPFPGlobals.orderList.getOrderItemAt(selectedPosition).getPlObject();
					selectedAvailablilityList = selectedPLObject.getLocations();
					
					if(selectedAvailablilityList!=null && selectedAvailablilityList.length != 0) {
						// The availability TextView is looked up inside the tapped availability
						// area.
						myCart_availablility_TextView = (TextView) v.findViewById(R.id.myCart_availablility_TextView);
						selectedAvailablility = myCart_availablility_TextView.getText().toString();
						int selectedPos = 0;
						for(String availablility : selectedAvailablilityList) {
					 		if(availablility.contains(selectedAvailablility)) {
					 			new ShowPartAvailability(context, selectedAvailablilityList, myCart_availablility_TextView, selectedPos, selectedPLObject);
					 			break;
					 		}
							selectedPos++;
						}
					}
				}
			});
			holder.myCart_TotalPrice_TextView = (TextView) view.findViewById(R.id.myCart_TotalPrice_TextView);
			
			// Drawing a row reassigns the shared selectedPLObject, so after any redraw it holds
			// the last part drawn; click handlers set it again from the row position.
			selectedPLObject = getItem(position).getItem().getPlObject();
			MyCartObject object = getItem(position);
			if(object.isState()){
				holder.myCart_mainLayout.setBackgroundResource(R.drawable.partlist_row_selected);
			}else{
				holder.myCart_mainLayout.setBackgroundResource(R.drawable.part_list_row_defult);
			}
			DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat, new DecimalFormatSymbols(Locale.US));
			holder.myCart_TotalPrice_TextView.setText(new StringBuilder(String.valueOf(getString(R.string.total))).append( " $" ).append(df.format(selectedPLObject.getTotal())).toString());
			String description_text = selectedPLObject.getDescription();
			holder.myCart_alternatePart_TextView.setText("");
			// A part with a non-empty detail URL shows its description underlined and colored as a
			// link; other parts show plain text.
			if(null != selectedPLObject.getC2cURL() && selectedPLObject.getC2cURL().length() > 0) {
				holder.myCart_description_TextView.setTextColor(Color.parseColor("#1C9BE8")); 
				holder.myCart_description_TextView.setText(MPFPGlobals.getUnderLineText(description_text));
				holder.myCart_description_TextView.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						selectedParentView = (View) v.getParent().getParent();
						selectedPLObject = getSelectedPartItem(selectedParentView);
						partDetailsUrl = selectedPLObject.getC2cURL();
						
						if(null != partDetailsUrl && partDetailsUrl.length() > 0) {
							
						}
					}
				});
			} else {
				holder.myCart_description_TextView.setText(description_text);
			}
			// The brand icon loads the first digital asset of type BRAND for the product's part
			// number. The cache key is the brand name, an underscore and the brand id when the
			// order item gives a brand; otherwise key and name stay empty.
			Product product = selectedPLObject.getProduct();
			if(product !=null){
				
				String brandImageUrl=null;
				List<DigAssetType> digAsset = DigAssetMap.getDigAssets(selectedPLObject.getProduct().getPartNumber());
				if(digAsset != null && digAsset.size() > 0) {
					// only the first BRAND asset is displayed
					for(DigAssetType assetItem : digAsset) {
						if(assetItem.getType().getValue().equalsIgnoreCase("BRAND")){
							brandImageUrl=assetItem.getUrl();
							Log.d("MYPLACE4PARTSTAB", product.getLineCodes().getLineCode().get(0)+" Image URL = "+brandImageUrl);
							String key = "";
							String locName = "";
							if(selectedPLObject.getLine() !=null && selectedPLObject.getLine().getOrderItem() !=null && selectedPLObject.getLine().getOrderItem().getBrand() !=null){
							 locName = selectedPLObject.getLine().getOrderItem().getBrand();
							 key = locName+"_"+selectedPLObject.getLine().getOrderItem().getBrandId().toString();
							} 
							int imageSize =MPFPGlobals.getImageSize(holder.myCart_brandIcon_ImageButton);
							brandImageLoader.displayBrandImage(holder.myCart_brandIcon_ImageButton, null, brandImageUrl, key, locName, imageSize, imageSize);
							break;
						}
					}
				
					holder.myCart_brandIcon_ImageButton.setOnClickListener(new View.OnClickListener(){
				
						public void onClick(View v) {
						}
					});
				} else {
					// The icon is hidden when there is no product or no assets. If assets exist
					// but none is of type BRAND, nothing is loaded and the icon stays visible.
					holder.myCart_brandIcon_ImageButton.setVisibility( View.INVISIBLE );
				}
			} else 
				holder.myCart_brandIcon_ImageButton.setVisibility( View.INVISIBLE );
			holder.myCart_partNumber_TextView.setText(selectedPLObject.getPartNumberLineCode());
			
			BigDecimal clp = selectedPLObject.getCoreListPrice();
			BigDecimal ccp = selectedPLObject.getCoreCostPrice();
			// The core price row is hidden when both core prices are null, shown when either is
			// above zero, and hidden otherwise. Example: core list 5.00 and core cost null gives
			// core cost 0.00, and the row shows both.
			if(clp == null && ccp == null) {
				holder.myCart_coreListPrice_TextView.setText("");
				holder.myCart_coreCostPrice_TextView.setText("");
				holder.myCart_corePrice_TableRow.setVisibility(View.GONE);
			} else if ((clp != null && clp.compareTo(BigDecimal.ZERO)>0) || (ccp != null && ccp.compareTo(BigDecimal.ZERO)>0)) {
				
				// A null or zero price becomes zero here so both values can be formatted and
				// padded as a pair.
				if(clp == null || clp.compareTo(BigDecimal.ZERO)==0) {
					clp = BigDecimal.ZERO;
				}
				if(ccp == null || ccp.compareTo(BigDecimal.ZERO)==0){
					ccp = BigDecimal.ZERO;
				}
				holder.myCart_coreListPrice_TextView.setText("$" + MPFPGlobals.getPaddedListPrice(df.format(clp), df.format(ccp)));
				holder.myCart_coreCostPrice_TextView.setText("$" + MPFPGlobals.getPaddedCostPrice(df.format(clp), df.format(ccp)));
				holder.myCart_corePrice_TableRow.setVisibility(View.VISIBLE);
			} else {
				
					holder.myCart_coreListPrice_TextView.setText("");
					holder.myCart_coreCostPrice_TextView.setText(""); 
					holder.myCart_corePrice_TableRow.setVisibility(View.GONE);
			}
			holder.myCart_listPrice_TextView.setText("$" + df.format(selectedPLObject.getListPrice()));
			holder.myCart_costPrice_TextView.setText("$"+ df.format(selectedPLObject.getCostPrice()));
			// This is the position every click handler parses back, which is why it must equal the
			// row's index in lists.
			holder.myCart_POS_EditText.setText(position + "");
			selectedAvailablilityList = selectedPLObject.getLocations();
			
			// Added parts get the added color and icon. Other rows keep the layout's defaults,
			// since each row is newly inflated.
			if(selectedPLObject.isAddedToCart()) {
				holder.myCart_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));
				holder.myCart_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
				
			}
			holder.myCart_qtyShowInCart_TextView.setText(selectedPLObject.getOrderedQty()+ "");
			int locIndex = selectedPLObject.getLocationIndex();
			// The availability text is the location chosen for the part; getLocations must hold an
			// entry at this index.
			holder.myCart_availablility_TextView.setText(selectedAvailablilityList[locIndex]);
			return view;
		}
		

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

	}
	public BigDecimal getTotal(){
		return null;
	}
	/**
	 * A non-empty cart asks for confirmation before clearing; an empty one clears data and goes
	 * home at once.
	 */
	public void newLookUp(){
		if (MPFPGlobals.orderList != null && MPFPGlobals.orderList.getSize() > 0  ) {
			clearOrderList();
		} else {
			DataUtils.clearData();
			goToHome();
		}
		
	}
	/**
	 * Confirmation before clearing. OK clears the data through DataUtils, redraws and goes home;
	 * Cancel only closes the dialog.
	 */
	public void clearOrderList() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.confirm);
			builder.setIcon(MPFPGlobals.resource.getDrawable(R.drawable.ic_menu_info_details));
			 String confirmClear = MPFPGlobals.resource.getString(R.string.confirmation_msg_to_clear);
		       builder.setMessage(confirmClear);
		     builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int which) {
	    		   DataUtils.clearData();
	    		   refresh();    		   
			       	dialog.dismiss();
			       	goToHome();
		        }
		    });
	     
	     builder.setNeutralButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int which) {
	    		   dialog.dismiss();
		        }
	   });

	   AlertDialog alertDialog = builder.create();
	   alertDialog.show();
}
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing home screen forward and finishes the activities
	 * above it; this screen also finishes itself.
	 */
	private void goToHome() {
		Intent intent = new Intent(context, HomeScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	 /**
	  * A non-empty cart gets the unordered-parts warning; an empty one gets the plain exit
	  * confirmation. OK on either one leads to appExit.
	  */
	 public void checkForExit() {
	    	if (MPFPGlobals.orderList != null && MPFPGlobals.orderList.getSize() > 0  ) {
	    		exit();
	    	} else {
	    		showConfirmToExit();
	    	}
	    }
	public void exit() { 
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.confirm);
		builder.setIcon(MPFPGlobals.resource.getDrawable(R.drawable.ic_menu_info_details));
		String confirmExit = MPFPGlobals.resource.getString(R.string.unordered_parts);
	       builder.setMessage(confirmExit);
      builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int which) {
    	   			dialog.dismiss();

    	   			appExit();
           }
            });
           
            builder.setNeutralButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();          
                }
              });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
   }

public void showConfirmToExit() { 
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.confirm);
    String confirmExit = MPFPGlobals.resource.getString(R.string.confirm_to_exit);       
      builder.setMessage(confirmExit);
      builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int which) {
    		    dialog.dismiss();          
    		    appExit();
       }
        });
       
        builder.setNeutralButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();          
            }
          });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
}

/**
 * Sets the flag before finishing so onDestroy knows to kill the process.
 */
public void appExit() {
	isExit = true;
	finish();
   }
/**
 * Only an exit chosen by the user ends the whole process; other ways of finishing leave it
 * running.
 */
protected void onDestroy() {
    super.onDestroy();
    if (isExit) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
	/**
	 * Back is swallowed on key down so the default back handling never runs; onKeyUp then finishes
	 * the screen through goBack.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			isHandled = true;
		} else {
			isHandled = super.onKeyUp(keyCode, event);
		}
		return isHandled;

	}
	private void goBack() {
		finish();
	}
	 /**
	  * Open popups are closed on a configuration change; any exception raised while dismissing
	  * them is ignored.
	  */
	 @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	   try {
		 if(mQuickAction!=null) {
			mQuickAction.dismiss();
		 }
		 if(qa!=null) {
			 qa.dismiss();
		 }
	   } catch(Exception e){
		   
	   }
	  }
	 /**
	  * Item id 0 is exit and id 1 is new lookup. onPrepareOptionsMenu finds them by position,
	  * which matches because they are added in that order.
	  */
	 public boolean onCreateOptionsMenu(Menu menu) {
			menu.add(0, 0, 0, R.string.exit_menu).setIcon(R.drawable.menu_exit);
			menu.add(0, 1, 0, R.string.new_lookup_menu).setIcon(R.drawable.menu_newlookup);

			return true;
		}
		
		/**
		 * Exit is always visible; new lookup is shown only while MPFPGlobals.newLookupPossible is
		 * true.
		 */
		public boolean onPrepareOptionsMenu(Menu menu) {
			if(MPFPGlobals.newLookupPossible) {
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(true);
			} else {
				menu.getItem(0).setVisible(true);
				menu.getItem(1).setVisible(false);
			}
			 return true;
		}
		/**
		 * Exit starts the exit check but reports the item as not handled. New lookup, and any
		 * other id, reports it as handled.
		 */
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean isHandled = true;
			switch (item.getItemId()) {
			case 0:
				checkForExit();
				isHandled = false;
				break;
			case 1:
				newLookUp();
				break;
			}
			return isHandled;
		}
		
	/**
	 * Redraws the rows on every resume and sets the global flag, which onPause clears again, so it
	 * holds only while this screen is resumed.
	 */
	protected void onPostResume() {
		refresh();
		MPFPGlobals.isMyCartActivity = true;
		super.onPostResume();
	}
	protected void onPause() {
		MPFPGlobals.isMyCartActivity = false;
		super.onPause();
	}
}
