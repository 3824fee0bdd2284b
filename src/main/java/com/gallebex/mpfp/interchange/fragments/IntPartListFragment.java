/*
 * Shows the results of an interchange part lookup as a paged list, lets the user put parts in the
 * cart, and re-runs the lookup with filter and sort choices. displayParts resets the paging state,
 * binds a new MyAdapter to list and starts a ShowPartList task. That task queries one page on a
 * background thread. Its onPostExecute appends the page to list, advances pageNum and calls
 * refresh, which may start the next page. The scroll listener asks for more pages as the user
 * nears the end. Row clicks turn the position stored in each row into an entry of list, and cart
 * actions run through addToCartListener and addPart. Shared fields such as selectedPLObject and
 * the partItem_* views hold the row being acted on, so each handler sets them before it calls the
 * cart methods.
 */
package com.gallebex.mpfp.interchange.fragments;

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
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.InterchangeNavigation;
import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.fileutils.ImageLoader;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * Overrides the getParts hook of PartList and routes it to displayParts. The fragment expects to
 * be attached to an InterchangeTab activity.
 */
public class IntPartListFragment extends PartList {
	
	private View parentView;
	private Context mContext;
	/**
	 * The host activity, cast in onAttach. It shows and dismisses the progress dialog, starts a
	 * new lookup, exits, and gives the parent tab bar whose total is refreshed after cart changes.
	 */
	private InterchangeTab listener;
	/**
	 * Static, so one adapter is shared by every instance of this fragment. displayParts replaces
	 * it on each call.
	 */
	private static ArrayAdapter<PLObject> adapter;	
	private ListView listView;	
	private RelativeLayout viewLayout;
	private Button filterButton;
	private ImageButton newLookupButton;
	private ImageButton exitButton;

	/**
	 * The row views that belong to the row currently acted on. cartButtonOnClicked and the
	 * availability handler set them, and addPart and the remove action write to them, so the cart
	 * methods need them set first.
	 */
	private EditText partItem_POS_EditText;
	private TextView partItem_qtyShowInCart_TextView;
	private ImageView partItem_iconInCart_ImageView;
	private TextView partItem_availablility_TextView;

	private MyQuickAction qa = null;
	private QuickActionBar mQuickAction = null;
	/**
	 * Stays true until the first page that has a result dismisses the progress dialog.
	 * onPreExecute shows the dialog and clears list only while this is true.
	 */
	private boolean isFirstTimeSync = true;
	/**
	 * The number of pages appended so far. The next query starts at pageNum * partListPageSize.
	 * With a page size of 25, two loaded pages give a start of 50.
	 */
	private int pageNum = 0;
	/**
	 * Backs the adapter. The position that getView writes into each row indexes this list.
	 */
	private ArrayList<PLObject> list =new ArrayList<PLObject>();
	/**
	 * doInBackground skips a query whose start equals lastQueryStartIndex, so repeated scroll
	 * events never fetch the same page twice. displayParts sets these to 0 and -1 so the first
	 * page always runs.
	 */
	private int queryStartIndex = 0;
	private int lastQueryStartIndex = -1;
	/**
	 * Holds the last page, built on the background thread and appended to list in onPostExecute on
	 * the UI thread.
	 */
	private List<PLObject> currentPartList = new ArrayList<PLObject>();
	/**
	 * The first visible position, recorded by onScroll and used by refresh.
	 */
	int scrolledItem = -1;
	public AsyncTask<Object, Object, Object> showPartList;
	private View selectedParentView;
	private int selectedPosition; 
	private PLObject selectedPLObject;
	/**
	 * Set while doInBackground holds a query in flight and cleared in its finally block. onScroll
	 * starts no task while it is set.
	 */
	public boolean isConcurrentQuery = false;
	public boolean isProgressDialogDisplayed = false;


	/**
	 * The loading footer. displayParts inflates it again on each call, and it stays attached only
	 * while more parts remain.
	 */
	private View footerView;
	private String partDetailsUrl;
	Parcelable listState;
	Resources resources;
	private String[] selectedAvailablilityList;
	private String selectedAvailablility;
	/**
	 * The filter items followed by the sort items, passed with every page query.
	 */
	private List<IndexInputItem> filterList = new ArrayList<IndexInputItem>();
	/**
	 * One filter selection is pushed for each applied filter. showFilterList hands the top entry
	 * to FilterSorting. Clearing the filters, or pressing OK on the error dialog, empties it.
	 */
	private Stack<List<FilterObject>> stack = new Stack<List<FilterObject>>();
	/**
	 * The size of list at the last refresh. refresh skips the footer and paging work when the size
	 * has not changed.
	 */
	private int refreshDataCount = -1;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context outlives the activity. It is used for resources, inflaters and
		// the image loaders.
		mContext = activity.getApplicationContext();

		// Throws ClassCastException if the host activity is not an InterchangeTab.
		listener = (InterchangeTab)activity;
		
	}
	/**
	 * Only inflates the layout and wires the buttons. The list is filled later, when displayParts
	 * is called.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.part_list, container, false);

		listView = (ListView)parentView.findViewById(R.id.parts_listview);
		// =========  Filter and Sorting List =======================
		filterButton = (Button)parentView.findViewById(R.id.pl_filter_sort_btn);
		// clickListener reacts only to the filter and sort button id.
		filterButton.setOnClickListener(clickListener);

		newLookupButton = (ImageButton)parentView.findViewById(R.id.pl_newLookup_btn);
		newLookupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(listener != null){
					listener.newLookUp();
				}

			}
		});

		exitButton = (ImageButton)parentView.findViewById(R.id.pl_exit_btn);
		exitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(listener != null){
					listener.checkForExit();
				}

			}
		});

		// The container that FilterSorting draws its filter panel into.
		viewLayout=(RelativeLayout)parentView.findViewById(R.id.layout_pl_filter);
		// Each new view starts with an empty filter history.
		stack = new Stack<List<FilterObject>>();
		return parentView;
	}

	/*
	 * Loads and displays the interchange parts, applying the given filter and sort items.
	 * 
	 * */

	public void displayParts(List<IndexInputItem> fList,List<IndexInputItem> sortList,List<FilterObject> sList ,boolean isCleared)
	{
		// Empties the global interchange lists and list before the query is rebuilt.
		clearList(true);

		// The new adapter is bound to this fresh list. doInBackground later points
		// MPFPGlobals.intPartList at it.
		list = new ArrayList<PLObject>();
		isProgressDialogDisplayed = false;
		resources = mContext.getResources();

		// With queryStartIndex 0 and lastQueryStartIndex -1, the first page never looks already
		// queried. A total of 0 keeps onScroll from starting pages, because 0 < 0 is false.
		isFirstTimeSync = true;
		queryStartIndex = 0;
		lastQueryStartIndex = -1;
		pageNum = 0;
		Globals.numTotalINTParts = 0;
		isConcurrentQuery = false;

		adapter = new MyAdapter(mContext,R.layout.partlist_row, list);

		// attach scroll listener
		listView.setOnScrollListener(scrollListener);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The old footer instance is removed before a new one is inflated. Otherwise the old view
		// would stay attached, since removal matches the exact view.
		listView.removeFooterView(footerView);
		footerView = inflater.inflate(R.layout.listfooter, null, false);

		listView.setAdapter(adapter);

		// A non-empty filter, filter-object or sort list means a filtered lookup, so the running
		// REST query is cancelled. The casts need ArrayList instances; a null list casts without
		// error.
		if(Utils.isValidArrayList((ArrayList<IndexInputItem>)fList) || 
				Utils.isValidArrayList((ArrayList<FilterObject>)sList) || 
				Utils.isValidArrayList((ArrayList<IndexInputItem>)sortList) )
		{
			RESTApi.cancelQuery();

			if(listView != null && footerView != null)
			{
				listView.removeFooterView(footerView);
			}
			// filterList is replaced only when one of the lists has items. When all three are
			// empty, the previous filters stay in effect.
			this.filterList = new ArrayList<IndexInputItem>();
			// When not cleared, the fList items and then the sortList items form the query
			// filters, and sList is pushed for later display. When cleared, the filters stay empty
			// and the history is dropped.
			if(!isCleared)
			{

				if(Utils.isValidArrayList((ArrayList<IndexInputItem>)fList))
				{
					this.filterList.addAll(fList);
				}
				if(Utils.isValidArrayList((ArrayList<IndexInputItem>)sortList))
				{
					this.filterList.addAll(sortList);
				}
				stack.add(sList);

			}else
			{
				if(stack != null && !stack.isEmpty() && stack.size()>0)
					stack.clear();
			}
			list.clear();
			adapter.notifyDataSetChanged();
		}


		// A cancelled AsyncTask does not run onPostExecute, so a stale page cannot be appended to
		// the new list.
		if(showPartList!=null)
			showPartList.cancel(true);

		// params[1] is the URL. doInBackground works out the start index from pageNum and does not
		// read params[0].
		showPartList = new ShowPartList().execute(0, Globals.podUrl+MPFPConstants.Parts);
		// Cleared so the new task's results are not dropped as cancelled.
		InterchangeTab.isPartListCancel = false;

		// Adds the footer when none is attached, and otherwise removes it. The loop below then
		// removes it while more than one footer is counted.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}else{
			listView.removeFooterView(footerView);
		}

		for (int i = listView.getFooterViewsCount(); i > 1; i--) {
			listView.removeFooterView(footerView);
		}
	}
	/*
	 * Shows the quick action bar for the selected part.
	 */


	private void mainPartItemLayoutOnClicked(View v)
	{
		// v is the row's main layout. It is kept final because the add-to-cart action finds the
		// row's cart layout through it. getSelectedPartItem parses the row position from v and
		// sets the shared selection.
		final  View mainPartItemLayout=v;
		selectedPLObject = getSelectedPartItem(v);

		partDetailsUrl = selectedPLObject.getC2cURL();
		Resources res       = getResources(); 

		String addToCart=res.getString(R.string.add_to_cart);
		String showCart=res.getString(R.string.show_cart);

		mQuickAction =new QuickActionBar(v);
		QuickActionBarActionItem itemDescriptionAction = null;
		// The description action, which opens ShowPartItemDetails with the URL as the "URL" extra,
		// appears only when the part has a non-empty C2C URL.
		if( partDetailsUrl!=null && partDetailsUrl.length()>0){
			itemDescriptionAction = new QuickActionBarActionItem();
			itemDescriptionAction.setTitle(selectedPLObject.getDescription().toString().trim());
			ImageButton partIcon=(ImageButton) v.findViewById(R.id.partItem_partIcon_ImageButton);
			itemDescriptionAction.setIcon(partIcon.getDrawable());
			itemDescriptionAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if( partDetailsUrl!=null && partDetailsUrl.length()>0)
					{
						String pURL =partDetailsUrl;

						Intent intentNew = new Intent(getActivity(),ShowPartItemDetails.class);
						intentNew.putExtra("URL", pURL);
						startActivity(intentNew);
					}
					mQuickAction.dismiss();
					mQuickAction=null;
				}
			});
		}

		QuickActionBarActionItem partbrandAction = null;
		int checkBrandlink = 0;

		// Add action item for cart
		QuickActionBarActionItem addToCartAction = new QuickActionBarActionItem();
		addToCartAction.setTitle(addToCart);
		addToCartAction.setIcon(getResources().getDrawable(R.drawable.add_to_cart));
		// Runs the same flow as tapping the row's cart area, by passing that row's cart layout to
		// cartButtonOnClicked.
		addToCartAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout cartButtonLayout = (RelativeLayout)mainPartItemLayout.findViewById(R.id.partItem_cart_Layout);
				cartButtonOnClicked(cartButtonLayout);
				mQuickAction.dismiss();
				mQuickAction=null;
			}
		});

		// Add action item for My cart
		QuickActionBarActionItem showCartbrandAction = new QuickActionBarActionItem();
		showCartbrandAction.setTitle(showCart);
		showCartbrandAction.setIcon(getResources().getDrawable(R.drawable.show_cart_item));
		showCartbrandAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuickAction.dismiss();
				mQuickAction=null;
				Intent i = new Intent(getActivity(),MyCart.class);
				startActivity(i);
			}
		});



		// Actions appear in this order: add to cart, show cart, then the description when it
		// exists.
		mQuickAction.addActionItem(addToCartAction);
		mQuickAction.addActionItem(showCartbrandAction);
		if(itemDescriptionAction!=null){
			mQuickAction.addActionItem(itemDescriptionAction);
		}

		if(checkBrandlink!=0){
			mQuickAction.addActionItem(partbrandAction);
		}

		mQuickAction.setAnimStyle(4);
		mQuickAction.show();

	}

	/**
	 * v is the row's cart layout, and its grandparent is taken as the row root where the position
	 * and availability views live. A part not yet in the cart goes straight to the add checks. A
	 * part already in the cart opens a number-picker popup with edit and remove actions.
	 */
	private void cartButtonOnClicked(View v)
	{
		selectedParentView = (View) v.getParent().getParent();

		partItem_qtyShowInCart_TextView = (TextView)v.findViewById(R.id.partItem_qtyShowInCart_TextView);
		partItem_POS_EditText = (EditText)selectedParentView.findViewById(R.id.partItem_POS_EditText);

		// Parses the position text that getView wrote. Text that is not an integer throws
		// NumberFormatException.
		selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
		selectedPLObject = list.get(selectedPosition); 


		partItem_iconInCart_ImageView = (ImageView)v.findViewById(R.id.partItem_iconInCart_ImageView);
		partItem_availablility_TextView= (TextView)selectedParentView.findViewById(R.id.availability_btn);

		selectedAvailablility = partItem_availablility_TextView.getText().toString();
		selectedAvailablilityList = selectedPLObject.getLocations();

		// A new part is added with its line's order quantity, or with 1 when the line has none.
		// getLine() must not be null here.
		if(!selectedPLObject.isAddedToCart()){

			// Set Ordered Qty
			OrderQuantityType orderQuantity =selectedPLObject.getLine().getOrderQuantity();
			BigInteger  qty;

			if (orderQuantity != null)	
			{

				qty = orderQuantity.getValue();

			}else{

				qty= BigInteger.ONE;	

			}

			// Check Availability
			addToCartListener(qty);


		}else{

			qa = new MyQuickAction(v);
			// Captured now because getView rebinds the shared selectedPLObject for every row it
			// draws. By the time a popup button is pressed, the field may point at another part.
			final PLObject pickerPart = selectedPLObject;
			MyActionItem numberPicker = new MyActionItem();
			// The picker starts at the quantity the row currently shows.
			numberPicker.setNumber(partItem_qtyShowInCart_TextView.getText().toString());
			numberPicker.setIcon(null);

			Resources res       = getResources(); 
			String addToCart=res.getString(R.string.add_to_cart);
			String edit=res.getString(R.string.edit);

			// In this branch the part is already in the cart, so the picker gets the edit title.
			if(!selectedPLObject.isAddedToCart()){
				numberPicker.setAddtocartTitle(addToCart);
			}else{
				numberPicker.setAddtocartTitle(edit);
			}

			// Removing cancels the order under the part's key with the same first argument 4 that
			// addPart uses to place it. The row then goes back to its order quantity (or 1), grey
			// text, the default cart icon, and the location suited to that quantity.
			numberPicker.setRemoveItemInCartListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPLObject = pickerPart;
					selectedAvailablilityList = pickerPart.getLocations();
					MPFPGlobals.orderList.cancelOrder(selectedPLObject.getPartUniqueKey(),4);
					FirstChoiceTabBar tabBar = (FirstChoiceTabBar) listener.getParent();
					tabBar.refreshTotal();

					BigInteger qty;
					OrderQuantityType orderQuantity =selectedPLObject.getLine().getOrderQuantity();

					qty = BigInteger.ONE;
					if (orderQuantity != null)	
					{
						qty = orderQuantity.getValue();
					}
					selectedPLObject.setOrderedQty(qty);
					partItem_qtyShowInCart_TextView.setText(""+qty);
					partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#383838"));
					partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_default);

					// Indexing the locations is guarded, because a part can have none.
					if(selectedAvailablilityList != null && selectedAvailablilityList.length !=0)
						partItem_availablility_TextView.setText(selectedAvailablilityList[selectedPLObject.getSuitableLocation(qty)]);

					selectedPLObject.setAddedToCart(false);

					qa.dismiss();
					qa=null;
				}
			});

			// The chosen number goes through addToCartListener again, so the pricing and stock
			// checks run for the new quantity.
			numberPicker.setAddToCartListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NumberPicker numberPicker = (NumberPicker) ((View)v.getParent()).findViewById(R.id.pref_num_picker);

					BigInteger QtyShow= BigInteger.valueOf(numberPicker.getNumber());
					
					selectedPLObject.getSuitableLocation(QtyShow);
					selectedPLObject = pickerPart;
					addToCartListener(QtyShow);

					qa.dismiss();
					qa=null;
				}
			});

			qa.addActionItem(numberPicker);
			qa.setAnimStyle(4);
			qa.show();

		}
	}

	/**
	 * A part with no pricing shows the no-availability alert and nothing is added. Too little
	 * stock asks for confirmation, and OK adds anyway. Otherwise addPart runs at once. The caller
	 * must have set selectedPLObject and the row view fields.
	 */
	private void addToCartListener(BigInteger qty)
	{
		if(!selectedPLObject.checkPricing())
		{
			showNoAvailability();
			return;
		}

		if (!selectedPLObject.isQtyAvailable(qty)) {

			showQtyNotAvailability(qty);

		} else {

			addPart(qty);
		}
	}

	/**
	 * Stores the quantity and the location index chosen for it, turns the row's count green with
	 * the selected cart icon, places an Order keyed by the part's unique key, and refreshes the
	 * tab bar total.
	 */
	private void addPart(BigInteger qty){

		int selectedPos=selectedPLObject.getSuitableLocation(qty);
		selectedPLObject.setAddedToCart(true);
		selectedPLObject.setOrderedQty(qty);
		selectedPLObject.setLocationIndex(selectedPos);

		partItem_qtyShowInCart_TextView.setText(qty.toString());
		partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));

		partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
		Order orderItem = new Order(4, selectedPLObject.getPartUniqueKey() , selectedPLObject);
		MPFPGlobals.orderList.placeOrder(orderItem);

		FirstChoiceTabBar tabBar = (FirstChoiceTabBar) listener.getParent();
		tabBar.refreshTotal();

		// refresh notifies the adapter every time, but repeats the footer and paging work only
		// when the list size has changed.
		refresh();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Has only an OK button, so the part stays out of the cart.
	 */
	private void showNoAvailability(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(this.getString(R.string.seller_loc_not_available));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);

		builder.setPositiveButton(
				getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void insufficientStock(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(this.getString(R.string.insuff_stock));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);

		builder.setPositiveButton(
				getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * dialogPart pins the part, because getView can change selectedPLObject while the dialog is
	 * open. OK adds the same quantity through addPart. Cancel adds nothing.
	 */
	private void showQtyNotAvailability(final BigInteger qty ) {

		final PLObject dialogPart = selectedPLObject;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(this.getString(R.string.qty_unavailable));

		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);

		builder.setPositiveButton(
				getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedPLObject = dialogPart;
						addPart(qty);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(this.getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}
	/*
	 * Refreshes the list of parts and its footer view.
	 */

	public void refresh(){

		// When the list size has changed, the footer stays only if rows exist and more remain. For
		// example, page size 25 with a total of 60: pageNum 1 gives 25 < 60 and keeps it, while
		// pageNum 3 gives 75 ≥ 60 and removes it. Exceptions are logged and swallowed.
		try{
			if(listView!=null){
				adapter.notifyDataSetChanged();
				if(refreshDataCount != list.size()){
					refreshDataCount = list.size();
					if(list.size()!=0 && pageNum*MPFPGlobals.partListPageSize < Globals.numTotalINTParts){
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
					}else{
						listView.removeFooterView(footerView);
					}
					// Makes the fragment visible once the list has any rows.
					if(listView.getCount()>0){
						parentView.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
	
					// Right after the second page lands, the third page is requested at once,
					// starting at 2 * partListPageSize. Repeats of that request stop at the
					// start-index check in doInBackground.
					if(pageNum == 2){
						showPartList = new ShowPartList().execute(pageNum*MPFPGlobals.partListPageSize, Globals.podUrl+MPFPConstants.PartsPerPage);
					} else { 
						adapter.notifyDataSetChanged();
						listView.scrollTo(0, scrolledItem);
					}
				}
			}
		}catch (Exception e) {
			Log.d("MYPLACE4PARTSTAB", "Exception in refresh PartList"+e.getMessage());
		}
	}

	/**
	 * Binds each PLObject to a freshly inflated row and stores the row's position so click
	 * handlers can find the part again. Two image loaders keep part thumbnails and brand icons
	 * apart.
	 */
	public class MyAdapter extends ArrayAdapter<PLObject> { 
		private Context mContxt = null;
		private LayoutInflater inflater;
		private int layoutId;
		private ImageLoader partImageLoader;
		private ImageLoader brandImageLoader;

		public MyAdapter(Context context, int id,List<PLObject> items) {
			super(context, 0, items);
			mContxt = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = id;
			// The loaders use the fragment's application context, not the context passed to the
			// constructor.
			partImageLoader = new ImageLoader(mContext);
			brandImageLoader = new ImageLoader(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(layoutId, parent, false);
			ViewHolder holder = new ViewHolder();

			holder.partItem_mainLayout = (LinearLayout)v.findViewById(R.id.partItem_mainLayout);
			holder.partItem_description_TextView = (TextView)v.findViewById(R.id.partItem_description_TextView);
			holder.partItem_partIcon_ImageButton = (ImageButton)v.findViewById(R.id.partItem_partIcon_ImageButton);
			holder.partItem_brandIcon_ImageButton = (ImageButton)v.findViewById(R.id.partItem_brandIcon_ImageButton);
			holder.partItem_partNumber_TextView = (TextView)v.findViewById(R.id.partItem_partNumber_TextView);
			holder.partItem_coreListPrice_TextView = (TextView)v.findViewById(R.id.partItem_coreListPrice_TextView);
			holder.partItem_coreCostPrice_TextView = (TextView)v.findViewById(R.id.partItem_coreCostPrice_TextView);
			holder.partItem_listPrice_TextView = (TextView)v.findViewById(R.id.partItem_listPrice_TextView);
			holder.partItem_costPrice_TextView = (TextView)v.findViewById(R.id.partItem_costPrice_TextView);
			holder.partItem_cart_Layout  = (RelativeLayout)v.findViewById(R.id.partItem_cart_Layout);
			holder.partItem_qtyShowInCart_TextView = (TextView)v.findViewById(R.id.partItem_qtyShowInCart_TextView);
			holder.partItem_iconInCart_ImageView = (ImageView)v.findViewById(R.id.partItem_iconInCart_ImageView);
			holder.partItem_availablility_TextView= (TextView)v.findViewById(R.id.availability_btn);
			holder.partItem_POS_EditText = (EditText)v.findViewById(R.id.partItem_POS_EditText);
			holder.extended_part_description  = (TextView)v.findViewById(R.id.tv_extended_part_desc);
			holder.listLabel = (TextView)v.findViewById(R.id.partItem_lableListPrice_TextView);
			holder.costLabel = (TextView)v.findViewById(R.id.partItem_lableCostPrice_TextView);
			holder.listCoreLabel = (TextView)v.findViewById(R.id.tv_label_list_coreprice);
			holder.costCoreLabel = (TextView)v.findViewById(R.id.tv_label_cost_coreprice);
			holder.brandTv =(TextView)v.findViewById(R.id.tv_partItem_brand);
			holder.partItem_mainLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mainPartItemLayoutOnClicked(v);
				}
			});

			holder.partItem_cart_Layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cartButtonOnClicked(v);
				}
			});

			holder.partItem_availablility_TextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the first location whose text contains the current availability label
					// and opens ShowPartAvailability at that index. For example, locations "A 3"
					// and "B 0" with the label "B 0" give index 1. If nothing matches, nothing
					// opens.
					selectedParentView = (View) v.getParent().getParent();
					partItem_POS_EditText = (EditText)selectedParentView.findViewById(R.id.partItem_POS_EditText);
					selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
					selectedPLObject = list.get(selectedPosition);
					selectedAvailablilityList = selectedPLObject.getLocations();

					if(selectedAvailablilityList != null && selectedAvailablilityList.length !=0)
					{
						partItem_availablility_TextView= (TextView)selectedParentView.findViewById(R.id.availability_btn);
						selectedAvailablility = partItem_availablility_TextView.getText().toString();
						selectedPLObject = list.get(selectedPosition);
						int selectedPos=0;

						for (String locationStr : selectedAvailablilityList)
						{
							if(locationStr.contains(selectedAvailablility))
							{
								new ShowPartAvailability(getActivity(),selectedAvailablilityList,partItem_availablility_TextView,selectedPos,selectedPLObject);

								break;
							}
							selectedPos++;
						}

					}
				}
			});

			// Rebinds the shared selection to this row's part. Click handlers look the part up
			// again from the stored position instead of trusting this field.
			selectedPLObject = getItem(position);
			// US symbols keep '.' as the decimal separator whatever the device locale.
			DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat, new DecimalFormatSymbols(Locale.US)); 

			String description_text = Utils.decodeData(selectedPLObject.getDescription());
			// The description is blue and opens the details screen only when a C2C URL exists.
			if( selectedPLObject.getC2cURL()!=null && selectedPLObject.getC2cURL().length()>0)
			{    
							holder.partItem_description_TextView.setTextColor(Color.parseColor("#1C9BE8"));
							holder.partItem_description_TextView.setText(description_text);
							holder.partItem_description_TextView.setOnClickListener(new OnClickListener(){
										@Override
										public void onClick(View v) {
									        
												selectedParentView = (View) v.getParent().getParent();
												selectedPLObject = getSelectedPartItem(selectedParentView);
												partDetailsUrl = selectedPLObject.getC2cURL();
												if( partDetailsUrl!=null && partDetailsUrl.length()>0)
												{
														String pURL =partDetailsUrl;

														Intent intentNew = new Intent(getActivity(),ShowPartItemDetails.class);
														intentNew.putExtra("URL", pURL);
														startActivity(intentNew);
												}
												
										}
							});
								
			}
			else
				{
						holder.partItem_description_TextView.setText(description_text);
				}
			// Extended part description
			if( selectedPLObject.getExtendedDescription()!=null && selectedPLObject.getExtendedDescription().length()>0){
					// Tapping the extended description opens an alert, which cannot be cancelled,
					// holding the full text.
					holder.extended_part_description.setVisibility(View.VISIBLE);
					holder.extended_part_description.setText(selectedPLObject.getExtendedDescription());
					holder.extended_part_description.setOnClickListener(new OnClickListener (){
							@Override
							public void onClick(View v) {
								selectedParentView = (View) v.getParent().getParent();
								AlertDialog   alert;
							    alert = new AlertDialog.Builder(getActivity()).create();
							    String okMsg       = getResources().getString(R.string.ok_btn); 
								selectedPLObject = getSelectedPartItem(selectedParentView);
								String msg = selectedPLObject.getExtendedDescription();
								alert.setTitle(getString(R.string.extended_part_desc));
							    alert.setCancelable(false);
							    alert.setMessage(msg);
							    alert.setButton(okMsg,new 
							    DialogInterface.OnClickListener(){	 	
									@Override
									public void onClick(DialogInterface dialog,int which)
				 				    {				
									dialog.dismiss();	
				 					}
				 					});
							    alert.dismiss();
								alert.show(); 
															
							
							}
				});
					
				}else{
				holder.extended_part_description.setVisibility(View.GONE);
				
				}
				// Stays true unless a BRAND image is displayed. In that case the brand name is
				// shown as text.
				boolean isBrandTextShow=true;
				
				/**
				 * Displaying Digital Asset
				 */
				Product product =getItem(position).getProduct();
				// The first THUMB asset is loaded at the size from getImageSize. With no assets
				// the icon is hidden. With assets but no THUMB entry, the icon keeps its layout
				// default.
				if(MPFPGlobals.showThumbNails){
					if(product !=null){
						List<DigAssetType> list=DigAssetMap.getDigAssets(getItem(position).getProduct().getPartNumber());
						if(list!=null && list.size()>0){
							for (DigAssetType assetItem:list) {
								if(assetItem.getType().getValue().equalsIgnoreCase("THUMB")){
									int padding=MPFPGlobals.getImageSize(holder.partItem_partIcon_ImageButton);
									partImageLoader.displayImage(holder.partItem_partIcon_ImageButton, assetItem.getUrl(),padding,padding);
									break;
								}
							}
							holder.partItem_brandIcon_ImageButton.setOnClickListener(new OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{

								}
							});
						}else{
							holder.partItem_partIcon_ImageButton.setVisibility(View.INVISIBLE);
						}
					}
				}else{
					holder.partItem_partIcon_ImageButton.setVisibility(View.INVISIBLE);
				}


				// fileName joins the brand and its id, for example brand Foo with id 12 gives
				// "Foo_12". It is passed to displayBrandImage with the brand text.
				String fileName="";
				String brand="";
				if(selectedPLObject.getLine()!=null && selectedPLObject.getLine().getOrderItem()!=null 
						&& selectedPLObject.getLine().getOrderItem().getBrand()!=null){
					brand= selectedPLObject.getLine().getOrderItem().getBrand();
					fileName= brand+"_"+selectedPLObject.getLine().getOrderItem().getBrandId().toString();
				}
				if(product !=null){
					List<DigAssetType> list=DigAssetMap.getDigAssets(getItem(position).getProduct().getPartNumber());
					if(list!=null && list.size()>0){
						for (DigAssetType assetItem:list) {
							if(assetItem.getType().getValue().equalsIgnoreCase("BRAND")){
								int padding=MPFPGlobals.getImageSize(holder.partItem_brandIcon_ImageButton);
								brandImageLoader.displayBrandImage(holder.partItem_brandIcon_ImageButton, holder.brandTv, assetItem.getUrl(), fileName,brand, padding, padding);
								isBrandTextShow=false;
								break;
							}
						}
						holder.partItem_brandIcon_ImageButton.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{

							}
						});
					}else{
						holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
					}
				}else{
					holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
				}

				if(isBrandTextShow){
					holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
					if(brand!=null && brand.length()>0){
						holder.brandTv.setText(brand);
						holder.brandTv.setVisibility(View.VISIBLE);
					}else{
						holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
					}
				}

			holder.partItem_partNumber_TextView.setText(selectedPLObject.getPartNumberLineCode());

			// When both core prices are null, the core fields are hidden. When either is positive,
			// both are shown and a missing or zero value prints as zero; for example list 0 and
			// cost 5 shows both. Otherwise, for zero or negative values, the core fields and their
			// labels are hidden.
			BigDecimal cListPrice  = getItem(position).getCoreListPrice();
			BigDecimal cCostPrice  = getItem(position).getCoreCostPrice();

			if(cListPrice == null && cCostPrice ==null)
			{
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");

				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);
			}
			else if ((cListPrice != null && cListPrice.compareTo(BigDecimal.ZERO) >0) || (cCostPrice != null && cCostPrice.compareTo(BigDecimal.ZERO) >0) )
			{
				if( cListPrice ==null || cListPrice.compareTo(BigDecimal.ZERO) ==0){
					cListPrice = BigDecimal.ZERO;
				} 
				if( cCostPrice ==null || cCostPrice.compareTo(BigDecimal.ZERO) ==0){
					cCostPrice = BigDecimal.ZERO;
				}

				// Both formatted core prices go into each padded call.
				holder.partItem_coreListPrice_TextView.setText("$"+ MPFPGlobals.getPaddedListPrice(df.format(cListPrice),df.format(cCostPrice)));
				holder.partItem_coreCostPrice_TextView.setText("$"+ MPFPGlobals.getPaddedCostPrice(df.format(cListPrice), df.format(cCostPrice)));
				holder.listCoreLabel.setText(getString(R.string.core_label));
				holder.costCoreLabel.setText(getString(R.string.core_label));
				holder.partItem_coreCostPrice_TextView.setVisibility(View.VISIBLE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");

				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);
				holder.costCoreLabel.setVisibility(View.GONE);
				holder.listCoreLabel.setVisibility(View.GONE);
			}

			selectedAvailablilityList = selectedPLObject.getLocations();

			// Parts without pricing show call-for-price and call-for-availability text in place of
			// prices. This matches addToCartListener, which refuses to add them.
			if(!selectedPLObject.checkPricing())
			{

				holder.partItem_listPrice_TextView.setVisibility(View.INVISIBLE);
				holder.listLabel.setVisibility(View.INVISIBLE);
				holder.costLabel.setVisibility(View.GONE);

				holder.partItem_costPrice_TextView.setText(resources.getString(R.string.call_for_price));
				holder.partItem_availablility_TextView.setText(resources.getString(R.string.call_for_availability));

			}else{
				holder.partItem_listPrice_TextView.setVisibility(View.VISIBLE);
				holder.listLabel.setVisibility(View.VISIBLE);
				holder.costLabel.setVisibility(View.VISIBLE);

				holder.partItem_listPrice_TextView.setText("$"+ MPFPGlobals.getPaddedListPrice(df.format(getItem(position).getListPrice()),df.format(getItem(position).getCostPrice())));
				holder.partItem_costPrice_TextView.setText("$"+ MPFPGlobals.getPaddedCostPrice(df.format(getItem(position).getListPrice()),df.format(getItem(position).getCostPrice())));
				// Shows the location at the stored index. The locations here must be non-null and
				// the index in range.
				holder.partItem_availablility_TextView.setText(selectedAvailablilityList[selectedPLObject.getLocationIndex()]);

			}
			// This position text is what getSelectedPartItem and the row click handlers parse back
			// into an index of list.
			holder.partItem_POS_EditText.setText((new StringBuilder()).append(position).toString());

			// Only the in-cart look is applied. A row that is not in the cart keeps the layout
			// defaults, because every row is inflated fresh.
			if(selectedPLObject.isAddedToCart()){
				holder.partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));

				holder.partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);

			}

			holder.partItem_qtyShowInCart_TextView.setText(""+selectedPLObject.getOrderedQty());

			return v;
		}
	}
	public static class ViewHolder {

		public LinearLayout partItem_mainLayout;
		public  TextView partItem_description_TextView;
		public ImageButton partItem_partIcon_ImageButton;
		public ImageButton partItem_brandIcon_ImageButton;
		public TextView partItem_partNumber_TextView;
		public TextView partItem_coreListPrice_TextView;
		public TextView partItem_coreCostPrice_TextView;
		public TextView partItem_listPrice_TextView;
		public TextView partItem_costPrice_TextView;
		public RelativeLayout partItem_cart_Layout;
		public TextView partItem_qtyShowInCart_TextView;
		public ImageView partItem_iconInCart_ImageView;
		public TextView partItem_availablility_TextView;
		public EditText partItem_POS_EditText;
		public TextView extended_part_description;
		public TextView listLabel;
		public TextView costLabel;
		public TextView listCoreLabel;
		public TextView costCoreLabel;
		public TextView brandTv;
	}

	/**
	 * The filter panel opens only after a query has filled MPFPGlobals.intFilter.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) 
			{
				case R.id.pl_filter_sort_btn:
					if(Utils.isValidArrayList((ArrayList)MPFPGlobals.intFilter))
						showFilterList();
					break;
			}

		}
	};


	private OnScrollListener scrollListener = new OnScrollListener() 
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{

		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
		{
			// l is one past the last visible row. A page is requested once l passes list.size()
			// minus two pages. With page size 25, 50 rows, first visible 5 and 10 visible, l is 15
			// and 15 > 0 fetches.
			int l = firstVisibleItem + visibleItemCount;
			scrolledItem=firstVisibleItem;

			if(isConcurrentQuery==false && (pageNum*MPFPGlobals.partListPageSize < Globals.numTotalINTParts)){
				if (l > list.size() - (MPFPGlobals.partListPageSize*2)) {
					// Execute Async Task
					showPartList = new ShowPartList().execute((pageNum*MPFPGlobals.partListPageSize),Globals.podUrl+MPFPConstants.PartsPerPage);
				}
			}
		}
	};

	/**
	 * With clearGlobals false, only the selection is dropped.
	 */
	public void clearList(boolean clearGlobals)
	{

		if( clearGlobals){
			if(MPFPGlobals.aInterchange_PartSearchList!=null){
				MPFPGlobals.aInterchange_PartSearchList.clear();
			}

			if(MPFPGlobals.intPartList !=null)
				MPFPGlobals.intPartList.clear();

			if(list != null )			
				list.clear();

		}

		if(selectedPLObject!=null)
			selectedPLObject = null;

	}

	/**
	 * Fetches one page. doInBackground returns 1 when a query ran, even when it failed, and null
	 * when the query was skipped or dropped. onPostExecute does nothing for null.
	 */
	class ShowPartList extends AsyncTask<Object, Object, Object> {

		private AlertDialog errDialog;
		
		@Override
		protected void onPreExecute() {
			
			// Resets the cancel flag and the last error before each page, so the error check
			// afterwards sees only this page's outcome.
			MPFPGlobals.isCancelled = false;
			MPFPGlobals.lastErrMsg = "";
			// Only the first page of a lookup shows the progress dialog and clears the rows.
			if(isFirstTimeSync && !isProgressDialogDisplayed)
			{
				isProgressDialogDisplayed = true;
				list.clear();
				listener.showProgressDialog(2);
			}

		}

		
		@Override
		protected Object doInBackground(Object...  params) {


			Integer returnVal = 1;
			try{
				
				queryStartIndex = (pageNum*MPFPGlobals.partListPageSize);

				if(queryStartIndex ==lastQueryStartIndex)
				{
					// This page was already queried
					return null;
				}

				// On the first page the search list and filters are cleared, so the filters are
				// rebuilt from this query's response.
				if(MPFPGlobals.aInterchange_PartSearchList != null && isFirstTimeSync){
					MPFPGlobals.aInterchange_PartSearchList.clear();
				}	
				if(MPFPGlobals.intFilter !=null && isFirstTimeSync){
					MPFPGlobals.intFilter.clear();
				}

				int startIndex =  MPFPGlobals.partListPageSize * pageNum;
				String url=(String)params[1];
				// The selected option's trimmed value overrides selectedInterchangeValue, and the
				// query is split on single spaces into terms.
				String interChange_Query = MPFPGlobals.selectedInterchangeValue;

				if(MPFPGlobals.selectedIntrchngOption!=null){
					interChange_Query= MPFPGlobals.selectedIntrchngOption.getValue().trim();
				}

				// Queries when no other query is in flight and the start is 0 or below the known
				// total.
				if (!isConcurrentQuery && (queryStartIndex < Globals.numTotalINTParts || queryStartIndex == 0)) {

					Globals.isPartListLoading = true;
					isConcurrentQuery = true;

					String[] strList=interChange_Query.split(" ");
					List<String> interChangeList =new ArrayList<String>();
					for (String tmpStr : strList) {
						interChangeList.add(tmpStr);
					}
					Map vMap = InterchangeNavigation.getNavigationItems("11",interChangeList,startIndex, url,mContext,filterList);
					// Recorded as soon as the request returns, so this start is never queried
					// again even if parsing fails.
					lastQueryStartIndex = queryStartIndex;

					// Get Part List
					MPFPGlobals.aInterchange_PartSearchList = Utils.getPartList(vMap,false);

					// Filters are taken from the response only when none are stored, so the first
					// page sets them and later pages keep them.
					if(!Utils.isValidArrayList((ArrayList)MPFPGlobals.intFilter))
					{
						MPFPGlobals.intFilter = Utils.getFilter(vMap,"INTERCHANGE_PARTLIST");
					}

					// If dialogCancel ran during the query, the results are dropped. The footer is
					// removed through post because views must be changed on the UI thread.
					if (InterchangeTab.isPartListCancel){
						if(MPFPGlobals.aInterchange_PartSearchList!=null && MPFPGlobals.aInterchange_PartSearchList.size() >0)
						{
							MPFPGlobals.aInterchange_PartSearchList.clear();
						}
						listView.post(new Runnable() {
							public void run() {
								listView.removeFooterView(footerView);
							}
						});
						return null;
					}


					if( MPFPGlobals.aInterchange_PartSearchList!=null && MPFPGlobals.aInterchange_PartSearchList.size() !=0 ){

						Log.d ( "MYPLACE4PARTSTAB","before "+MPFPGlobals.aInterchange_PartSearchList.size());
						// getAvailablePart builds the page that onPostExecute appends. intPartList
						// aliases list, so it sees rows added later.
						currentPartList = MPFPGlobals.getAvailablePart(MPFPGlobals.aInterchange_PartSearchList);
						Log.d ( "MYPLACE4PARTSTAB","after "+MPFPGlobals.aInterchange_PartSearchList.size());

						MPFPGlobals.intPartList = list;
					}else{

						// An empty page sets the no-parts message unless an error is already set,
						// and onPostExecute then shows it as an error.
						Globals.isPartListLoading = false;
						if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
			
							Resources res = getResources(); 
							String noRecords=(String) getString(R.string.no_parts_found);
							MPFPGlobals.lastErrMsg = noRecords;

						}
					}
					
					

				} else {

					Globals.isPartListLoading = false;
					returnVal = null;

				}
			}catch (Exception e) {
				
				// The exception text becomes lastErrMsg unless one is already set. returnVal stays
				// 1, so onPostExecute shows the error dialog.
				Log.d ( "MYPLACE4PARTSTAB","Exception in PartList" +e.getMessage()+","+e.toString()+","+e.getLocalizedMessage());
				
				if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
					MPFPGlobals.lastErrMsg = e.toString();
				}
			} finally {
				// Runs on every path, including the early returns.
				isConcurrentQuery = false;
			}


			return returnVal;

		}

		@Override
		protected void onPostExecute(Object result) {

			if(result!=null)
			{

				// The dialog is dismissed once. Clearing isFirstTimeSync here keeps later pages
				// from showing it.
				if (isProgressDialogDisplayed && listener.dialog != null)
				{
					listener.dismissProgressDialog();
					isFirstTimeSync = false;
					isProgressDialogDisplayed = false;	
				}

				if( MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0){

					// This message text triggers the upgrade flow in place of the error dialog.
					if(MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade"))
					{
						listener.dismissProgressDialog();
						Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title),getActivity().getString(R.string.version_confirmation),getActivity().getString(R.string.ok_btn),getString(R.string.could_not_open_market));
						
					}
					else
					{
					
						// Cancel the Query
						if(pageNum>0){
							RESTApi.cancelQuery(); 
						}

						// Same can be the case when user have cancelled the query. Also dismiss 
						// the progress dialog
						if(MPFPGlobals.isCancelled)
						{
							listener.dismissProgressDialog();

							MPFPGlobals.isCancelled = false;
							if(pageNum>0){
								MPFPGlobals.lastErrMsg = "";
							}
							return;
						}
						// OK drops the filter history and filters, then returns to the previous
						// screen through InterchangeTab.showPrevious.
						errDialog = new AlertDialog.Builder(getActivity()).create();
						Resources res = getResources(); 
						String errMsg=MPFPGlobals.lastErrMsg;
						MPFPGlobals.lastErrMsg = "";
						String okMsg=res.getString(R.string.ok_btn);

						errDialog.setTitle(R.string.alert_dialog_title);
						errDialog.setCancelable(false);

						errDialog.setMessage(errMsg);
						errDialog.setButton(okMsg,new 
								DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which)
							{
								if(stack != null && !stack.isEmpty() && stack.size()>0)
									stack.clear();

								if(Utils.isValidArrayList((ArrayList<IndexInputItem>)filterList))
									filterList.clear();
								errDialog.dismiss();
								InterchangeTab.showPrevious();
							}
						});

						errDialog.setIcon(R.drawable.failure);
						listener.dismissProgressDialog();

						if ( listView != null && footerView !=null  && listView. getFooterViewsCount() > 0) {	
							try{
								listView.removeFooterView(footerView);
							}catch (Exception exp) {
							}
						}
						errDialog.show();
					}
				}
				else
				{
					// The page's parts join the list on the UI thread. pageNum advances only when
					// the page returned parts. An empty page leaves it unchanged and sets the
					// no-parts message instead, unless another message is already set.
					list.addAll(currentPartList);
					++pageNum;
					adapter.notifyDataSetChanged();

					refresh();

					// Once every part is loaded, loading stops, the footer goes and the dialog
					// closes. With page size 25 and a total of 60, that happens at pageNum 3,
					// since 75 ≥ 60.
					if( pageNum * MPFPGlobals.partListPageSize >= Globals.numTotalINTParts){
						Globals.isPartListLoading = false;
						if ( listView != null && footerView !=null  && listView. getFooterViewsCount() > 0) {	
							try{
								listView.removeFooterView(footerView);
							}catch (Exception exp) {
							}

						}
						listener.dismissProgressDialog();
					}

				}

				super.onPostExecute(result);
			}

		}

	}


	
	/*
	 * Cancels the running query and removes the list footer.
	 * 
	 */
	public void dialogCancel(){

		// Cancel the Query
		RESTApi.cancelQuery(); 
		// doInBackground checks this flag after its query returns and then drops the page.
		InterchangeTab.isPartListCancel = true;

		// Only the reference is dropped here. The task itself still runs until it reaches the
		// flag.
		if (showPartList.getStatus() != AsyncTask.Status.FINISHED) 
		{
			showPartList=null;

		}
		if( footerView !=null  && listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
			adapter.notifyDataSetChanged();
		}
		
		if(MPFPGlobals.aInterchange_PartSearchList!=null && MPFPGlobals.aInterchange_PartSearchList.size() >0 )
		{
			MPFPGlobals.aInterchange_PartSearchList.clear();
		}
		return;
	}

	/*
	 * Stops the running AsyncTask.
	 * 
	 */

	@Override
	public void onStop() {

		// cancel(true) interrupts the worker, and onPostExecute will not run for this task.
		if (showPartList != null) 
		{
			showPartList.cancel(true);
		}

		Globals.isPartListLoading = false;

		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (showPartList != null && showPartList.getStatus() != AsyncTask.Status.FINISHED) 
		{

			showPartList.cancel(true);

		}

		super.onDestroy();
	}


	/**
	 * Finds the position EditText under v, parses it, and sets the shared selection fields before
	 * returning the part.
	 */
	private PLObject getSelectedPartItem(View v){
		partItem_POS_EditText = (EditText)v.findViewById(R.id.partItem_POS_EditText);
		selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
		selectedPLObject = list.get(selectedPosition); 
		return selectedPLObject;
	}

	/**
	 * The filter panel receives the most recently pushed selection, or an empty list when there is
	 * none.
	 */
	private void showFilterList(){
		List<FilterObject> list=new ArrayList<FilterObject>();
		if(stack != null && stack.size()>0){
			list = stack.lastElement();
		}
		new FilterSorting(mContext,this,viewLayout,MPFPGlobals.intFilter,"INTERCHANGE_PARTLIST",list);
	}


	/**
	 * Delegates straight to displayParts with the same arguments.
	 */
	@Override
	public void getParts(List<IndexInputItem> fList,List<IndexInputItem> sortList,List<FilterObject> sList ,boolean isCleared) {

		displayParts(fList, sortList, sList, isCleared);

	}

}
