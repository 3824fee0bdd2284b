/*
 * Shows a paged list of parts fetched from a REST service and lets the user add parts to a cart,
 * edit or remove cart quantities, check availability and filter or sort the list. displayParts
 * resets the paging state and starts a ShowPartList task. That task's doInBackground fetches one
 * page into MPFPGlobals.aGsaPartsList, and its onPostExecute appends the page to list, advances
 * pageNum and calls refresh. refresh and the scroll listener start further pages while pageNum
 * times the page size is below Globals.numTotalGSAParts. onAttach must run before displayParts,
 * because mContext and listener are set there, and onCreateView must run first so listView exists.
 */
package com.gallebex.mpfp.gsa.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.mpfpt.MyCart;
import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.choicetabs.FirstChoiceTabBar;
import com.gallebex.mpfp.common.FilterObject;
import com.gallebex.mpfp.custom.actionbar.MyActionItem;
import com.gallebex.mpfp.custom.actionbar.MyQuickAction;
import com.gallebex.mpfp.custom.actionbar.QuickActionBar;
import com.gallebex.mpfp.custom.actionbar.QuickActionBarActionItem;
import com.gallebex.mpfp.custom.numberpicker.NumberPicker;
import com.gallebex.mpfp.data.GSAPartListNavigation;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.fileutils.ImageLoader;
import com.gallebex.mpfp.interchange.fragments.FilterSorting;
import com.gallebex.mpfp.interchange.fragments.PartList;
import com.gallebex.mpfp.partorder.Order;
import com.gallebex.mpfp.restpartlist.DigAssetMap;
import com.gallebex.mpfp.restpartlist.DigAssetType;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.restpartlist.Product;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.gallebex.mpfp.tab.common.ShowPartAvailability;
import com.gallebex.mpfp.tab.common.ShowPartItemDetails;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

public class GSAPartListFragment extends PartList {
	/**
	 * Static, so it is shared by every instance of this fragment; displayParts replaces it with a
	 * new adapter bound to a fresh list each time.
	 */
	private static ArrayAdapter<PLObject> adapter;
	private String[] selectedAvailablilityList;
	private String selectedAvailablility, partDetailsUrl;
	private View parentView, footerView, selectedParentView;
	private ListView listView;
	private Button filterButton;
	private ImageButton newLookupButton, exitButton;
	private TextView partItem_qtyShowInCart_TextView, partItem_availablility_TextView;
	private ImageView partItem_iconInCart_ImageView;
	private EditText partItem_POS_EditText;
	private MyQuickAction qa = null;
	private QuickActionBar mQuickAction = null;
	/**
	 * Row index into list, parsed from the hidden position EditText that getView fills with the
	 * row's position.
	 */
	private int selectedPosition;
	private Context mContext;
	private PLObject selectedPLObject;
	/**
	 * The hosting activity cast to GSATab in onAttach; it provides the progress dialog, the
	 * new-lookup and exit actions, and the parent tab bar.
	 */
	private GSATab listener;
	/**
	 * True from displayParts until the first page's result dismisses the progress dialog; while
	 * true, onPreExecute shows the dialog and doInBackground clears the global part and filter
	 * lists.
	 */
	private boolean isFirstTimeSync = true;
	/**
	 * Count of pages appended so far; the next query starts at pageNum * partListPageSize, so with
	 * a page size of 25 and pageNum 2 the next fetch starts at 50.
	 */
	private int pageNum = 0;
	private ArrayList<PLObject> list = new ArrayList<PLObject>();
	public AsyncTask<Object, Object, Object> showPartList;
	private int queryStartIndex = 0;
	/**
	 * Start index of the last request actually sent; doInBackground returns null when asked for
	 * the same index again, and -1 lets the first request at 0 go through.
	 */
	private int lastQueryStartIndex = -1;
	/**
	 * Filled on the background thread and appended to list on the UI thread in onPostExecute.
	 */
	private List<PLObject> currentPartList = new ArrayList<PLObject>();
	/**
	 * First visible row position recorded by onScroll and read back by refresh.
	 */
	int scrolledItem = -1;
	Resources resources;
	Parcelable listState;
	/**
	 * isConcurrentQuery is set while a page request is in flight and read by the scroll listener
	 * and doInBackground to avoid starting a second request.
	 */
	public boolean isConcurrentQuery = false, isProgressDialogDisplayed = false;
	private List<IndexInputItem> filterList = new ArrayList<IndexInputItem>();
	/**
	 * History of filter selections; its top element preselects the filter panel in showFilterList.
	 */
	private Stack<List<FilterObject>> stack = new Stack<List<FilterObject>>();
	private RelativeLayout viewLayout;
	/**
	 * List size at the last refresh; refresh reworks the footer and paging only when the size has
	 * changed since then.
	 */
	private int refreshDataCount = -1;

	/**
	 * Keeps the application context for inflating and resources, and requires the activity to be a
	 * GSATab, otherwise the cast throws ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		listener = (GSATab) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.part_list, container, false);
		listView = (ListView) parentView.findViewById(R.id.parts_listview);
		filterButton = (Button) parentView.findViewById(R.id.pl_filter_sort_btn);
		filterButton.setOnClickListener(clickListener);
		newLookupButton = (ImageButton) parentView.findViewById(R.id.pl_newLookup_btn);
		newLookupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null) {
					listener.newLookUp();
				}
			}
		});
		exitButton = (ImageButton) parentView.findViewById(R.id.pl_exit_btn);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null) {
					listener.checkForExit();
				}
			}
		});
		
		viewLayout = (RelativeLayout) parentView.findViewById(R.id.layout_pl_filter);
		// The filter history restarts whenever the view is recreated.
		stack = new Stack<List<FilterObject>>();
		return parentView;
	}

	/**
	 * Starts a new lookup: cancels any running REST query and task, empties the local and global
	 * lists, resets paging to page 0, binds a new adapter and launches ShowPartList. When any of
	 * the filter, sort or selection lists is non-empty, filterList is rebuilt from fList plus
	 * sortList and sList is pushed on the stack, unless isCleared, in which case the stack is
	 * emptied and filterList stays empty. When all three are empty, filterList keeps its previous
	 * contents.
	 */
	public void displayParts(List<IndexInputItem> fList,List<IndexInputItem> sortList,List<FilterObject> sList,boolean isCleared) {
		RESTApi.cancelQuery();
		clearList(true);
		list = new ArrayList<PLObject>();
		isProgressDialogDisplayed = false;
		resources = mContext.getResources();
		isFirstTimeSync = true;
		queryStartIndex = 0;
		lastQueryStartIndex = -1;
		pageNum = 0;
		// With the total reset to 0, the scroll listener's check pageNum * size < total is false,
		// so scrolling cannot start extra fetches until a response supplies a new total.
		Globals.numTotalGSAParts = 0;
		isConcurrentQuery = false;
		adapter = new MyAdapter(mContext, R.layout.partlist_row, list);
		listView.setOnScrollListener(scrollListener);
		// The old footer instance must be removed before a new one is inflated, because
		// removeFooterView matches by view instance and later calls only know the new one.
		listView.removeFooterView(footerView);
		footerView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listfooter, null, false);
		listView.setAdapter(adapter);
		
		if(Utils.isValidArrayList((ArrayList) fList) || Utils.isValidArrayList((ArrayList) sList) 
				|| Utils.isValidArrayList((ArrayList) sortList)) {
			RESTApi.cancelQuery();
			
			if(listView != null && footerView != null) {
				listView.removeFooterView(footerView);
			}
			
			filterList = new ArrayList<IndexInputItem>();
			
			if(!isCleared) {
				if(Utils.isValidArrayList((ArrayList) fList)) {
					filterList.addAll(fList);
				}
				
				if(Utils.isValidArrayList((ArrayList) sortList)) {
					filterList.addAll(sortList);
				}
			
				stack.add(sList);
			}else {
				if(stack != null && !stack.isEmpty() && stack.size() > 0) {
					stack.clear();
				}
			}
			
			list.clear();
			adapter.notifyDataSetChanged();
		}
		
		if(showPartList != null) {
			showPartList.cancel(true);
		}
		
		// The start index the task uses comes from pageNum, which is 0 here; the URL is params[1].
		showPartList = new ShowPartList().execute(0, Globals.podUrl + MPFPConstants.Parts);
		// Cleared so the new task's doInBackground does not discard its page as cancelled.
		GSATab.isPartListCancel = false;
		
		// Adds the footer when none is present; the loop after it removes copies until at most one
		// footer is left.
		if(listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}else {
			listView.removeFooterView(footerView);
		}
		
		for (int i = listView.getFooterViewsCount(); i > 1; i--) {
			listView.removeFooterView(footerView);
		}
	}

	/**
	 * Opens a quick action bar for a tapped row with add-to-cart and show-cart items, plus a
	 * description item only when the part has a non-empty C2C URL; that item opens
	 * ShowPartItemDetails with the URL. The part is found through the row's hidden position field.
	 */
	private void mainPartItemLayoutOnClicked(View v) {
		final View mainPartItemLayout = v;
		selectedPLObject = getSelectedPartItem(v);
		partDetailsUrl = selectedPLObject.getC2cURL();		
		Resources res = getResources();
		String addToCart = res.getString(R.string.add_to_cart);
		String showCart = res.getString(R.string.show_cart);
		mQuickAction = new QuickActionBar(v);
		
		QuickActionBarActionItem itemDescriptionAction = null;
		if (partDetailsUrl != null && partDetailsUrl.length()>0 ){
			itemDescriptionAction = new QuickActionBarActionItem();
			itemDescriptionAction.setTitle( selectedPLObject.getDescription().toString().trim() );
	
			ImageButton partIcon = (ImageButton) v.findViewById(R.id.partItem_partIcon_ImageButton);
			itemDescriptionAction.setIcon(partIcon.getDrawable() );
		
			itemDescriptionAction.setOnClickListener( new OnClickListener(){
				public void onClick(View v){
					if (partDetailsUrl != null && partDetailsUrl.length() > 0) {
						String url = partDetailsUrl;
						Intent intent = new Intent(getActivity(), ShowPartItemDetails.class);
						intent.putExtra("URL", url);
						startActivity(intent);
					}
					mQuickAction.dismiss();
					mQuickAction = null;
				} 
			});
		}
		
		
		QuickActionBarActionItem brandIconAction = null;
		
				
		QuickActionBarActionItem addToCartAction = new QuickActionBarActionItem();
		addToCartAction.setTitle(addToCart);
		addToCartAction.setIcon(getResources().getDrawable(R.drawable.add_to_cart));
		addToCartAction.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Routes through cartButtonOnClicked with the row's cart layout, so this item
				// behaves exactly like tapping the cart area.
				RelativeLayout cartButtonLayout = (RelativeLayout) mainPartItemLayout.findViewById(R.id.partItem_cart_Layout);
				cartButtonOnClicked(cartButtonLayout);
				mQuickAction.dismiss();
				mQuickAction = null;
			}
		});	
		
		QuickActionBarActionItem showCartbrandAction = new QuickActionBarActionItem();
		showCartbrandAction.setTitle(showCart);
		showCartbrandAction.setIcon(getResources().getDrawable(R.drawable.show_cart_item));
		showCartbrandAction.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mQuickAction.dismiss();
				mQuickAction = null;
				Intent intent = new Intent(getActivity(), MyCart.class);
				startActivity(intent);
			}
		});
		
		mQuickAction.addActionItem(addToCartAction);
		mQuickAction.addActionItem(showCartbrandAction);

		if (itemDescriptionAction != null) {			
			mQuickAction.addActionItem(itemDescriptionAction);
		}
		if (brandIconAction != null) {
			mQuickAction.addActionItem(brandIconAction);
		}

		mQuickAction.setAnimStyle(4);
		mQuickAction.show();		
	}

	/**
	 * v is the row's cart layout; its grandparent is the row root holding the position and
	 * availability views. The row's views are stored in fields so addPart and the picker callbacks
	 * update this row. A part not yet in the cart is added at its order quantity, or 1 when none
	 * is set; a part already in the cart gets a number picker popup, seeded with the shown
	 * quantity, for changing or removing it.
	 */
	private void cartButtonOnClicked(View v) {
		selectedParentView = (View) v.getParent().getParent();
		partItem_qtyShowInCart_TextView = (TextView) v.findViewById(R.id.partItem_qtyShowInCart_TextView);
		partItem_POS_EditText = (EditText) selectedParentView.findViewById(R.id.partItem_POS_EditText);
		// Row position written by getView, used as the index into list.
		selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
		selectedPLObject = list.get(selectedPosition);
		partItem_iconInCart_ImageView = (ImageView) v.findViewById(R.id.partItem_iconInCart_ImageView);
		partItem_availablility_TextView = (TextView) selectedParentView.findViewById(R.id.availability_btn);
		selectedAvailablility = partItem_availablility_TextView.getText().toString();
		selectedAvailablilityList = selectedPLObject.getLocations();
		if (!selectedPLObject.isAddedToCart()) {				
			OrderQuantityType orderQuantity = selectedPLObject.getLine().getOrderQuantity();
			BigInteger qty;
			if (orderQuantity != null) {			
				qty = orderQuantity.getValue();							
			}else {
				qty = BigInteger.ONE;
			}
			addToCartListener(qty);	
		}else {
			qa = new MyQuickAction(v);
			// getView reassigns the selectedPLObject field for every row it draws, so the popup
			// callbacks restore it from this captured part before acting.
			final PLObject pickerPart = selectedPLObject;
			MyActionItem numberPicker = new MyActionItem();
			numberPicker.setNumber(partItem_qtyShowInCart_TextView.getText().toString());
			numberPicker.setIcon(null);
			Resources res = getResources();	
			String addToCart = res.getString(R.string.add_to_cart);
			String edit = res.getString(R.string.edit);						
			if (!selectedPLObject.isAddedToCart()) {
				numberPicker.setAddtocartTitle(addToCart);
			}else {
				numberPicker.setAddtocartTitle(edit);
			}		
			numberPicker.setRemoveItemInCartListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					selectedPLObject = pickerPart;
					selectedAvailablilityList = pickerPart.getLocations();
					// Removal cancels the order keyed by the part's unique key with type 5,
					// refreshes the tab bar total, and resets the row to the default order
					// quantity, default colour and icon, and the location suited to that quantity.
					MPFPGlobals.orderList.cancelOrder(selectedPLObject.getPartUniqueKey(), 5);
					FirstChoiceTabBar tabBar = (FirstChoiceTabBar) listener.getParent();
					tabBar.refreshTotal();
					BigInteger qty = BigInteger.ONE;
					OrderQuantityType orderQuantity = selectedPLObject.getLine().getOrderQuantity();
					if (orderQuantity != null) {
						qty = orderQuantity.getValue();	
					}				
					selectedPLObject.setOrderedQty(qty);
					partItem_qtyShowInCart_TextView.setText(qty+"");
					partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#383838"));
					partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_default);
					if (selectedAvailablilityList != null && selectedAvailablilityList.length != 0) {
						// getSuitableLocation returns an index into the locations array, used to
						// pick the availability label.
						partItem_availablility_TextView.setText(selectedAvailablilityList[selectedPLObject.getSuitableLocation(qty)]);
					}
					selectedPLObject.setAddedToCart(false);
					qa.dismiss();
					qa = null;
				}
			});
			
			numberPicker.setAddToCartListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					NumberPicker numberPicker = (NumberPicker) ((View) v.getParent()).findViewById(R.id.pref_num_picker);
					// Reads the chosen quantity from the NumberPicker that sits next to the tapped
					// button inside the popup.
					BigInteger QtyShow = BigInteger.valueOf(numberPicker.getNumber()); 
					selectedPLObject.getSuitableLocation(QtyShow);
					selectedPLObject = pickerPart;
					addToCartListener(QtyShow);	
					qa.dismiss();
					qa = null;
				}
			});			
			qa.addActionItem(numberPicker);
			qa.setAnimStyle(4);
			qa.show();
		}
	}

	/**
	 * Parts without pricing get the no-availability alert; a quantity that is not available gets a
	 * warning that still lets the user add it; otherwise the part is added at once.
	 */
	private void addToCartListener(BigInteger qty) {
		if (!selectedPLObject.checkPricing()) {
			showNoAvailability();
		}else {
			if (!selectedPLObject.isQtyAvailable(qty)) {
				showQtyNotAvailability(qty);
			}else {
				addPart(qty);
			}
		}
	}
	
	/**
	 * Relies on the row view fields captured by cartButtonOnClicked. It marks the part as in the
	 * cart with the quantity and the location index suited to it, colours the row, places a type 5
	 * Order keyed by the part's unique key in MPFPGlobals.orderList, refreshes the tab bar total
	 * and redraws the list.
	 */
	private void addPart(final BigInteger qty) {
		int selectedPos = selectedPLObject.getSuitableLocation(qty);
		selectedPLObject.setAddedToCart(true);
		selectedPLObject.setOrderedQty(qty);						
		selectedPLObject.setLocationIndex(selectedPos);
		partItem_qtyShowInCart_TextView.setText(qty.toString());
		partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));
		partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
		// Uses the same type 5 as the cancelOrder call in the remove callback, so both refer to
		// the same order entry.
		Order orderItem = new Order(5, selectedPLObject.getPartUniqueKey(), selectedPLObject);
		MPFPGlobals.orderList.placeOrder(orderItem);
		FirstChoiceTabBar tabBar = (FirstChoiceTabBar) listener.getParent();
		tabBar.refreshTotal();
		// Adding to the cart does not change list size, so refresh only notifies the adapter here
		// and leaves paging alone.
		refresh();
		adapter.notifyDataSetChanged();
	}

	private void showNoAvailability() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
		builder.setMessage(getString(R.string.seller_loc_not_available));  
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();          
			}
		});  
		AlertDialog dialog = builder.create();  
		dialog.show();  
	}

	private void insufficientStock() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
		builder.setMessage(getString(R.string.insuff_stock));  
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();          
			}
		});  
		AlertDialog dialog = builder.create();  
		dialog.show();  
	}

	/**
	 * Despite the warning, the OK button still adds the part at the requested quantity; Cancel
	 * just closes the dialog. dialogPart restores the selection, since list redraws while the
	 * dialog is open overwrite selectedPLObject.
	 */
	private void showQtyNotAvailability(final BigInteger qty) {
		final PLObject dialogPart = selectedPLObject;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
		builder.setMessage(getString(R.string.qty_unavailable));  
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				selectedPLObject = dialogPart;
				addPart(qty);         
				dialog.dismiss();          
			}
		});  
		builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();          
			}
		});  
		AlertDialog dialog = builder.create();  
		dialog.show();  
	}

	/**
	 * Footer and paging are reworked only when the list size changed since the last call. The
	 * footer stays while more pages remain: with a page size of 25 and a total of 60, pageNum 2
	 * gives 50 < 60 and the footer stays, while pageNum 3 gives 75 >= 60 and it is removed.
	 * Exceptions are logged and swallowed.
	 */
	public void refresh() {
		try {
			if(listView != null) {
				adapter.notifyDataSetChanged();		
				
				if(refreshDataCount != list.size()) {
					refreshDataCount = list.size();
					
					if (list.size() == 0 || pageNum * MPFPGlobals.partListPageSize >= Globals.numTotalGSAParts) {
						listView.removeFooterView(footerView);
					} else {
						if(listView.getFooterViewsCount()==0){
							listView.addFooterView(footerView);
						}
					}
					
					if (listView.getCount() > 0) {
						parentView.setVisibility(View.VISIBLE);
					}	
					adapter.notifyDataSetChanged();		
					
					// Right after the second page arrives, the third page is requested at start
					// index pageNum * size without waiting for a scroll.
					if(pageNum == 2) {
						showPartList = new ShowPartList().execute(pageNum * MPFPGlobals.partListPageSize, Globals.podUrl + MPFPConstants.PartsPerPage);
					}else {
						adapter.notifyDataSetChanged();		
						listView.scrollTo(0, scrolledItem);
					}
				}
			}
		}catch (Exception e) {
			Log.d("MYPLACE4PARTSTAB","Exception in refresh PartList" + e.getMessage());
		}
	}

	/**
	 * Requests the next page when no request is running, more parts remain, and the last visible
	 * row is past the point two pages short of the loaded end. With a page size of 25 and 100 rows
	 * loaded, that point is 100 - 50 = 50, so the fetch starts once lastInScreen exceeds 50.
	 * Repeated onScroll calls can create tasks before isConcurrentQuery is set; those with an
	 * already-requested start index return null in doInBackground.
	 */
	private OnScrollListener scrollListener = new OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int lastInScreen = firstVisibleItem + visibleItemCount;
			scrolledItem = firstVisibleItem;

			if (!isConcurrentQuery && pageNum * MPFPGlobals.partListPageSize < Globals.numTotalGSAParts &&  (lastInScreen > (list.size()-MPFPGlobals.partListPageSize*2))) {
				showPartList = new ShowPartList().execute(pageNum * MPFPGlobals.partListPageSize, Globals.podUrl + MPFPConstants.PartsPerPage);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	/**
	 * Fetches one page in the background. A null result means the request was skipped or cancelled
	 * and onPostExecute does nothing; Integer 1 means onPostExecute should process the page or the
	 * recorded error.
	 */
	class ShowPartList extends AsyncTask<Object, Object, Object> {
		private AlertDialog errDialog;

		/**
		 * Clears the global cancel flag and last error before each fetch; the progress dialog and
		 * the list clearing happen only for the first page of a lookup.
		 */
		protected void onPreExecute() {
			MPFPGlobals.isCancelled = false;
			MPFPGlobals.lastErrMsg = "";
			
			if(isFirstTimeSync && !isProgressDialogDisplayed) {
				isProgressDialogDisplayed = true;
				
				list.clear();
				listener.showProgressDialog(1);
			}
		}

		protected Object doInBackground(Object...params) { 
			try{	
				queryStartIndex = pageNum * MPFPGlobals.partListPageSize;
				if (queryStartIndex == lastQueryStartIndex)
					return null;

				// The previous lookup's raw parts and filter options are dropped only on the first
				// page, so filter choices always come from the new lookup.
				if(MPFPGlobals.aGsaPartsList != null && isFirstTimeSync) {
					MPFPGlobals.aGsaPartsList.clear();
				}
				
				if(MPFPGlobals.gsaFilter != null && isFirstTimeSync) {
					MPFPGlobals.gsaFilter.clear(); //Old filter will be cleared when new list was fetched
				}
				
				int startIndex = MPFPGlobals.partListPageSize * pageNum;
				String url = params[1].toString();
				String searchValue = MPFPGlobals.gsaSearchText;
				
				// Runs only when no request is in flight and the start index is below the known
				// total, or is 0, since the total is still 0 before the first response.
				if(!isConcurrentQuery && (queryStartIndex < Globals.numTotalGSAParts || queryStartIndex == 0)) {	
					Globals.isPartListLoading = true;
					isConcurrentQuery = true;
					
					// Request carries the search text, the start index, the URL passed to execute
					// and the current filter and sort items.
					Map responseMap = GSAPartListNavigation.getNavigationItems("7", searchValue, startIndex, url, mContext, filterList);
					// Recorded right after the request so another task asking for the same start
					// index returns early.
					lastQueryStartIndex = queryStartIndex;
					MPFPGlobals.aGsaPartsList = Utils.getPartList(responseMap,false);		
						
					// Filter options are taken from the response only while the global filter list
					// is empty, so later pages keep those from the first page.
					if(!Utils.isValidArrayList((ArrayList) MPFPGlobals.gsaFilter)) {
						MPFPGlobals.gsaFilter = Utils.getFilter(responseMap, "GSA_PART_LIST");
					}
						
					// The user cancelled while the request ran: the page is dropped, and the
					// footer is removed through post because doInBackground is not on the UI
					// thread and views may only be changed there.
					if(GSATab.isPartListCancel){	
						if(MPFPGlobals.aGsaPartsList != null && MPFPGlobals.aGsaPartsList.size() > 0) {
							MPFPGlobals.aGsaPartsList.clear();		
						}
						listView.post(new Runnable() {
							public void run() {
								listView.removeFooterView(footerView);
							}
						});
						return null;
					}

					if(MPFPGlobals.aGsaPartsList != null && (MPFPGlobals.aGsaPartsList).size() != 0) {
						Log.d("MYPLACE4PARTSTAB","before "+MPFPGlobals.aGsaPartsList.size());
						currentPartList = MPFPGlobals.getAvailablePart(MPFPGlobals.aGsaPartsList);
						Log.d("MYPLACE4PARTSTAB","after "+MPFPGlobals.aGsaPartsList.size());

						// The global points at the same list object, so later pages appended to
						// list are visible there and clearList's clearing of gsaPartList also
						// empties list.
						MPFPGlobals.gsaPartList = list;
					}else {				
						// An empty page records the no-parts message unless an error is already
						// set, which sends onPostExecute down its error path.
						Globals.isPartListLoading = false;
						if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {								
							getResources();
							String noRecords = getString(R.string.no_parts_found);
							MPFPGlobals.lastErrMsg = noRecords;
						}
					}
				}else {				
					Globals.isPartListLoading = false;
					return null;
				}
			}catch (Exception e) {
				// Only the first error is kept; onPostExecute shows it.
				Log.d("MYPLACE4PARTSTAB","Exception in PartList" + e.getMessage() + ","+ e.toString() + ","+ e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg) ) {
					MPFPGlobals.lastErrMsg = e.toString();
				}			
			}finally{
				// Runs on every exit from the try, including the early null returns and
				// exceptions, so a failed request never blocks later fetches.
				isConcurrentQuery = false;
			}
			
			return new Integer(1);
		}

		/**
		 * With no error the page is appended and paging advances; the message "Force Upgrade"
		 * triggers the upgrade prompt; any other error either ends quietly when the fetch was
		 * cancelled or shows a blocking dialog whose OK clears the filter history and filters and
		 * returns to the previous screen.
		 */
		protected void onPostExecute( Object result ) { 
			if (result != null) {
				// Closes the first-page progress dialog and ends the first-sync phase, so later
				// pages fetch without a dialog.
				if(isProgressDialogDisplayed && listener.dialog != null) {
					listener.dismissProgressDialog();
					isFirstTimeSync = false;
					isProgressDialogDisplayed = false;
				}	
				
				if (MPFPGlobals.lastErrMsg==null || MPFPGlobals.lastErrMsg.length()<=0){
					// The page's parts join the list here, on the UI thread. pageNum advances only
					// when the page returned parts, so an empty page leaves the paging position
					// where it was.
					list.addAll(currentPartList);
					pageNum++;
					adapter.notifyDataSetChanged();		
					refresh();

					// Every part has been loaded: the loading flag is cleared and the footer
					// removed.
					if(pageNum * MPFPGlobals.partListPageSize >= Globals.numTotalGSAParts) {
						Globals.isPartListLoading = false;
						if(listView != null && footerView != null) {
							if (listView.getFooterViewsCount() > 0){
								try{
									listView.removeFooterView(footerView);
								}catch (Exception e) {

								}
							}
						}
						listener.dismissProgressDialog();
					}
				} else if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title),
								getActivity().getString(R.string.version_confirmation),  
				 				getActivity().getString(R.string.ok_btn),getString(R.string.could_not_open_market));
				}else{
					// After at least one page, an error also cancels any REST query still pending.
					if (pageNum> 0) {
						RESTApi.cancelQuery();
					}
					if (MPFPGlobals.isCancelled ) {
						listener.dismissProgressDialog();
						MPFPGlobals.isCancelled = false;
						if (pageNum > 0) {
							MPFPGlobals.lastErrMsg = "";
						}		
						return;
					}else{
						errDialog  = new AlertDialog.Builder(getActivity()).create();  
						Resources res = GSAPartListFragment.this.getResources();
						String errMsg = MPFPGlobals.lastErrMsg;
						// Cleared before the dialog is shown so the next fetch starts without a
						// stale error.
						MPFPGlobals.lastErrMsg = "";						
						String okMsg = res.getString(R.string.ok_btn);
						errDialog.setTitle(R.string.alert_dialog_title);
						errDialog.setCancelable(false);					
						errDialog.setMessage(errMsg);
						
						errDialog.setButton(okMsg, new DialogInterface.OnClickListener() {  
							@Override  
							public void onClick(DialogInterface dialog, int which) {
								if(stack != null && !stack.isEmpty() && stack.size() > 0) {
									stack.clear();
								}
								
								if(Utils.isValidArrayList((ArrayList) filterList)) {
									filterList.clear();
								}

								errDialog.dismiss();
								GSATab.showPrevious();
							}  
						});  
						
						errDialog.setIcon(R.drawable.failure);
						listener.dismissProgressDialog();
						if(listView != null && footerView != null) {
							if (listView.getFooterViewsCount() > 0){
								try{
									listView.removeFooterView(footerView);
								}catch (Exception e) {

								}
							}
						}
						errDialog.show();
					}
				}		
				
				super.onPostExecute( result ); 
			}
		}
	}

	/**
	 * Maps a row view to its part through the hidden position field that getView fills with the
	 * row index, and stores the result in the selection fields.
	 */
	private PLObject getSelectedPartItem(View v) {
		partItem_POS_EditText = (EditText) v.findViewById(R.id.partItem_POS_EditText);
		selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
		selectedPLObject = list.get(selectedPosition);
		return selectedPLObject;
	}

	/**
	 * With clearGlobals true, clears the global raw list, the global part list and list, which
	 * after a fetch are the same object as gsaPartList; the selection is always dropped.
	 */
	public void clearList(boolean clearGlobals) {
		if(clearGlobals) {
			if(MPFPGlobals.aGsaPartsList != null) {
				MPFPGlobals.aGsaPartsList.clear();
			}
			
			if(MPFPGlobals.gsaPartList != null) {
				MPFPGlobals.gsaPartList.clear();
			}
			
			if(list != null) {
				list.clear();
			}
		}
		
		if (selectedPLObject != null){
			selectedPLObject = null;
		}
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.pl_filter_sort_btn:
					// The filter panel opens only once a response has supplied filter options.
					if(Utils.isValidArrayList((ArrayList) MPFPGlobals.gsaFilter)) {
						showFilterList();
					}
				break;

				default:
				break;
			}
		}
	};

	/**
	 * Aborts loading: cancels the REST query and sets isPartListCancel so a running doInBackground
	 * discards its page, forgets an unfinished task, removes the footer and empties the global raw
	 * list.
	 */
	public void dialogCancel() {
		RESTApi.cancelQuery();
		GSATab.isPartListCancel = true;
			if (showPartList.getStatus()!=AsyncTask.Status.FINISHED) {
				showPartList = null;
			}
			if (footerView != null && listView.getFooterViewsCount() > 0){
				listView.removeFooterView(footerView);
				adapter.notifyDataSetChanged();
			}
			if (MPFPGlobals.aGsaPartsList != null && MPFPGlobals.aGsaPartsList.size() > 0) {			
				MPFPGlobals.aGsaPartsList.clear();
			}
	}

	@Override
	public void onStop() {
		// Stops any running fetch and clears the global loading flag when the fragment leaves the
		// screen.
		if (showPartList != null){
			showPartList.cancel(true);
		}
		Globals.isPartListLoading = false;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (showPartList != null && showPartList.getStatus()!=AsyncTask.Status.FINISHED) {
			showPartList.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Builds each row from a part: description, extended description, thumbnail and brand, core,
	 * list and cost prices, availability and cart state, plus the row click handlers. Resource 0
	 * goes to the superclass because getView inflates layoutId itself. Part thumbnails and brand
	 * logos use separate ImageLoaders.
	 */
	public class MyAdapter extends ArrayAdapter<PLObject> {
		private LayoutInflater inflater;
		private int layoutId;
		private ImageLoader partImageLoader, brandImageLoader;
		private Context mContxt;

		public MyAdapter(Context context, int layoutId, List<PLObject> objects) {
			super(context, 0, objects);
			mContxt = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
			partImageLoader = new ImageLoader(mContext);
			brandImageLoader = new ImageLoader(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so the ViewHolder
			// only gathers lookups within this call, and each row starts from the layout's
			// defaults.
			View view = inflater.inflate(layoutId, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.partItem_mainLayout = (LinearLayout) view.findViewById(R.id.partItem_mainLayout);
			holder.partItem_description_TextView =  (TextView) view.findViewById(R.id.partItem_description_TextView);
			holder.partItem_partIcon_ImageButton = (ImageButton) view.findViewById(R.id.partItem_partIcon_ImageButton);
			holder.partItem_brandIcon_ImageButton = (ImageButton) view.findViewById(R.id.partItem_brandIcon_ImageButton);
			holder.partItem_partNumber_TextView = (TextView) view.findViewById(R.id.partItem_partNumber_TextView);
			holder.partItem_coreListPrice_TextView = (TextView) view.findViewById(R.id.partItem_coreListPrice_TextView);
			holder.partItem_coreCostPrice_TextView = (TextView) view.findViewById(R.id.partItem_coreCostPrice_TextView);
			holder.partItem_listPrice_TextView = (TextView) view.findViewById(R.id.partItem_listPrice_TextView);
			holder.partItem_costPrice_TextView = (TextView) view.findViewById(R.id.partItem_costPrice_TextView);
			holder.partItem_cart_Layout = (RelativeLayout) view.findViewById(R.id.partItem_cart_Layout);
			holder.partItem_qtyShowInCart_TextView = (TextView) view.findViewById(R.id.partItem_qtyShowInCart_TextView);
			holder.partItem_iconInCart_ImageView = (ImageView) view.findViewById(R.id.partItem_iconInCart_ImageView);
			holder.partItem_availablility_TextView = (TextView) view.findViewById(R.id.availability_btn);
			holder.partItem_POS_EditText = (EditText) view.findViewById(R.id.partItem_POS_EditText);
			holder.extended_part_description = (TextView) view.findViewById(R.id.tv_extended_part_desc);
			holder.listLabel = (TextView) view.findViewById(R.id.partItem_lableListPrice_TextView);
			holder.costLabel = (TextView) view.findViewById(R.id.partItem_lableCostPrice_TextView);
			holder.listCoreLabel = (TextView) view.findViewById(R.id.tv_label_list_coreprice);
			holder.costCoreLabel = (TextView) view.findViewById(R.id.tv_label_cost_coreprice);
			holder.brandTv = (TextView) view.findViewById(R.id.tv_partItem_brand);
			
			holder.partItem_mainLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mainPartItemLayoutOnClicked(v);
				}
			});
			holder.partItem_cart_Layout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					cartButtonOnClicked(v);
				}
			});
			// Finds the index of the first location containing the row's current availability
			// label and opens ShowPartAvailability at that index; for example, with locations ["A
			// 3", "B 0"] and label "B 0" the index is 1. Parts without locations ignore the tap.
			holder.partItem_availablility_TextView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					selectedParentView = (View) v.getParent().getParent();
					partItem_POS_EditText = (EditText) selectedParentView.findViewById(R.id.partItem_POS_EditText); 
					selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
					selectedPLObject = list.get(selectedPosition);
					selectedAvailablilityList = selectedPLObject.getLocations();
					if (selectedAvailablilityList == null || selectedAvailablilityList.length == 0) {
						return;
					}
					partItem_availablility_TextView = (TextView) selectedParentView.findViewById(R.id.availability_btn);
					selectedAvailablility = partItem_availablility_TextView.getText().toString();					
					selectedPLObject = list.get(selectedPosition);
					int selectedPos = 0;			    	
					for (String availablility : selectedAvailablilityList) { 
						if (availablility.contains(selectedAvailablility)) {				    		
							new ShowPartAvailability(getActivity(), selectedAvailablilityList, partItem_availablility_TextView, selectedPos, selectedPLObject);
							break;
						}
						selectedPos += 1;
					}
				}
			});			
			// Every row drawn overwrites the shared selection field, which is why the click
			// handlers look the part up again from the row's position field.
			selectedPLObject = getItem(position);
			// US symbols keep the decimal separator a period whatever the device locale.
			DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat,
					new DecimalFormatSymbols(Locale.US));
			
			String description_text = Utils.decodeData(selectedPLObject.getDescription());
			// Only descriptions with a C2C URL are coloured and open the details screen when
			// tapped.
			if (selectedPLObject.getC2cURL() != null && selectedPLObject.getC2cURL().length() > 0) {
				holder.partItem_description_TextView.setTextColor(Color.parseColor("#1C9BE8"));
				holder.partItem_description_TextView.setText(description_text);
				holder.partItem_description_TextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedParentView = (View) v.getParent().getParent();
						selectedPLObject = getSelectedPartItem(selectedParentView);
						partDetailsUrl = selectedPLObject.getC2cURL();
						if (partDetailsUrl != null && partDetailsUrl.length() > 0) {
							String url = partDetailsUrl;
							Intent intent = new Intent(getActivity(), ShowPartItemDetails.class);
							intent.putExtra("URL", url);
							startActivity(intent);
						}
					}
				});
			} else {
				holder.partItem_description_TextView.setText(description_text);
			}
			
			if(selectedPLObject.getExtendedDescription()!=null && selectedPLObject.getExtendedDescription().length() > 0){
				holder.extended_part_description.setVisibility(View.VISIBLE);
				holder.extended_part_description.setText(selectedPLObject.getExtendedDescription());
				holder.extended_part_description.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						selectedParentView = (View) v.getParent().getParent();						
					  	AlertDialog dialog  = new AlertDialog.Builder(getActivity()).create();  
					  	String okMsg = getResources().getString(R.string.ok_btn);
					  	selectedPLObject = getSelectedPartItem(selectedParentView);
					  	String msg = selectedPLObject.getExtendedDescription();							
					  	dialog.setTitle(getString(R.string.extended_part_desc));
				      	dialog.setCancelable(false);				      	
					  	dialog.setMessage(msg);  		
					  	dialog.setButton(okMsg, new DialogInterface.OnClickListener() {  
					  		public void onClick(DialogInterface dialog, int which) {					                         
					  			dialog.dismiss();
					          }
					  	});  					  	
				      	dialog.dismiss();
				  		dialog.show();
					}
				});	
			}else{
				holder.extended_part_description.setVisibility(View.GONE);
			}
				boolean isBrandTextShow = true;
				Product product = getItem(position).getProduct();
				// With thumbnails enabled, the first asset whose type is THUMB, ignoring case, is
				// loaded into the part icon; a part with no assets gets a hidden icon.
				if(MPFPGlobals.showThumbNails) {
					if(product!=null) {
						List<DigAssetType> list = DigAssetMap.getDigAssets(getItem(position).getProduct().getPartNumber());
						if (list!=null && list.size()>0) {
							Iterator<DigAssetType> digassItr = list.iterator();
							while (digassItr.hasNext()) {
								DigAssetType assetItem = digassItr.next();
								if (assetItem.getType().getValue().equalsIgnoreCase("THUMB")) {
									int imageSize = MPFPGlobals.getImageSize(holder.partItem_partIcon_ImageButton);
									partImageLoader.displayImage(holder.partItem_partIcon_ImageButton, assetItem.getUrl(), imageSize, imageSize);
									break;
								}
							}								
							holder.partItem_brandIcon_ImageButton.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									
								}
							});
						}else {
							holder.partItem_partIcon_ImageButton.setVisibility(View.INVISIBLE);
						}
					}
				}else {
					holder.partItem_partIcon_ImageButton.setVisibility(View.INVISIBLE);
				}

				String fileName = "";
				String brand = "";
				if(selectedPLObject.getLine()!=null) {
					if(selectedPLObject.getLine().getOrderItem()!=null) {
						if(selectedPLObject.getLine().getOrderItem().getBrand()!=null) {
							brand = selectedPLObject.getLine().getOrderItem().getBrand();
							// The brand and its id form the file name handed to the brand image
							// loader together with the brand text.
							fileName = brand + "_" + selectedPLObject.getLine().getOrderItem().getBrandId().toString();
						}
					}
				}
				
				// The first BRAND asset is loaded as the logo and turns off the text fallback;
				// without one, the logo is hidden and the brand name, when non-empty, is shown as
				// text.
				if(product!=null) {
					List<DigAssetType> list = DigAssetMap.getDigAssets(getItem(position).getProduct().getPartNumber());
					if (list!=null && list.size()>0) {
						Iterator<DigAssetType> digassItr = list.iterator();
						while (digassItr.hasNext()) {
							DigAssetType assetItem = digassItr.next();
							if (assetItem.getType().getValue().equalsIgnoreCase("BRAND")) {
								int imageSize = MPFPGlobals.getImageSize(holder.partItem_brandIcon_ImageButton);
								brandImageLoader.displayBrandImage(holder.partItem_brandIcon_ImageButton, holder.brandTv, assetItem.getUrl(), fileName, brand, imageSize, imageSize);
								isBrandTextShow = false;
								break;
							}
						}
						
						holder.partItem_brandIcon_ImageButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
					}else {
						holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
					}
				}else {
					holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
				}
				
				if(isBrandTextShow) {
					holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
					if(brand != null && brand.length() > 0) {
						holder.brandTv.setText(brand);
						holder.brandTv.setVisibility(View.VISIBLE);
					}else {
						holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
					}
				}
			
			holder.partItem_partNumber_TextView.setText(selectedPLObject.getPartNumberLineCode());
		    BigDecimal clp = getItem(position).getCoreListPrice();
			BigDecimal ccp = getItem(position).getCoreCostPrice();
			// Core prices are hidden when both are null. When either is positive, both are shown
			// and a null or zero one is shown as 0; for example, a core list price of 12.50 with
			// no core cost shows 12.50 and 0.00. In every other case the prices and their labels
			// are hidden.
			if (clp == null && ccp == null){
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);
			}else if ((clp != null && clp.compareTo(BigDecimal.ZERO) > 0) || (ccp != null && ccp.compareTo(BigDecimal.ZERO) > 0)) {
				if (clp == null || clp.compareTo(BigDecimal.ZERO) == 0) {
					clp = BigDecimal.ZERO;
				}
				
				if (ccp == null || ccp.compareTo(BigDecimal.ZERO) == 0) {
					ccp = BigDecimal.ZERO;
				}
				
				holder.partItem_coreListPrice_TextView.setText("$" + MPFPGlobals.getPaddedListPrice(df.format(clp),df.format(ccp)));
				holder.partItem_coreCostPrice_TextView.setText("$" + MPFPGlobals.getPaddedCostPrice(df.format(clp),df.format(ccp)));
				
				holder.listCoreLabel.setText(getString(R.string.core_label));
				holder.costCoreLabel.setText(getString(R.string.core_label));
				
				holder.partItem_coreCostPrice_TextView.setVisibility(View.VISIBLE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.VISIBLE);
			}else {
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);
				holder.costCoreLabel.setVisibility(View.GONE);
				holder.listCoreLabel.setVisibility(View.GONE);
			}			
			selectedAvailablilityList = selectedPLObject.getLocations();
			// Parts that fail checkPricing show call-for-price and call-for-availability text; the
			// others show list and cost prices and the location at the part's stored location
			// index.
			if (!selectedPLObject.checkPricing()) {
				holder.partItem_listPrice_TextView.setVisibility(View.INVISIBLE);
				holder.listLabel.setVisibility(View.INVISIBLE);
				holder.costLabel.setVisibility(View.GONE);
				holder.partItem_costPrice_TextView.setText(resources.getString(R.string.call_for_price));
				holder.partItem_availablility_TextView.setText(resources.getString(R.string.call_for_availability));
			}else{
				holder.partItem_listPrice_TextView.setVisibility(View.VISIBLE);
				holder.listLabel.setVisibility(View.VISIBLE);
				holder.costLabel.setVisibility(View.VISIBLE);
				holder.partItem_listPrice_TextView.setText("$" + MPFPGlobals.getPaddedListPrice(df.format(getItem(position).getListPrice()),df.format(getItem(position).getCostPrice())));
				holder.partItem_costPrice_TextView.setText("$" + MPFPGlobals.getPaddedCostPrice(df.format(getItem(position).getListPrice()),df.format(getItem(position).getCostPrice())));
				holder.partItem_availablility_TextView.setText(selectedAvailablilityList[selectedPLObject.getLocationIndex()]);
			}

			// The position written here is what the click handlers parse back to find the part in
			// list.
			holder.partItem_POS_EditText.setText(position + "");	

			// Only the in-cart look is set; rows not in the cart keep the freshly inflated
			// layout's defaults.
			if(selectedPLObject.isAddedToCart()) {
				holder.partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));
				holder.partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
			}
			holder.partItem_qtyShowInCart_TextView.setText(selectedPLObject.getOrderedQty()+"");			
			return view;
		}
	}
	
	/**
	 * Preselects the most recent filter selection, or none when the stack is empty, and opens the
	 * filter and sort panel over viewLayout with the filter options from the response.
	 */
	private void showFilterList() {
		List<FilterObject> objects = new ArrayList<FilterObject>();
		
		if(stack != null && stack.size() > 0) {
			objects = stack.lastElement();
		}
		
		new FilterSorting(mContext, this, viewLayout, MPFPGlobals.gsaFilter,"GSA_PART_LIST", objects);
	}
	
	/**
	 * PartList hook that restarts the list with new filter, sort and selection lists through
	 * displayParts.
	 */
	@Override
	public void getParts(List<IndexInputItem> fList,List<IndexInputItem> sortList,List<FilterObject> sList,boolean isCleared) {
		displayParts(fList,sortList,sList,isCleared);
	}

	/**
	 * Holds the views of one row so getView looks each one up only once.
	 */
	public static class ViewHolder {
		public LinearLayout partItem_mainLayout;	
		public RelativeLayout partItem_cart_Layout;
		public TextView partItem_description_TextView, extended_part_description,
			partItem_partNumber_TextView, partItem_coreListPrice_TextView, partItem_coreCostPrice_TextView,
			partItem_listPrice_TextView, partItem_costPrice_TextView, partItem_qtyShowInCart_TextView,
				partItem_availablility_TextView, listLabel, costLabel, listCoreLabel, costCoreLabel,brandTv;
		public EditText partItem_POS_EditText;
		public ImageButton partItem_partIcon_ImageButton, partItem_brandIcon_ImageButton;
		public ImageView partItem_iconInCart_ImageView;
	}
}
