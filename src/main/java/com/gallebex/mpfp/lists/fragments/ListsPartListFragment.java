/*
 * Fetches a part list in the background, shows it as rows, and lets the user add parts to the
 * cart, change or remove cart quantities, open part details and pick an availability location.
 * displayParts empties the shared MPFPGlobals.dodListsPartList and starts ShowPartList. That task
 * builds a quote request from MPFPGlobals.selectedParts, stores the results in MPFPGlobals, and
 * then either shows an error or binds a MyAdapter over dodListsPartList. Each row writes its own
 * position into its partItem_POS_EditText, and the click handlers read it back to find the
 * PLObject. Cart clicks first fill the selected* and partItem_* fields from the tapped row, then
 * go through addToCartListener and addPart, which read those fields to update the row and place an
 * Order in MPFPGlobals.orderList.
 */
package com.gallebex.mpfp.lists.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.mpfpt.MyCart;
import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.choicetabs.SecondChoiceTabBar;
import com.gallebex.mpfp.custom.actionbar.MyActionItem;
import com.gallebex.mpfp.custom.actionbar.MyQuickAction;
import com.gallebex.mpfp.custom.actionbar.QuickActionBar;
import com.gallebex.mpfp.custom.actionbar.QuickActionBarActionItem;
import com.gallebex.mpfp.custom.numberpicker.NumberPicker;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.data.PODQuoteRequest;
import com.gallebex.mpfp.data.PartListItem;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.fileutils.ImageLoader;
import com.gallebex.mpfp.partorder.Order;
import com.gallebex.mpfp.restpartlist.DigAssetType;
import com.gallebex.mpfp.restpartlist.DigAssets;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.restpartlist.Product;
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

public class ListsPartListFragment extends Fragment {

	private Context mContext;
	private View parentView;
	/**
	 * The hosting activity cast to ListsTab. It shows and dismisses the progress dialog, and its
	 * getParent() is cast to SecondChoiceTabBar to refresh the cart total.
	 */
	private ListsTab listener;
	private ListView listView;
	private String partDetailsUrl;
	/**
	 * This field and the selection fields below are filled by the most recent row click. addPart
	 * and the picker listeners write through them, so they always refer to the row that was tapped
	 * last.
	 */
	private EditText partItem_POS_EditText;
	private TextView partItem_qtyShowInCart_TextView;
	private ImageView partItem_iconInCart_ImageView;
	/**
	 * Index into MPFPGlobals.dodListsPartList, parsed from the tapped row's POS EditText.
	 */
	private int selectedPosition;
	private PLObject selectedPLObject;
	private View selectedParentView;
	private TextView partItem_availablility_TextView;
	private String selectedAvailablility;
	private String[] selectedAvailablilityList;
	private MyQuickAction qa = null;
	private QuickActionBar mQuickAction = null;
	private LinearLayout filterLayout;
	Resources resources;
	/**
	 * Handle of the ShowPartList run started by displayParts. dialogCancel uses it to cancel the
	 * run.
	 */
	private AsyncTask showPartList;
	/**
	 * Holds the fetched search list, cut to Globals.MAX_PART_LIST_SIZE entries when it is longer
	 * than that.
	 */
	private List<PartListItem> limitedPartSearchList= new ArrayList<PartListItem>();

	/**
	 * Keeps the application context for resources and image loaders. The cast throws
	 * ClassCastException if the host activity is not a ListsTab.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		listener = (ListsTab) activity;
	}

	/**
	 * Inflates the part list layout with the search bar hidden. The resources field is read from
	 * the context captured in onAttach, which runs before this method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.part_list, container, false);
		listView = (ListView)parentView.findViewById(R.id.parts_listview);
		filterLayout = (LinearLayout) parentView.findViewById(R.id.pl_search_bar);
		filterLayout.setVisibility(View.GONE);
		resources = mContext.getResources();

		return parentView;

	}
	/**
	 * Empties the shared list first and refreshes, so rows from an earlier fetch disappear while
	 * the new request runs.
	 */
	public void displayParts(){
		clearList(true);
		showPartList = new ShowPartList().execute();
	}

	/**
	 * v is a row's main layout. The method builds a QuickActionBar with Add to Cart and Show Cart
	 * items, plus a details item that appears only when the part has a C2C URL.
	 */
	private void mainPartItemLayoutOnClicked (final View v){
			//First Extract The Selected Part Details
			final View mainPartItemLayout = v;
			// Looks up the part through the row's POS EditText and also sets selectedPosition and
			// selectedPLObject as a side effect.
			selectedPLObject = getSelectedPartItem(v);
			partDetailsUrl = selectedPLObject.getC2cURL();

			Resources res = getResources();
			String addToCart = res.getString(R.string.add_to_cart);
			String showCart = res.getString(R.string.show_cart);

			// instantiate quick action
			mQuickAction = new QuickActionBar(v);
			QuickActionBarActionItem itemDescriptionAction = null;

			// The details item uses the part description as its title and the row's current part
			// icon as its icon.
			if (partDetailsUrl != null && partDetailsUrl.length() > 0){
				itemDescriptionAction = new QuickActionBarActionItem();
				itemDescriptionAction.setTitle(selectedPLObject.getDescription().toString().trim());
				ImageButton partIcon = (ImageButton) v.findViewById(R.id.partItem_partIcon_ImageButton);
				itemDescriptionAction.setIcon(partIcon.getDrawable());
				itemDescriptionAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// partDetailsUrl is a field that a later row click can overwrite, so it is
						// checked again when the item is actually pressed.
						if (partDetailsUrl != null && partDetailsUrl.length() > 0){
							//Invoke C2C
							String url = partDetailsUrl;
							Intent intent = new Intent(getActivity(), ShowPartItemDetails.class);
							intent.putExtra("URL", url);
							startActivity(intent);
						}
						//Dismiss The Menu
						mQuickAction.dismiss();
						mQuickAction = null;
					}
				});

			}
			QuickActionBarActionItem partbrandAction = null;
			final int partbrandCount = 0;
			QuickActionBarActionItem addToCartAction = new QuickActionBarActionItem();
			addToCartAction.setTitle(addToCart);
			addToCartAction.setIcon(getResources().getDrawable(R.drawable.add_to_cart) );
			addToCartAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the row's cart layout, the same view a direct cart tap passes.
					// cartButtonOnClicked then walks up two parents from it to reach the row.
					RelativeLayout cartButtonLayout =  (RelativeLayout)mainPartItemLayout.findViewById(R.id.partItem_cart_Layout);
					cartButtonOnClicked(cartButtonLayout);

					//Dismiss The Menu
					mQuickAction.dismiss();
					mQuickAction = null;
				}
			});

			QuickActionBarActionItem showCartbrandAction = new QuickActionBarActionItem();
			showCartbrandAction.setTitle(showCart);
			showCartbrandAction.setIcon(getResources().getDrawable(R.drawable.show_cart_item) );
			showCartbrandAction.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					//Dismiss The Menu
					mQuickAction.dismiss();
					mQuickAction = null;
					Intent intent = new Intent(getActivity(), MyCart.class);
					startActivity(intent);
				}
			});

			// add action items into QuickActionBar
			mQuickAction.addActionItem(addToCartAction);
			mQuickAction.addActionItem(showCartbrandAction);
			if (itemDescriptionAction != null) mQuickAction.addActionItem(itemDescriptionAction);
			if (partbrandCount != 0) mQuickAction.addActionItem(partbrandAction);
			mQuickAction.setAnimStyle(4);

			mQuickAction.show();
	}

	/**
	 * v is the cart RelativeLayout. Its grandparent is the row holding the POS and availability
	 * views. A part not yet in the cart is added straight away with its default quantity. A part
	 * already in the cart gets a number picker popup with remove and edit actions instead.
	 */
	private void cartButtonOnClicked (View v){

		selectedParentView = (View)v.getParent().getParent();
		partItem_qtyShowInCart_TextView = (TextView)v.findViewById(R.id.partItem_qtyShowInCart_TextView);
		partItem_POS_EditText = (EditText)selectedParentView.findViewById(R.id.partItem_POS_EditText);
		// Throws NumberFormatException if the text is not an integer. getView always writes the
		// row position here.
		selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
		selectedPLObject =  MPFPGlobals.dodListsPartList.get(selectedPosition);
		partItem_iconInCart_ImageView = (ImageView)v.findViewById(R.id.partItem_iconInCart_ImageView);
		partItem_availablility_TextView = (TextView)selectedParentView.findViewById(R.id.availability_btn);
		selectedAvailablility = partItem_availablility_TextView.getText().toString();
		selectedAvailablilityList = selectedPLObject.getLocations();

		if (!selectedPLObject.isAddedToCart())
		{
			// The default quantity is the line's order quantity, or 1 when the line has none. For
			// example, an order quantity of 4 adds 4.
			BigInteger qty = null;
			OrderQuantityType orderQuantity = selectedPLObject.getLine().getOrderQuantity();
			if (orderQuantity != null) {
				qty =orderQuantity.getValue();
			} else {
				qty = BigInteger.ONE;
			}
			addToCartListener(qty);
		}
		else
		{

			qa = new MyQuickAction( v );
			// Captured because getView and other clicks reassign selectedPLObject before a picker
			// button is pressed. Both listeners restore the field from this copy.
			final PLObject pickerPart = selectedPLObject;

			//Create Custom QuickAction

			final MyActionItem  numberPicker = new MyActionItem();
			// The picker starts at the quantity currently shown in the row's cart text.
			numberPicker.setNumber(partItem_qtyShowInCart_TextView.getText().toString());
			numberPicker.setIcon( null );

			Resources res = getResources();
			String addToCart = res.getString(R.string.add_to_cart);
			String edit = res.getString(R.string.edit);
			if (!selectedPLObject.isAddedToCart()) {
				numberPicker.setAddtocartTitle(addToCart);
			} else {
				numberPicker.setAddtocartTitle(edit);
			}

			// Cancels the type-3 order keyed by the part's unique key and refreshes the tab total.
			// It then resets the row's quantity, color, icon and availability text, and marks the
			// part as not in the cart.
			numberPicker.setRemoveItemInCartListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPLObject = pickerPart;
					selectedAvailablilityList = pickerPart.getLocations();
					MPFPGlobals.orderList.cancelOrder(selectedPLObject.getPartUniqueKey(), 3);
					SecondChoiceTabBar tabBar = (SecondChoiceTabBar) listener.getParent();
					tabBar.refreshTotal();
					// The row returns to the default order quantity. When the line has no order
					// quantity, qty is 1, as on the add path.
					BigInteger qty = null;
					OrderQuantityType orderQuantity = selectedPLObject.getLine().getOrderQuantity();
					if (orderQuantity != null) qty =orderQuantity.getValue(); else qty = BigInteger.ONE;
					selectedPLObject.setOrderedQty(qty);
					partItem_qtyShowInCart_TextView.setText("" + qty);
					partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#383838"));
					partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_default);
					// The location shown is the one getSuitableLocation picks for the reset
					// quantity. This is skipped when the part has no locations.
					if (selectedAvailablilityList != null && selectedAvailablilityList.length != 0 )	partItem_availablility_TextView.setText(selectedAvailablilityList[selectedPLObject.getSuitableLocation(qty)]);
					selectedPLObject.setAddedToCart(false);
					qa.dismiss();
					qa = null;
				}
			});

			// Reads the picker value from the view with id pref_num_picker under the clicked
			// view's parent. The value then goes through the same pricing and availability checks
			// as a new add.
			numberPicker.setAddToCartListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NumberPicker numberPicker = (NumberPicker) ((View)v.getParent()).findViewById( R.id.pref_num_picker );
					BigInteger QtyShow = BigInteger.valueOf(numberPicker.getNumber());
					selectedPLObject = pickerPart;
					addToCartListener(QtyShow);
					qa.dismiss();
					qa = null;
				}
			});


			qa.addActionItem( numberPicker );
			qa.setAnimStyle(4);
			qa.show();

		}

	}

	/**
	 * Uses selectedPLObject and the row fields set by the click handler. A part without pricing
	 * only shows an alert. A quantity that is not available asks the user for confirmation.
	 * Otherwise the part is added at once.
	 */
	private void addToCartListener(final BigInteger qty) {
		if (!selectedPLObject.checkPricing()) {
			//Part does not have Pricing
			showNoAvailability();
		} else  {
			if (!selectedPLObject.isQtyAvailable(qty)) {
				showQtyNotAvailability(qty);
				return;
			}
			addPart(qty);
		}
	}

	/**
	 * Picks a location for the quantity and stores it on the PLObject, so later getView calls show
	 * that location. It updates the tapped row directly, places a type-3 Order keyed by the part's
	 * unique key, refreshes the tab total and rebinds all rows.
	 */
	private void addPart(BigInteger qty) {
		int selectedPos = selectedPLObject.getSuitableLocation(qty);
		selectedPLObject.setAddedToCart(true);
		selectedPLObject.setOrderedQty(qty);
		selectedPLObject.setLocationIndex(selectedPos);
		partItem_qtyShowInCart_TextView.setText(qty.toString());
		// Green text and the selected icon mark a part as in the cart. The remove path sets the
		// colors back.
		partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));
		partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
		Order orderItem = new Order(3, selectedPLObject.getPartUniqueKey(), selectedPLObject);
		MPFPGlobals.orderList.placeOrder(orderItem);
		SecondChoiceTabBar tabBar = (SecondChoiceTabBar) listener.getParent();
		tabBar.refreshTotal();
		refresh();
	}

	/**
	 * Alert shown when the part has no pricing. It has only an OK button and changes nothing.
	 */
	private void showNoAvailability() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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

	/**
	 * Alert with the insufficient stock message and a single OK button.
	 */
	private void insufficientStock() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
	 * OK still adds the part with the requested quantity even though it is not available. Cancel
	 * leaves the cart unchanged.
	 */
	private void showQtyNotAvailability(final BigInteger qty) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.qty_unavailable));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// addPart reads selectedPLObject and the row fields when OK is pressed, not when
				// the dialog was built.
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
	 * Binds each PLObject in the list to a newly inflated row and installs the click handlers that
	 * call back into the fragment.
	 */
	public class MyAdapter extends ArrayAdapter<PLObject> {

		private Context mContxt;
		private LayoutInflater inflater;
		private int layoutId;
		private ImageLoader partImageLoader, brandImageLoader;


		public MyAdapter(Context context, int resource, List<PLObject> objects) {

			// Passes 0 as the layout because getView inflates layoutId itself.
			super(context, 0, objects );
			mContxt = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = resource;
			// Both loaders use the fragment's application context, not the context passed to this
			// constructor.
			partImageLoader = new ImageLoader(mContext);
			brandImageLoader = new ImageLoader(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so nothing carries over
			// from a recycled row. The holder is not attached to the view and only groups the
			// references for this call.
			convertView = inflater.inflate(layoutId, parent, false);
			//Extract Control Views
			ViewHolder holder = new ViewHolder();
			holder.partItem_mainLayout  = (LinearLayout)convertView.findViewById(R.id.partItem_mainLayout);
			holder.partItem_description_TextView = (TextView)convertView.findViewById(R.id.partItem_description_TextView) ;
			holder.partItem_partIcon_ImageButton = (ImageButton)convertView.findViewById(R.id.partItem_partIcon_ImageButton) ;
			holder.partItem_brandIcon_ImageButton = (ImageButton)convertView.findViewById(R.id.partItem_brandIcon_ImageButton) ;
			holder.partItem_partNumber_TextView = (TextView)convertView.findViewById(R.id.partItem_partNumber_TextView) ;
			holder.partItem_coreListPrice_TextView = (TextView)convertView.findViewById(R.id.partItem_coreListPrice_TextView) ;
			holder.partItem_coreCostPrice_TextView = (TextView)convertView.findViewById(R.id.partItem_coreCostPrice_TextView) ;
			holder.partItem_listPrice_TextView = (TextView)convertView.findViewById(R.id.partItem_listPrice_TextView) ;
			holder.partItem_costPrice_TextView = (TextView)convertView.findViewById(R.id.partItem_costPrice_TextView) ;
			holder.partItem_cart_Layout = (RelativeLayout)convertView.findViewById(R.id.partItem_cart_Layout) ;
			holder.partItem_qtyShowInCart_TextView = (TextView)convertView.findViewById(R.id.partItem_qtyShowInCart_TextView) ;
			holder.partItem_iconInCart_ImageView = (ImageView)convertView.findViewById(R.id.partItem_iconInCart_ImageView) ;
			holder.partItem_availablility_TextView = (TextView)convertView.findViewById(R.id.availability_btn) ;
			holder.partItem_POS_EditText = (EditText)convertView.findViewById(R.id.partItem_POS_EditText) ;
			holder.extended_part_description = (TextView) convertView.findViewById(R.id.tv_extended_part_desc);
			holder.listLabel = (TextView)convertView.findViewById(R.id.partItem_lableListPrice_TextView);
			holder.costLabel = (TextView)convertView.findViewById(R.id.partItem_lableCostPrice_TextView);
			holder.listCoreLabel = (TextView)convertView.findViewById(R.id.tv_label_list_coreprice);
			holder.costCoreLabel = (TextView)convertView.findViewById(R.id.tv_label_cost_coreprice);
			holder.brandTv = (TextView)convertView.findViewById(R.id.tv_partItem_brand);
			holder.partItem_mainLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mainPartItemLayoutOnClicked(v);
				}
			});

			holder.partItem_cart_Layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					cartButtonOnClicked(v);
				}
			});

			holder.partItem_availablility_TextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Resolves the row, then finds the first location string that contains the
					// button's current text and opens ShowPartAvailability at that index. For
					// example, with locations ["A 5", "B 2"] and the button showing "B 2", the
					// index is 1. If no string matches, nothing opens.
					selectedParentView = (View) v.getParent().getParent();
					partItem_POS_EditText = (EditText) selectedParentView.findViewById(R.id.partItem_POS_EditText);
					selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
					selectedPLObject = MPFPGlobals.dodListsPartList.get(selectedPosition);
					selectedAvailablilityList = selectedPLObject.getLocations();
					if (selectedAvailablilityList == null || selectedAvailablilityList.length == 0) {
						//Part has no locations to show
					} else  {
						partItem_availablility_TextView = (TextView)v.findViewById(R.id.availability_btn);
						selectedAvailablility = partItem_availablility_TextView.getText().toString();
						selectedPLObject = MPFPGlobals.dodListsPartList.get(selectedPosition);
						int selectedPos = 0;
						for (String availablility: selectedAvailablilityList)
						{
							if (availablility.contains(selectedAvailablility))
							{
								ShowPartAvailability spAvailabilty = new ShowPartAvailability(getActivity(), selectedAvailablilityList, partItem_availablility_TextView, selectedPos, selectedPLObject);
								return ;
							}
							selectedPos++;
						}
					}
				}});
			// This overwrites the fragment's selectedPLObject on every bind. That is why the click
			// handlers resolve the row again from its POS EditText.
			selectedPLObject = getItem(position);
			// US symbols keep '.' as the decimal separator whatever the device locale is.
			DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat, new DecimalFormatSymbols(Locale.US));

			String description_text = Utils.decodeData(selectedPLObject.getDescription());

			// The description is blue and tappable only when a C2C URL exists. The tap finds the
			// row two parents up and opens the details activity.
			if ((selectedPLObject.getC2cURL() != null) && (selectedPLObject.getC2cURL().length() > 0)) {
				holder.partItem_description_TextView.setTextColor(Color.parseColor("#1C9BE8"));
				holder.partItem_description_TextView.setText(description_text);
				holder.partItem_description_TextView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						selectedParentView = (View) v.getParent().getParent();
						selectedPLObject = getSelectedPartItem(selectedParentView);
						partDetailsUrl = selectedPLObject.getC2cURL();
						if (partDetailsUrl != null && partDetailsUrl.length() > 0){
							//Invoke C2C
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

			// A non-empty extended description is shown in the row. Tapping it opens a
			// non-cancelable dialog with the full text.
			if (selectedPLObject.getExtendedDescription() != null
					&& selectedPLObject.getExtendedDescription().length() > 0) {
				holder.extended_part_description.setVisibility(View.VISIBLE);
				holder.extended_part_description.setText(selectedPLObject.getExtendedDescription());
				holder.extended_part_description.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedParentView = (View) v.getParent().getParent();
						AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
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
			} else {
				holder.extended_part_description.setVisibility(View.GONE);
			}

			Product product = selectedPLObject.getProduct();
			// With thumbnails on, the first asset whose type is THUMB, compared
			// case-insensitively, is loaded into the part icon. An empty asset list hides the
			// icon. A null product or null assets leave the icon as inflated.
			if (MPFPGlobals.showThumbNails) {
					if (product != null) {
						DigAssets digAssets = (DigAssets)product.getDigAssets();
						if (digAssets != null) {
							List<DigAssetType> list = digAssets.getDigAsset();
							if ((list != null) && (list.size() > 0)) {
								for (DigAssetType assetItem:list) {
									if (assetItem.getType().getValue().equalsIgnoreCase("THUMB") ) {
										Log.d("MYPLACE4PARTSTAB", product.getLineCodes().getLineCode().get(0) + " Image URL = " + assetItem.getUrl());
										int imageSize = MPFPGlobals.getImageSize(holder.partItem_partIcon_ImageButton);
										partImageLoader.displayImage(holder.partItem_partIcon_ImageButton, assetItem.getUrl(), imageSize, imageSize);
										break;
									}
								}
								holder.partItem_brandIcon_ImageButton.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
									}
								});
							} else {
	                    		holder.partItem_partIcon_ImageButton.setVisibility(View.INVISIBLE);
							}
						}
					}
			} else {
        		holder.partItem_partIcon_ImageButton.setVisibility(View.INVISIBLE);
			}

			// fileName joins the brand and its id, so brand "B" with id 7 gives "B_7". It stays
			// empty when the line has no brand.
			boolean isBrandTextShow = true;
			String fileName = "";
			String brand = "";
			if (selectedPLObject.getLine() != null && selectedPLObject.getLine().getOrderItem() != null && selectedPLObject.getLine().getOrderItem().getBrand() != null) {
				brand = selectedPLObject.getLine().getOrderItem().getBrand();
				fileName = brand + "_" +selectedPLObject.getLine().getOrderItem().getBrandId().toString();
			}


			if (product != null) {
				DigAssets digAssets = (DigAssets)product.getDigAssets();
				if (digAssets != null) {
					List<DigAssetType> list = digAssets.getDigAsset();
					if ((list != null) && (list.size() > 0)) {
						for (DigAssetType assetItem:list) {
							// The first BRAND asset goes to displayBrandImage together with the
							// brand text view, and the fallback below is skipped.
							if (assetItem.getType().getValue().equalsIgnoreCase("BRAND") ) {
								int imageSize = MPFPGlobals.getImageSize(holder.partItem_brandIcon_ImageButton);
								brandImageLoader.displayBrandImage(holder.partItem_brandIcon_ImageButton, holder.brandTv, assetItem.getUrl(),fileName,brand, imageSize, imageSize);
								isBrandTextShow = false;
								break;
							}
						}
						holder.partItem_brandIcon_ImageButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
							}
						});

					} else {
                    	holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
					}
				}
			} else {
            	holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
			}

			// No brand image was found, so the brand name is shown as text when there is one.
			// Otherwise the icon is set invisible.
			if (isBrandTextShow) {
				holder.partItem_brandIcon_ImageButton.setVisibility(View.GONE);
				if (brand != null && brand.length() > 0) {
					holder.brandTv.setText(brand);
					holder.brandTv.setVisibility(View.VISIBLE);
				} else {
                	holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
				}
			}

			holder.partItem_partNumber_TextView.setText( selectedPLObject.getPartNumberLineCode());
			BigDecimal clp = getItem(position).getCoreListPrice();
			BigDecimal ccp = getItem(position).getCoreCostPrice();
			// If both core prices are null, the values are hidden. If either is positive, both are
			// shown, with a missing or zero value printed as 0. For example, clp 12.5 with ccp
			// null shows 12.50 and 0.00 under the amount format. In every other case, zero or
			// negative, the values and their labels are hidden.
			if(clp == null && ccp == null){
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");

				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);

			}else if((clp != null && clp.compareTo(BigDecimal.ZERO) > 0) || (ccp != null && ccp.compareTo(BigDecimal.ZERO) > 0)){
				if (clp==null || clp.compareTo(BigDecimal.ZERO)==0) clp=BigDecimal.ZERO;
				if (ccp==null || ccp.compareTo(BigDecimal.ZERO)==0) ccp=BigDecimal.ZERO;
				holder.partItem_coreListPrice_TextView.setText("$"+ MPFPGlobals.getPaddedListPrice(df.format(clp), df.format(ccp)));
				holder.partItem_coreCostPrice_TextView.setText("$"+ MPFPGlobals.getPaddedCostPrice(df.format(clp), df.format(ccp)));
				holder.listCoreLabel.setText(ListsPartListFragment.this.getString(R.string.core_label));
				holder.costCoreLabel.setText(ListsPartListFragment.this.getString(R.string.core_label));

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

			// Parts without pricing show call-for-price and call-for-availability text. Priced
			// parts read their location list at getLocationIndex(), so a priced part needs a
			// location list that reaches that index.
			if (!selectedPLObject.checkPricing()) {
				//Part does not have Pricing
				holder.partItem_listPrice_TextView.setVisibility(View.INVISIBLE);
				holder.listLabel.setVisibility(View.INVISIBLE);
				holder.costLabel.setVisibility(View.GONE);
				holder.partItem_costPrice_TextView.setText(resources.getString(R.string.call_for_price));
				holder.partItem_availablility_TextView.setText(resources.getString(R.string.call_for_availability));
			} else  {
				holder.partItem_listPrice_TextView.setVisibility(View.VISIBLE);
				holder.listLabel.setVisibility(View.VISIBLE);
				holder.costLabel.setVisibility(View.VISIBLE);
				holder.partItem_listPrice_TextView.setText("$" + MPFPGlobals.getPaddedListPrice(df.format(getItem(position).getListPrice()), df.format(getItem(position).getCostPrice())));
				holder.partItem_costPrice_TextView.setText("$" + MPFPGlobals.getPaddedCostPrice(df.format(getItem(position).getListPrice()), df.format(getItem(position).getCostPrice())));
				holder.partItem_availablility_TextView.setText(selectedAvailablilityList[selectedPLObject.getLocationIndex()]);

			}
			// The row's position as text. Every handler parses it to index
			// MPFPGlobals.dodListsPartList, which is the list this adapter is bound to.
			holder.partItem_POS_EditText.setText(position + "");
			// Rows are newly inflated, so only in-cart rows need restyling. Other rows keep the
			// layout's defaults.
			if(selectedPLObject.isAddedToCart())
			{
				holder.partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));
				holder.partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
			}

			// Every row shows its ordered quantity, whether or not the part is in the cart.
			holder.partItem_qtyShowInCart_TextView.setText("" + selectedPLObject.getOrderedQty());
			return convertView;
		}
	}

	/**
	 * A plain group of a row's view references, filled anew on each getView call.
	 */
	public static class ViewHolder {
		public TextView partItem_description_TextView;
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
		public LinearLayout partItem_mainLayout;
		public TextView extended_part_description;
		public TextView listLabel;
		public TextView costLabel;
		public TextView listCoreLabel;
		public TextView costCoreLabel;
		public TextView brandTv;
	}

	/**
	 * Rebinds all rows. Before ShowPartList sets an adapter, getAdapter returns null, and the
	 * resulting exception is caught and logged.
	 */
	public void refresh() {
		try {
			if (listView == null) return;
			ArrayAdapter<PLObject> mAdapter = (ArrayAdapter<PLObject>) listView.getAdapter();
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.d("MYPLACE4PARTSTAB", "Exception in Refresh PartList" +  e.getMessage());
		}
	}

	/**
	 * v must contain a POS EditText. Besides returning the part, this sets selectedPosition and
	 * selectedPLObject.
	 */
	private PLObject getSelectedPartItem(View v){

		partItem_POS_EditText = (EditText)v.findViewById(R.id.partItem_POS_EditText);
		selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
		selectedPLObject =  MPFPGlobals.dodListsPartList.get(selectedPosition);
		return selectedPLObject;

	}


	/**
	 * The bound adapter holds this same list object, so clearing it and then refreshing empties
	 * the visible list.
	 */
	public void clearList(boolean clearGlobals) {
		if (MPFPGlobals.dodListsPartList != null) MPFPGlobals.dodListsPartList.clear();
		if (selectedPLObject != null) selectedPLObject = null;
		refresh();
	}


	/**
	 * Cancels the REST query and then the background task. It needs displayParts to have run,
	 * because showPartList is null before that.
	 */
	public void dialogCancel() {
		RESTApi.cancelQuery();
		showPartList.cancel(true);
	}

	/**
	 * Raw AsyncTask. Failures are reported through MPFPGlobals.lastErrMsg rather than the return
	 * value, and onPostExecute treats any non-empty message as an error.
	 */
	class ShowPartList extends AsyncTask {
		private ProgressDialog dialog;
		private AlertDialog errDialog;

		@Override
		protected void onPreExecute() {
			// Cleared so that a message from an earlier run cannot make this run look like it
			// failed.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog(2);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The old results are cleared before the request, and the variable is then replaced by
			// the new list.
			if(MPFPGlobals.aLists_PartSearchList != null) MPFPGlobals.aLists_PartSearchList.clear() ;
			try {
				MPFPGlobals.aLists_PartSearchList = Utils.getPartList(PODQuoteRequest.makePODQuoteRequest(MPFPGlobals.selectedParts, mContext), true);
				// An empty result with no message from the request path gets the no_parts_found
				// message, so onPostExecute shows it as an error.
				if (MPFPGlobals.aLists_PartSearchList != null && MPFPGlobals.aLists_PartSearchList.size() == 0 ) {
					if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
						Resources res = getResources();
						String noRecords = getString(R.string.no_parts_found);
						MPFPGlobals.lastErrMsg = noRecords;
					}
				} else {
					// The list the adapter will show is what getAvailablePart returns from the
					// full search list.
					MPFPGlobals.dodListsPartList = MPFPGlobals.getAvailablePart(MPFPGlobals.aLists_PartSearchList);
					if(MPFPGlobals.aLists_PartSearchList.size() > Globals.MAX_PART_LIST_SIZE){
						limitedPartSearchList = MPFPGlobals.getSubList(MPFPGlobals.aLists_PartSearchList, Globals.MAX_PART_LIST_SIZE);
						Log.d("MYPLACE4PARTSTAB", "limited part list size : "	+ limitedPartSearchList.size());
					}else{
						limitedPartSearchList = MPFPGlobals.aLists_PartSearchList;
						Log.d("MYPLACE4PARTSTAB", "part list sizeeee :  "	+ limitedPartSearchList.size());
					}
				}
			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB", "Exception in PartList" +  e.getMessage() + "," + e.toString() + "," + e.getLocalizedMessage());
				// A message already set during the request is kept. Otherwise the exception's text
				// becomes the error.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A message of "Force Upgrade", compared case-insensitively, starts the upgrade flow.
			// Any other message is shown in a non-cancelable dialog whose OK button returns to the
			// previous screen through ListsTab.showPrevious.
			if (MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0) {
				MPFPGlobals.groupToPart = false;
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title),
							getActivity().getString(R.string.version_confirmation), getActivity().getString(R.string.ok_btn),
							getString(R.string.could_not_open_market));
				} else {
					errDialog = new AlertDialog.Builder(getActivity()).create();
					Resources res = getResources();
					String errMsg = MPFPGlobals.lastErrMsg;
					// Cleared before the dialog is shown, so the next run starts without the old
					// error.
					MPFPGlobals.lastErrMsg = "";
					String okMsg = res.getString(R.string.ok_btn);
					errDialog.setTitle(R.string.alert_dialog_title);
					errDialog.setCancelable(false);
					errDialog.setMessage(errMsg);
					errDialog.setButton(okMsg, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									errDialog.dismiss();
									ListsTab.showPrevious();
								}
							});
					errDialog.setIcon(R.drawable.failure);
					listener.dismissProgressDialog();
					errDialog.show();
				}
			} else {
				// On success the adapter is bound to the new dodListsPartList. The list is made
				// visible only when it has rows.
				listView.setAdapter(new MyAdapter(mContext, R.layout.partlist_row, MPFPGlobals.dodListsPartList));
				if (listView.getCount()>0) {
					listView.setVisibility(View.VISIBLE);
				}
				Log.d("MYPLACE4PARTSTAB", "Part list size " +	MPFPGlobals.aLists_PartSearchList.size());
				listener.dismissProgressDialog();
			}
			super.onPostExecute(result);
		}
	}
}
