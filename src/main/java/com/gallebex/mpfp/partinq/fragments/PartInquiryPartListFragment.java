/*
 * Shows the result of a part inquiry as a list of parts with prices, core charges, stock location
 * and cart state, and lets the user add, edit or remove cart quantities. displayParts empties the
 * shared part lists in MPFPGlobals, builds a new adapter and starts ShowPartList. ShowPartList
 * queries the parts service on a background thread and fills MPFPGlobals.partInqPartList and the
 * adapter's list with the same objects, then attaches the adapter on success or shows an error
 * dialog. Rows store their position in a hidden EditText; click handlers read it back to find the
 * part and keep it and the row's views in fields, and addPart or the picker's remove action then
 * update that row, MPFPGlobals.orderList and the tab total. getView also writes the
 * selectedPLObject field while binding, so handlers re-read the part or capture it before a popup
 * waits for input.
 */
package com.gallebex.mpfp.partinq.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.data.PartInquiryNavigation;
import com.gallebex.mpfp.data.PartListItem;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends PartList and implements its getParts method to run a new search with filter and sort
 * choices; the hosting activity must be a PartInquiryTab.
 */
public class PartInquiryPartListFragment extends PartList {

	private ListView listView;
	private MyQuickAction qa = null;
	private QuickActionBar mQuickAction = null;
	private PartInquiryTab listener;
	/**
	 * Backing list of the current adapter; ShowPartList fills it with the same PLObjects as
	 * MPFPGlobals.partInqPartList, so one row position indexes both.
	 */
	public ArrayList<PLObject> list = new ArrayList<PLObject>();
	private MyAdapter adapter;
	/**
	 * Location strings of the selected part; the availability text shown on a row is one of these,
	 * picked by location index.
	 */
	private String[] selectedAvailablilityList;
	private String selectedAvailablility;
	private TextView partItem_availablility_TextView;
	/**
	 * Part last touched by a click handler; getView also overwrites it while binding each row, so
	 * it is only reliable right after a handler sets it.
	 */
	private PLObject selectedPLObject;
	private String partDetailsUrl;
	/**
	 * Row views captured by cartButtonOnClicked so that addPart and the picker's remove action can
	 * update the tapped row directly.
	 */
	private TextView partItem_qtyShowInCart_TextView;
	private ImageView partItem_iconInCart_ImageView;
	private EditText partItem_POS_EditText;
	private int selectedPosition;
	/**
	 * selectedParentView is the row root, reached as the grandparent of a tapped child view;
	 * parentView is the inflated fragment layout.
	 */
	private View selectedParentView, parentView;
	private ImageButton newLookupButton, exitButton;
	private Button filterButton;
	/**
	 * Running search task; dialogCancel cancels it together with the REST query.
	 */
	private AsyncTask showPartList;
	private Context mContext;
	/**
	 * Search results capped at Globals.MAX_PART_LIST_SIZE; only its size is logged here.
	 */
	private List<PartListItem> limitedPartSearchList = new ArrayList<PartListItem>();
	Resources resources;
	private LinearLayout filterLayout;
	/**
	 * Filter and sort items sent with the next search; rebuilt by displayParts and passed to the
	 * navigation query in ShowPartList.
	 */
	private List<IndexInputItem> filterList = new ArrayList<IndexInputItem>();
	private RelativeLayout viewLayout;

	

	/**
	 * Keeps the application context for resources and image loading, and casts the host to
	 * PartInquiryTab, so a host of any other type throws ClassCastException here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		listener = (PartInquiryTab) activity;
	}

	/**
	 * Inflates the list screen and wires its buttons; the list gets no adapter until ShowPartList
	 * succeeds, and the search bar layout starts hidden.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater
				.inflate(R.layout.part_list, container, false);
		listView = (ListView) parentView.findViewById(R.id.parts_listview);
		filterButton = (Button) parentView.findViewById(R.id.pl_filter_sort_btn);
		// The filter button uses clickListener, which dispatches on view id.
		filterButton.setOnClickListener(clickListener);

		newLookupButton = (ImageButton) parentView
				.findViewById(R.id.pl_newLookup_btn);
		newLookupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both header buttons hand control back to the hosting PartInquiryTab.
				if(listener != null)
					listener.newLookUp();
			}
		});

		exitButton = (ImageButton) parentView.findViewById(R.id.pl_exit_btn);
		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener!=null){
					listener.checkForExit();
				}
			}
		});
		viewLayout=(RelativeLayout) parentView.findViewById(R.id.layout_pl_filter);
		filterLayout = (LinearLayout) parentView
				.findViewById(R.id.pl_search_bar);
		filterLayout.setVisibility(View.GONE);

		// Kept in a field because getView reads the call-for-price and call-for-availability
		// strings from it.
		resources = mContext.getResources();

		return parentView;
	}

	/**
	 * Only forwards to displayParts.
	 */
	@Override
	public void getParts(List<IndexInputItem> fList, List<IndexInputItem> sortList,List<FilterObject> sList,boolean isCleared) {
		displayParts(fList,sortList,sList,isCleared);
	}

	/**
	 * Resets the lists, rebuilds filterList when any filter, sort or selection list has items, and
	 * starts a new ShowPartList. With isCleared true, filterList stays empty and the next query is
	 * sent without filters. sList only decides whether filterList is rebuilt; it is never copied
	 * into it.
	 */
	public void displayParts(List<IndexInputItem> fList, List<IndexInputItem> sortList,List<FilterObject> sList,boolean isCleared) {
		
		// Empties the global part lists before the new search so stale rows cannot be indexed by
		// position.
		clearList(true);
		// A new list object, so the adapter created below does not share storage with the one it
		// replaces.
		list = new ArrayList<PLObject>();
		if(Utils.isValidArrayList((ArrayList) fList)|| Utils.isValidArrayList((ArrayList) sList)
				|| Utils.isValidArrayList((ArrayList) sortList)){
			// Stops a query that may still be running before the changed filters are sent.
			RESTApi.cancelQuery();
			filterList = new ArrayList<IndexInputItem>();
			if(!isCleared){
				if(Utils.isValidArrayList((ArrayList) fList))
					filterList.addAll(fList);
				if(Utils.isValidArrayList((ArrayList) sortList))
					filterList.addAll(sortList);
			}
			list.clear();
			adapter.notifyDataSetChanged();
		}
		// Built on the new list but attached to listView only in onPostExecute, after the
		// background task has filled it.
		adapter = new MyAdapter(mContext,
				R.layout.partlist_row, list);
		showPartList = new ShowPartList().execute();
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.pl_filter_sort_btn:
				// Filters come from the last search response; with none loaded, the button does
				// nothing.
				if (Utils.isValidArrayList((ArrayList) MPFPGlobals.partInqFilter)) {
						showFilterList();
				}
				break;
			}
		}
	};

	/**
	 * Handles a tap on a row body with a quick action bar offering add to cart and show cart. When
	 * the part has a C2C URL, a details item is added, titled with the trimmed description and
	 * using the row's part icon.
	 */
	private void mainPartItemLayoutOnClicked(View v) {
		View mainPartItemLayout = v;
		// v is the row's main layout, which holds the hidden position field read here.
		selectedPLObject = getSelectedPartItem(v);

		partDetailsUrl = selectedPLObject.getC2cURL();
		Resources res = getResources();
		String addToCart = res.getString(R.string.add_to_cart);
		String showCart = res.getString(R.string.show_cart);

		mQuickAction = new QuickActionBar(v);

		QuickActionBarActionItem itemDescriptionAction = null;
		if (partDetailsUrl != null && partDetailsUrl.length() > 0) {
			itemDescriptionAction = new QuickActionBarActionItem();
			itemDescriptionAction.setTitle(selectedPLObject.getDescription().toString().trim());
			ImageButton partIcon = (ImageButton) v
					.findViewById(R.id.partItem_partIcon_ImageButton);
			itemDescriptionAction.setIcon(partIcon.getDrawable());
			itemDescriptionAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rechecks the URL field at tap time because later clicks can change
					// partDetailsUrl.
					if (partDetailsUrl != null && partDetailsUrl.length() > 0) {
						String url = partDetailsUrl;
						Intent intent = new Intent(getActivity(),
								ShowPartItemDetails.class);
						intent.putExtra("URL", url);
						startActivity(intent);
					}
					mQuickAction.dismiss();
					mQuickAction = null;
				}
			});
		}

		QuickActionBarActionItem partbrandAction = null;

		int i = 0;
		QuickActionBarActionItem addToCartAction = new QuickActionBarActionItem();
		addToCartAction.setTitle(addToCart);
		addToCartAction.setIcon(getResources().getDrawable(
				R.drawable.add_to_cart));
		addToCartAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the row's cart layout so this action follows the same path as tapping the
				// cart icon.
				RelativeLayout cartButtonLayout = (RelativeLayout) mainPartItemLayout
						.findViewById(R.id.partItem_cart_Layout);
				cartButtonOnClicked(cartButtonLayout);
				mQuickAction.dismiss();
				mQuickAction = null;
			}
		});

		QuickActionBarActionItem showCartbrandAction = new QuickActionBarActionItem();
		showCartbrandAction.setTitle(showCart);
		showCartbrandAction.setIcon(getResources().getDrawable(
				R.drawable.show_cart_item));
		showCartbrandAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuickAction.dismiss();
				mQuickAction = null;
				Intent intent = new Intent(getActivity(), MyCart.class);
				startActivity(intent);
			}
		});

		// Actions appear in this order: add, show cart, then details.
		mQuickAction.addActionItem(addToCartAction);
		mQuickAction.addActionItem(showCartbrandAction);
		if (itemDescriptionAction != null) {
			mQuickAction.addActionItem(itemDescriptionAction);
		}
		if (i != 0) {
			mQuickAction.addActionItem(partbrandAction);
		}
		mQuickAction.setAnimStyle(4);

		mQuickAction.show();
	}

	/**
	 * Handles a tap on a row's cart layout. v is that layout; its grandparent is the row root
	 * holding the hidden position and the availability text. A part not yet in the cart is added
	 * at once; a part already in the cart gets a number picker popup to change or remove the
	 * quantity.
	 */
	private void cartButtonOnClicked(View v) {
		selectedParentView = (View) v.getParent()
				.getParent();

		partItem_qtyShowInCart_TextView = (TextView) v
				.findViewById(R.id.partItem_qtyShowInCart_TextView);
		partItem_POS_EditText = (EditText) selectedParentView
				.findViewById(R.id.partItem_POS_EditText);
		// The position is parsed from the row's text and used as an index into
		// MPFPGlobals.partInqPartList.
		selectedPosition = Integer.parseInt(partItem_POS_EditText.getText()
				.toString());
		selectedPLObject = MPFPGlobals.partInqPartList.get(selectedPosition);

		partItem_iconInCart_ImageView = (ImageView) v
				.findViewById(R.id.partItem_iconInCart_ImageView);
		partItem_availablility_TextView = (TextView) selectedParentView
				.findViewById(R.id.availability_btn);
		selectedAvailablility = partItem_availablility_TextView.getText()
				.toString();

		selectedAvailablilityList = selectedPLObject.getLocations();

		if (!selectedPLObject.isAddedToCart()) {
			// Default to the line's order quantity, or one
			OrderQuantityType orderQuantity = selectedPLObject.getLine()
					.getOrderQuantity();
			BigInteger qty;
			if (orderQuantity != null) {
				qty = orderQuantity.getValue();
			} else {
				qty = BigInteger.ONE;
			}
			addToCartListener(qty);
		} else {
			// Popup anchored on the cart layout. pickerPart fixes the part for its listeners,
			// since getView or other taps may overwrite selectedPLObject before the user acts.
			qa = new MyQuickAction(v);
			final PLObject pickerPart = selectedPLObject;

			MyActionItem numberPicker = new MyActionItem();
			// Seeds the picker with the quantity shown on the row.
			numberPicker.setNumber(partItem_qtyShowInCart_TextView.getText()
					.toString());
			numberPicker.setIcon(null);

			Resources res = getResources();
			String addToCart = res.getString(R.string.add_to_cart);
			String edit = res.getString(R.string.edit);
			// Inside this branch the part is already in the cart, so the edit title is used.
			if (!selectedPLObject.isAddedToCart()) {
				numberPicker.setAddtocartTitle(addToCart);
			} else {
				numberPicker.setAddtocartTitle(edit);
			}
			numberPicker.setRemoveItemInCartListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Restores the selection from the captured part before the field-based calls
					// below.
					selectedPLObject = pickerPart;
					selectedAvailablilityList = pickerPart.getLocations();
					// Removes the part's order by its unique key; 3 matches the type addPart uses
					// when placing it.
					MPFPGlobals.orderList.cancelOrder(selectedPLObject
									.getPartUniqueKey(),
									3);
					FirstChoiceTabBar tabBar = (FirstChoiceTabBar) listener
							.getParent();
					tabBar.refreshTotal();
					// Resets the row to the default quantity: the line's order quantity, or 1 when
					// there is none.
					BigInteger qty = BigInteger.ONE;
					OrderQuantityType orderQuantity = selectedPLObject
							.getLine().getOrderQuantity();
					if (orderQuantity != null) {
						qty = orderQuantity.getValue();
					}
					selectedPLObject.setOrderedQty(qty);
					partItem_qtyShowInCart_TextView.setText(qty + "");
					partItem_qtyShowInCart_TextView
							.setTextColor(Color.parseColor("#383838"));
					partItem_iconInCart_ImageView
							.setImageResource(R.drawable.shopping_cart_default);
					// Shows the location suited to the default quantity; skipped when the part has
					// no locations.
					if (selectedAvailablilityList != null
							&& selectedAvailablilityList.length != 0) {
						partItem_availablility_TextView
								.setText(selectedAvailablilityList[selectedPLObject
										.getSuitableLocation(qty)]);
					}
					selectedPLObject.setAddedToCart(false);
					qa.dismiss();
					qa = null;
				}
			});
			numberPicker.setAddToCartListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the chosen value from the picker found next to the tapped button in
					// the popup.
					NumberPicker numberPicker = (NumberPicker) ((View) v
							.getParent())
							.findViewById(R.id.pref_num_picker);
					BigInteger QtyShow = BigInteger.valueOf(numberPicker
							.getNumber());
					selectedPLObject = pickerPart;
					// Goes through the same pricing and availability checks as a first add.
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
	 * Validates before adding. A part failing checkPricing is refused with a message; a quantity
	 * rejected by isQtyAvailable asks for confirmation; otherwise the part is added directly.
	 * Relies on the caller having set selectedPLObject and the row view fields.
	 */
	private void addToCartListener(BigInteger qty) {
		if (!selectedPLObject
				.checkPricing()) {
			showNoAvailability();
		} else if (!selectedPLObject.isQtyAvailable(qty)) {
			showQtyNotAvailability(qty);
		} else{
			addPart(qty);
		}
	}

	/**
	 * Marks the part as in the cart at qty and stores the location chosen for that quantity. It
	 * then turns the row's quantity green with the selected cart icon, places an order keyed by
	 * the part's unique key, updates the tab total and redraws the list. The picker's edit also
	 * ends here, placing an order again with the new quantity.
	 */
	private void addPart(BigInteger qty) {
		int selectedPos = selectedPLObject.getSuitableLocation(qty);
		selectedPLObject.setAddedToCart(true);
		selectedPLObject.setOrderedQty(qty);
		selectedPLObject.setLocationIndex(selectedPos);
		partItem_qtyShowInCart_TextView.setText(qty.toString());
		partItem_qtyShowInCart_TextView.setTextColor(Color
				.parseColor("#026702"));
		partItem_iconInCart_ImageView
				.setImageResource(R.drawable.shopping_cart_selected);

		Order orderItem = new Order(
				3,
				selectedPLObject.getPartUniqueKey(), selectedPLObject);
		MPFPGlobals.orderList.placeOrder(orderItem);
		
		// The tab total lives on the hosting activity's parent, which must be a FirstChoiceTabBar.
		FirstChoiceTabBar tabBar = (FirstChoiceTabBar) listener
				.getParent();
		tabBar.refreshTotal();
		refresh();
	}

	/**
	 * Shown when the part has no usable pricing; nothing is added.
	 */
	private void showNoAvailability() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(this
				.getString(R.string.seller_loc_not_available));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(this.getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@SuppressWarnings("unused")
	private void insufficientStock() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(this.getString(R.string.insuff_stock));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(this.getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Warns that qty is not available; OK still adds the part at that quantity, and Cancel leaves
	 * the cart unchanged.
	 */
	private void showQtyNotAvailability(final BigInteger qty) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(this.getString(R.string.qty_unavailable));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(this.getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						addPart(qty);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(this.getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Redraws the rows from the adapter's list; any exception from the notify is logged and
	 * ignored.
	 */
	public void refresh() {
		try {
			if (listView != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.d("MYPLACE4PARTSTAB", "Exception in Refresh PartList"
					+ e.getMessage());
		}
	}

	// Each row keeps its list position in a hidden EditText
	private PLObject getSelectedPartItem(View v) {
		// v must be a row root or contain a single row's hidden field. The parsed position indexes
		// MPFPGlobals.partInqPartList, and both selectedPosition and selectedPLObject are set as a
		// side effect.
		partItem_POS_EditText = (EditText) v
				.findViewById(R.id.partItem_POS_EditText);
		selectedPosition = Integer.parseInt(partItem_POS_EditText.getText()
				.toString());
		selectedPLObject = MPFPGlobals.partInqPartList.get(selectedPosition);
		return selectedPLObject;
	}
	
	/**
	 * Empties both global search lists and the adapter's list, drops the selection and redraws,
	 * leaving an empty screen until new results arrive.
	 */
	public void clearList(boolean clearGlobals) {
		if (MPFPGlobals.aPartInquiry_PartSearchList != null)
			MPFPGlobals.aPartInquiry_PartSearchList.clear();
		if (MPFPGlobals.partInqPartList != null)
			MPFPGlobals.partInqPartList.clear();
		if (list != null)
			list.clear();
		if (selectedPLObject != null)
			selectedPLObject = null;
		refresh();
	}
	
	
	/**
	 * Stops both the REST request and the background task.
	 */
	public void dialogCancel(){
		RESTApi.cancelQuery();
		showPartList.cancel(true);
	}
	
	/**
	 * Binds PLObjects to part rows; each row's click handlers feed the fragment's cart and detail
	 * flows.
	 */
	public class MyAdapter extends ArrayAdapter<PLObject> {
		private Context mContxt;
		private LayoutInflater inflater;
		private int layoutId;
		private ImageLoader partImageLoader;
		private ImageLoader brandImageLoader;

		public MyAdapter(Context context, int layoutId, List<PLObject> objects) {
			// Resource 0 is passed because getView inflates layoutId itself.
			super(context, 0, objects);
			this.mContxt = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
			// Two loaders, one for part thumbnails and one for brand images, both built with the
			// fragment's context.
			partImageLoader = new ImageLoader(mContext);
			brandImageLoader = new ImageLoader(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and a new holder; convertView is not used, so every
			// binding below starts from the layout's defaults.
			View view = this.inflater.inflate(layoutId, parent, false);
			ViewHolder holder = new ViewHolder();

			holder.partItem_mainLayout = (LinearLayout) view
					.findViewById(R.id.partItem_mainLayout);
			holder.partItem_description_TextView = (TextView) view
					.findViewById(R.id.partItem_description_TextView);
			holder.partItem_partIcon_ImageButton = (ImageButton) view
					.findViewById(R.id.partItem_partIcon_ImageButton);
			holder.partItem_brandIcon_ImageButton = (ImageButton) view
					.findViewById(R.id.partItem_brandIcon_ImageButton);
			holder.partItem_partNumber_TextView = (TextView) view
					.findViewById(R.id.partItem_partNumber_TextView);
			holder.partItem_coreListPrice_TextView = (TextView) view
					.findViewById(R.id.partItem_coreListPrice_TextView);
			holder.partItem_coreCostPrice_TextView = (TextView) view
					.findViewById(R.id.partItem_coreCostPrice_TextView);
			holder.partItem_listPrice_TextView = (TextView) view
					.findViewById(R.id.partItem_listPrice_TextView);
			holder.partItem_costPrice_TextView = (TextView) view
					.findViewById(R.id.partItem_costPrice_TextView);
			holder.partItem_cart_Layout = (RelativeLayout) view
					.findViewById(R.id.partItem_cart_Layout);
			holder.partItem_qtyShowInCart_TextView = (TextView) view
					.findViewById(R.id.partItem_qtyShowInCart_TextView);
			holder.partItem_iconInCart_ImageView = (ImageView) view
					.findViewById(R.id.partItem_iconInCart_ImageView);
			holder.partItem_availablility_TextView = (TextView) view
					.findViewById(R.id.availability_btn);
			holder.partItem_POS_EditText = (EditText) view
					.findViewById(R.id.partItem_POS_EditText);
			holder.extended_part_description = (TextView) view
					.findViewById(R.id.tv_extended_part_desc);
			holder.listLabel = (TextView) view
					.findViewById(R.id.partItem_lableListPrice_TextView);
			holder.costLabel = (TextView) view
					.findViewById(R.id.partItem_lableCostPrice_TextView);
			holder.listCoreLabel=(TextView) view.findViewById(R.id.tv_label_list_coreprice);
			holder.costCoreLabel=(TextView) view.findViewById(R.id.tv_label_cost_coreprice);
			holder.brandTv = (TextView) view.findViewById(R.id.tv_partItem_brand);
			

			holder.partItem_mainLayout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mainPartItemLayoutOnClicked(v);
						}
					});

			holder.partItem_cart_Layout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							cartButtonOnClicked(v);
						}
					});

			holder.partItem_availablility_TextView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// v is the availability text; its grandparent is the row root with the
							// hidden position.
							selectedParentView = (View) v.getParent()
									.getParent();
							partItem_POS_EditText = (EditText) selectedParentView
									.findViewById(R.id.partItem_POS_EditText);
							selectedPosition = Integer
									.parseInt(partItem_POS_EditText.getText()
											.toString());
							selectedPLObject = MPFPGlobals.partInqPartList
									.get(selectedPosition);

							selectedAvailablilityList = selectedPLObject
									.getLocations();
							if (selectedAvailablilityList != null
									&& selectedAvailablilityList.length != 0) {
								partItem_availablility_TextView = (TextView) v
										.findViewById(R.id.availability_btn);
								selectedAvailablility = partItem_availablility_TextView
										.getText().toString();
								// Reads the same position again from the adapter's list, which
								// holds the same objects as the global list.
								selectedPLObject = list.get(selectedPosition);
								// Finds the index of the location whose text contains the shown
								// availability, then opens the picker at it. Example: with
								// locations A, B, C and B shown, the index is 1; with no match, no
								// picker opens.
								int selectedPos = 0;
								for (String availablility : selectedAvailablilityList) {
									if (availablility
											.contains(selectedAvailablility)) {
										// Only the constructor call is needed here; the reference
										// is not used afterwards.
										@SuppressWarnings("unused")
										ShowPartAvailability showPartAvailability = new ShowPartAvailability(
												getActivity(),
												selectedAvailablilityList,
												partItem_availablility_TextView,
												selectedPos,
												selectedPLObject);
										break;
									} else {
										selectedPos++;
									}
								}
							}
						}
					});

			// Binding also overwrites the fragment-wide selection with this row's part.
			selectedPLObject = getItem(position);
			// US symbols keep the decimal separator a dot whatever the device locale.
			DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat, new DecimalFormatSymbols(Locale.US));
			String description_text = Utils.decodeData(selectedPLObject.getDescription());
			// A part with a C2C URL gets a blue description that opens ShowPartItemDetails;
			// without one, the text is plain and not clickable.
			if (selectedPLObject.getC2cURL() != null
					&& selectedPLObject.getC2cURL().length() > 0) {
				holder.partItem_description_TextView
						.setTextColor(Color.parseColor("#1C9BE8"));
				holder.partItem_description_TextView
						.setText(description_text);
				holder.partItem_description_TextView
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								selectedParentView = (View) v.getParent()
										.getParent();
								selectedPLObject = getSelectedPartItem(selectedParentView);
								partDetailsUrl = selectedPLObject.getC2cURL();

								if (partDetailsUrl != null
										&& partDetailsUrl.length() > 0) {
									String url = partDetailsUrl;
									Intent intent = new Intent(getActivity(),
											ShowPartItemDetails.class);
									intent.putExtra("URL", url);
									startActivity(intent);
								}
							}
						});
			} else {
				holder.partItem_description_TextView
						.setText(description_text);
			}
			// bind the extended description
			if (selectedPLObject.getExtendedDescription() != null
					&& selectedPLObject.getExtendedDescription().length() > 0) {
				holder.extended_part_description.setVisibility(View.VISIBLE);
				holder.extended_part_description.setText(selectedPLObject
						.getExtendedDescription());
				holder.extended_part_description
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								selectedParentView = (View) v.getParent()
										.getParent();
								AlertDialog dialog = new AlertDialog.Builder(
										getActivity()).create();
								String okMsg = getResources().getString(
										R.string.ok_btn);
								selectedPLObject = getSelectedPartItem(selectedParentView);
								String msg = selectedPLObject.getExtendedDescription();
								dialog.setTitle(getString(R.string.extended_part_desc));
								dialog.setCancelable(false);
								dialog.setMessage(msg);
								dialog.setButton(okMsg,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								dialog.dismiss();
								dialog.show();
							}
						});
			} else {
				holder.extended_part_description.setVisibility(View.GONE);
			}

			// Thumbnails load only when enabled globally and the part has a product; the first
			// asset of type THUMB, compared case-insensitively, is drawn at the size computed for
			// the button.
			Product product = selectedPLObject.getProduct();
			if(MPFPGlobals.showThumbNails){
				if (product != null) {
					List<DigAssetType> list = DigAssetMap.getDigAssets(selectedPLObject.getProduct().getPartNumber());
					if (list != null && list.size() > 0) {
						for (DigAssetType assetItem : list) {
							if (assetItem.getType().getValue().equalsIgnoreCase("THUMB")) {
									int imageSize = MPFPGlobals.getImageSize(holder.partItem_partIcon_ImageButton);
									partImageLoader.displayImage(holder.partItem_partIcon_ImageButton, assetItem.getUrl(), imageSize, imageSize);
								break;
							}
						}											
						holder.partItem_brandIcon_ImageButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					} else {
						// 4 is View.INVISIBLE: the icon keeps its space but is not drawn.
						holder.partItem_partIcon_ImageButton.setVisibility(4);
					}
				}
			} else {
					holder.partItem_partIcon_ImageButton.setVisibility(4);
			}
			
			// brand and fileName stay empty unless the line's order item has a brand; fileName
			// joins brand and brand id, so brand Foo with id 7 gives Foo_7.
			String brand="";
			String fileName="";
			if(selectedPLObject.getLine()!=null && selectedPLObject.getLine().getOrderItem()!=null 
					&& selectedPLObject.getLine().getOrderItem().getBrand()!=null) {
				brand = selectedPLObject.getLine().getOrderItem().getBrand();
				fileName = brand +"_"+ selectedPLObject.getLine().getOrderItem().getBrandId().toString();
			}
			// Cleared only when a BRAND asset is found and handed to the loader, together with the
			// brand text view and the brand name.
			boolean isBrandTextShow = true;
			if (product != null) {
				List<DigAssetType> list = DigAssetMap.getDigAssets(selectedPLObject.getProduct().getPartNumber());
				if (list != null && list.size() > 0) {
					for (DigAssetType assetItem : list) {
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
				} else {
					holder.partItem_brandIcon_ImageButton.setVisibility(4);
				}
			} else {
				holder.partItem_brandIcon_ImageButton.setVisibility(4);
			}
			
			// Without a brand image, show the brand as text
			if(isBrandTextShow){
				holder.partItem_brandIcon_ImageButton.setVisibility(View.GONE);
				// With no brand name either, the icon is set to invisible, replacing the gone
				// state set just above.
				if(brand!=null && brand.length()>0){
					holder.brandTv.setText(brand);
					holder.brandTv.setVisibility(View.VISIBLE);
				}
				else 
					holder.partItem_brandIcon_ImageButton.setVisibility(4);
			}
			holder.partItem_partNumber_TextView
					.setText(selectedPLObject.getPartNumberLineCode());

			// Core charges: if both are null, the core fields are hidden; if either is above zero,
			// both are shown, with a missing or zero one shown as 0; any other mix, such as zero
			// or negative values, hides fields and labels. Example: core list 12.5 with core cost
			// null shows 12.5 and 0 in the amount format.
			BigDecimal clp=getItem(position).getCoreListPrice();
			BigDecimal ccp=getItem(position).getCoreCostPrice();
			
			if(clp==null && ccp==null){
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);
			}else if((clp!=null && clp.compareTo(BigDecimal.ZERO) >0) || 
				   (ccp!=null && ccp.compareTo(BigDecimal.ZERO) >0)){
				if(clp==null || clp.compareTo(BigDecimal.ZERO)==0)
					clp=BigDecimal.ZERO;
				if(ccp==null || ccp.compareTo(BigDecimal.ZERO)==0)
					 ccp=BigDecimal.ZERO;
				
				holder.partItem_coreListPrice_TextView.setText("$"+MPFPGlobals.getPaddedListPrice(
						df.format(clp), df.format(ccp)));
				holder.partItem_coreCostPrice_TextView.setText("$"+MPFPGlobals.getPaddedCostPrice(
						df.format(clp), df.format(ccp)));
				holder.listCoreLabel.setText(getString(R.string.core_label));
				holder.costCoreLabel.setText(getString(R.string.core_label));
				holder.partItem_coreCostPrice_TextView.setVisibility(View.VISIBLE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.VISIBLE);
			}else{
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);
				holder.costCoreLabel.setVisibility(View.GONE);
				holder.listCoreLabel.setVisibility(View.GONE);
			}			
			

			selectedAvailablilityList = selectedPLObject.getLocations();

			// Without pricing, the row asks to call for price and availability and hides the list
			// price. Otherwise list and cost are formatted and passed together to the padding
			// helpers, and availability shows the location at the part's stored index.
			if (selectedPLObject.checkPricing() == false) {
				holder.partItem_listPrice_TextView.setVisibility(View.INVISIBLE);
				holder.listLabel.setVisibility(View.INVISIBLE);
				holder.costLabel.setVisibility(View.GONE);
				holder.partItem_costPrice_TextView
						.setText(resources.getString(R.string.call_for_price));
				holder.partItem_availablility_TextView
						.setText(resources
								.getString(R.string.call_for_availability));
			} else {
				holder.partItem_listPrice_TextView.setVisibility(View.VISIBLE);
				holder.listLabel.setVisibility(View.VISIBLE);
				holder.costLabel.setVisibility(View.VISIBLE);
				holder.partItem_listPrice_TextView.setText("$" + MPFPGlobals.getPaddedListPrice(
						df.format(getItem(position).getListPrice()),
						df.format(getItem(position).getCostPrice())));
				holder.partItem_costPrice_TextView.setText("$" + MPFPGlobals.getPaddedCostPrice(
						df.format(getItem(position).getListPrice()),
						df.format(getItem(position).getCostPrice())));
				// The stored location index is the one addPart sets from getSuitableLocation.
				holder.partItem_availablility_TextView
						.setText(selectedAvailablilityList[selectedPLObject
								.getLocationIndex()]);
			}
			// Written for the click handlers, which parse it back to find this row's part.
			holder.partItem_POS_EditText.setText(position + "");

			// Only the in-cart state is styled here; other rows keep the layout's own colour and
			// icon.
			if (selectedPLObject.isAddedToCart()) {
				holder.partItem_qtyShowInCart_TextView
						.setTextColor(Color.parseColor("#026702"));
				holder.partItem_iconInCart_ImageView
						.setImageResource(R.drawable.shopping_cart_selected);
			}
			holder.partItem_qtyShowInCart_TextView.setText(selectedPLObject
					.getOrderedQty() + "");
			return view;
		}
	}

	/**
	 * Runs the part search off the UI thread, reports failures through MPFPGlobals.lastErrMsg, and
	 * attaches the adapter on success.
	 */
	class ShowPartList extends AsyncTask<Object, Object, Object> {
		private ProgressDialog dialog;
		private AlertDialog errDialog;

		@Override
		protected void onPreExecute() {
			// Cleared first so onPostExecute sees only messages from this run.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog();
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				if (MPFPGlobals.aPartInquiry_PartSearchList != null)
					MPFPGlobals.aPartInquiry_PartSearchList.clear();
				if (MPFPGlobals.partInqFilter != null)
					MPFPGlobals.partInqFilter.clear();
				// The inquiry text is split on single spaces into the terms sent to the navigation
				// query.
				String[] strList = MPFPGlobals.selectedPartInquiryValue
						.split(" ");
				List<String> l = new ArrayList<String>();
				for (String s : strList) {
					l.add(s);
				}
				// Passes filterList so the current filter and sort choices shape the result.
				Map map = PartInquiryNavigation.getNavigationItems("99", l, 0,
						Globals.podUrl + MPFPConstants.Parts, mContext,filterList);
				MPFPGlobals.aPartInquiry_PartSearchList = Utils.getPartList(map,
						false);
				// Filter choices are read from the response only when none are held; they feed the
				// filter button.
				if (!Utils.isValidArrayList((ArrayList) MPFPGlobals.partInqFilter)) {
					MPFPGlobals.partInqFilter = Utils.getFilter(
							map, "PARTINQUIRY_PARTLIST");
				}
				// An empty result sets the no-parts message unless the query already left one, and
				// ends the task.
				if (MPFPGlobals.aPartInquiry_PartSearchList != null
						&& MPFPGlobals.aPartInquiry_PartSearchList.size() == 0) {
					if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
						Resources res = getResources();
						String noRecords = getString(R.string.no_parts_found);
						MPFPGlobals.lastErrMsg = noRecords;
					}
					return null;
				}
				// This is the list the rows index; the adapter's list is filled from it below.
				MPFPGlobals.partInqPartList = MPFPGlobals.getAvailablePart(MPFPGlobals.aPartInquiry_PartSearchList);

				if (MPFPGlobals.aPartInquiry_PartSearchList.size() > Globals.MAX_PART_LIST_SIZE) {
					limitedPartSearchList = MPFPGlobals.getSubList(
							MPFPGlobals.aPartInquiry_PartSearchList,Globals.MAX_PART_LIST_SIZE);
					Log.d("MYPLACE4PARTSTAB", "limited part list size : "
							+ limitedPartSearchList.size());
				} else {
					limitedPartSearchList = MPFPGlobals.aPartInquiry_PartSearchList;
					Log.d("MYPLACE4PARTSTAB", "part list sizeeee :  "
							+ limitedPartSearchList.size());
				}

				// Adds to the adapter's list off the UI thread; the adapter is attached to
				// listView only afterwards, in onPostExecute.
				for (PLObject obj : MPFPGlobals.partInqPartList)
					list.add(obj);

			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB",
						"Exception in PartList" + e.getMessage() + ","
								+ e.toString() + ","
								+ e.getLocalizedMessage());
				// Any failure becomes the error message unless one is already set, so
				// onPostExecute takes the error path.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
					MPFPGlobals.lastErrMsg = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Any message at all means failure.
			if (MPFPGlobals.lastErrMsg != null
					&& MPFPGlobals.lastErrMsg.length() > 0) {
				MPFPGlobals.groupToPart = false;

				// This exact message, in any case, starts the upgrade flow instead of the error
				// dialog.
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(
									mContext,
									getActivity()
											.getString(
													R.string.alert_dialog_title),
									getActivity()
											.getString(
													R.string.version_confirmation),
									getActivity().getString(R.string.ok_btn),
									getString(R.string.could_not_open_market));
				} else {
					errDialog = new AlertDialog.Builder(getActivity())
							.create();
					Resources res = getResources();
					String errMsg = MPFPGlobals.lastErrMsg;
					// Cleared before the dialog so the next run starts without it.
					MPFPGlobals.lastErrMsg = "";

					String okMsg = res.getString(R.string.ok_btn);

					errDialog.setTitle(R.string.alert_dialog_title);
					errDialog.setCancelable(false);
					errDialog.setMessage(errMsg);
					errDialog.setButton(okMsg,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									errDialog.dismiss();
									// Returns to the previous screen after the error.
									PartInquiryTab.showPrevious();
								}
							});
					errDialog.setIcon(R.drawable.failure);
					listener.dismissProgressDialog();
					errDialog.show();
				}
			} else {
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Log.d("MYPLACE4PARTSTAB", "Part list size "
						+ limitedPartSearchList.size());
				listener.dismissProgressDialog();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Row view references, filled once per getView call.
	 */
	public static class ViewHolder {
		public LinearLayout partItem_mainLayout;
		public TextView partItem_description_TextView, partItem_partNumber_TextView, brandTv,
				partItem_coreListPrice_TextView,partItem_coreCostPrice_TextView,partItem_listPrice_TextView, partItem_costPrice_TextView,
				partItem_qtyShowInCart_TextView, partItem_availablility_TextView,
				extended_part_description, listLabel,costLabel,listCoreLabel, costCoreLabel;
		public ImageButton partItem_partIcon_ImageButton,
				partItem_brandIcon_ImageButton;
		public RelativeLayout partItem_cart_Layout;
		public ImageView partItem_iconInCart_ImageView;
		public EditText partItem_POS_EditText;
	}
	
	/**
	 * Opens the filter and sort view over viewLayout with the filters from the last response. It
	 * uses the same key passed to Utils.getFilter and starts with an empty selection.
	 */
	private void showFilterList(){
		List<FilterObject> objects = new ArrayList<FilterObject>();
		new FilterSorting(mContext, this, viewLayout, MPFPGlobals.partInqFilter, "PARTINQUIRY_PARTLIST",objects);
	}
}
