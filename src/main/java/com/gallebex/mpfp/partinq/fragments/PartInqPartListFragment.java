/*
 * Shows the results of a part inquiry as a list of part rows with description, thumbnail, brand,
 * prices, cart quantity and stock location, and lets the user add parts to the cart, change their
 * quantity or remove them. displayParts resets the shared lists, builds a fresh MyAdapter over the
 * fragment's list and starts ShowPartList, which fetches parts in the background into MPFPGlobals
 * and then either shows an error dialog or attaches the adapter. Each bound row stores its
 * position in a hidden text field, and click handlers read it back to index
 * MPFPGlobals.partInqPartList, so that list and the adapter's list must hold the same parts in the
 * same order. Cart changes go through MPFPGlobals.orderList and then refresh the total on the
 * hosting tab bar. onAttach must run before onCreateView and displayParts, because they use the
 * context and listener it stores.
 */
package com.gallebex.mpfp.partinq.fragments;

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
import com.gallebex.mpfp.choicetabs.FirstChoiceTabBar;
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
import com.gallebex.mpfp.restpartlist.DigAssetMap;
import com.gallebex.mpfp.restpartlist.DigAssetType;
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

/**
 * The hosting activity must be a PartInquiryTab, because onAttach casts it to that type to reach
 * the progress dialog and the tab bar.
 */
public class PartInqPartListFragment extends Fragment {

	/**
	 * Binds each PLObject to a row inflated from layoutId, and wires every clickable part of the
	 * row back to the fragment's handlers and shared selection fields.
	 */
	public class MyAdapter extends ArrayAdapter<PLObject> {

		private Context mContxt;
		private LayoutInflater inflater;
		private int layoutId;
		private ImageLoader partImageLoader;
		private ImageLoader brandImageLoader;

		public MyAdapter(Context context, int layoutId,
				List<PLObject> objects) {
			// Resource id 0 is passed because getView inflates rows itself and never uses
			// ArrayAdapter's default view creation.
			super(context, 0, objects);
			mContxt = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
			// Part thumbnails and brand logos each get their own loader.
			partImageLoader = new ImageLoader(mContext);
			brandImageLoader = new ImageLoader(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so listeners,
			// colours and visibility always start from the layout defaults and nothing carries
			// over from another part; the ViewHolder is only a local grouping of lookups.
			View view = inflater.inflate(layoutId, parent, false);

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
			holder.extended_part_description = (TextView) view.findViewById(R.id.tv_extended_part_desc);
			holder.listLabel = (TextView) view.findViewById(R.id.partItem_lableListPrice_TextView);
			holder.costLabel = (TextView) view.findViewById(R.id.partItem_lableCostPrice_TextView);
			holder.listCoreLabel = (TextView) view.findViewById(R.id.tv_label_list_coreprice);
			holder.costCoreLabel = (TextView) view.findViewById(R.id.tv_label_cost_coreprice);
			holder.brandTv=(TextView)view.findViewById(R.id.tv_partItem_brand);
			
			// Tapping the row body opens the quick action bar with cart and detail actions for
			// this part.
			holder.partItem_mainLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mainPartItemLayoutOnClicked(v);
						}
					});
			holder.partItem_cart_Layout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cartButtonOnClicked(v);
						}
					});
			holder.partItem_availablility_TextView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The grandparent of the availability view is taken as the row
							// container that holds the hidden position field, so the layout must
							// keep that two-level nesting.
							selectedParentView = (View) v.getParent()
									.getParent();
							partItem_POS_EditText = (EditText) selectedParentView
									.findViewById(R.id.partItem_POS_EditText);
							// The text parsed here is the position written into the row at bind
							// time; a non-numeric value would throw NumberFormatException.
							selectedPosition = Integer
									.parseInt(partItem_POS_EditText.getText()
											.toString());
							selectedPLObject = MPFPGlobals.partInqPartList
									.get(selectedPosition);
							selectedAvailablilityList = selectedPLObject
									.getLocations();
							// A part with no locations has nothing to choose from, so the tap does
							// nothing.
							if (null == selectedAvailablilityList
									|| selectedAvailablilityList.length == 0) {

								return;
							}
							partItem_availablility_TextView = (TextView) v
									.findViewById(R.id.availability_btn);
							selectedAvailablility = partItem_availablility_TextView
									.getText().toString();
							selectedPLObject = list.get(selectedPosition);
							int selectedPos=0;
							// Finds the index of the first location entry that contains the text
							// now shown and opens ShowPartAvailability starting at it; for
							// example, entries "A 5" and "B 2" with "B 2" shown give selectedPos
							// 1. If no entry matches, no popup opens.
							for (String availablility : selectedAvailablilityList) {
								if (availablility
										.contains(selectedAvailablility)) {
									new ShowPartAvailability(getActivity(),
											selectedAvailablilityList,
											partItem_availablility_TextView,selectedPos,
											selectedPLObject);
									break;
								}
								selectedPos++;
							}
						}
					});

			// selectedPLObject is a fragment field overwritten each time a row is bound, so the
			// click handlers below resolve their part again from the clicked view instead of
			// trusting this value.
			selectedPLObject = getItem(position);
			// US symbols keep the decimal separator a dot whatever the device locale.
			DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat, new DecimalFormatSymbols(Locale.US));
			String description_text = Utils.decodeData(selectedPLObject
					.getDescription());

			// Only parts with a non-empty c2c URL get a coloured, tappable description that opens
			// ShowPartItemDetails with the URL under the "URL" extra.
			if (selectedPLObject.getC2cURL() != null
					&& selectedPLObject.getC2cURL().length() > 0) {
				holder.partItem_description_TextView.setTextColor(Color
						.parseColor("#1C9BE8"));
				holder.partItem_description_TextView.setText(description_text);

				holder.partItem_description_TextView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectedParentView = (View) v.getParent()
										.getParent();
								// The part is found again from the row's stored position because
								// selectedPLObject holds whichever row was bound last.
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
				holder.partItem_description_TextView.setText(description_text);
			}
			// A non-empty extended description is shown in the row and, when tapped, in a
			// non-cancelable dialog whose only button closes it.
			if (selectedPLObject.getExtendedDescription() != null
					&& selectedPLObject.getExtendedDescription().length() > 0) {
				holder.extended_part_description.setVisibility(View.VISIBLE);
				holder.extended_part_description.setText(selectedPLObject.getExtendedDescription());
				holder.extended_part_description.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedParentView = (View) v.getParent().getParent();
						AlertDialog dialog= new AlertDialog.Builder(getActivity()).create();
						String okMsg = getResources().getString(R.string.ok_btn);
						selectedPLObject = getSelectedPartItem(selectedParentView);
						String msg=selectedPLObject.getExtendedDescription();
						dialog.setTitle(getString(R.string.extended_part_desc));
						dialog.setCancelable(false);
						dialog.setMessage(msg);
						dialog.setButton(okMsg,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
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


			Product product = selectedPLObject.getProduct();
			// Thumbnails appear only when the global showThumbNails flag is set; the first asset
			// of type THUMB, compared case-insensitively, is loaded at the size
			// MPFPGlobals.getImageSize reports for the button. With no assets the icon is hidden
			// but keeps its space; with no product it keeps its layout default.
			if (MPFPGlobals.showThumbNails) {
				if (product != null) {
					List<DigAssetType> list = DigAssetMap
							.getDigAssets(selectedPLObject.getProduct()
									.getPartNumber());
					if (list != null && list.size() > 0) {

						for (DigAssetType assetItem : list) {
							if (assetItem.getType().getValue()
									.equalsIgnoreCase("THUMB")) {
								int imageSize = MPFPGlobals
										.getImageSize(holder.partItem_partIcon_ImageButton);
								partImageLoader
										.displayImage(
												holder.partItem_partIcon_ImageButton,
												assetItem.getUrl(), imageSize,imageSize);
								break;
							}
						}

						holder.partItem_brandIcon_ImageButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								});
					} else {
						holder.partItem_partIcon_ImageButton
								.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				holder.partItem_partIcon_ImageButton
						.setVisibility(View.INVISIBLE);
			}

			// Binding brands
			String fileName = "";
			// Brand and file name come from the line's order item; the file name joins brand and
			// brand id with an underscore, so brand "ABC" with id 12 gives "ABC_12", handed to the
			// brand image loader with the asset URL.
			String brand = "";
			if (selectedPLObject.getLine() != null
					&& selectedPLObject.getLine().getOrderItem() != null
					&& selectedPLObject.getLine().getOrderItem().getBrand() != null) {
				brand = selectedPLObject.getLine().getOrderItem().getBrand();
				fileName = brand + "_"
						+ selectedPLObject.getLine().getOrderItem().getBrandId().toString();
			}
			// Stays true unless a BRAND asset is found below, in which case the brand is shown as
			// an image instead of text.
			boolean isBrandTextShow = true;
			if (product != null) {
				List<DigAssetType> list = DigAssetMap
						.getDigAssets(selectedPLObject.getProduct()
								.getPartNumber());
				if (list != null && list.size() > 0) {

					for (DigAssetType assetItem : list) {
						if (assetItem.getType().getValue()
								.equalsIgnoreCase("BRAND")) {
							// Getting Image display width
							int imageSize = MPFPGlobals
									.getImageSize(holder.partItem_brandIcon_ImageButton);
									brandImageLoader
											.displayBrandImage(
													holder.partItem_brandIcon_ImageButton,
													holder.brandTv,	
													assetItem.getUrl(), fileName, brand,imageSize,imageSize);
									isBrandTextShow = false;
									break;
							
						}
					}

					holder.partItem_brandIcon_ImageButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
								}
							});
				} else {
					holder.partItem_brandIcon_ImageButton
							.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.partItem_brandIcon_ImageButton
						.setVisibility(View.INVISIBLE);
			}
			// Without a brand image the button is removed and the brand name is shown as text;
			// when there is no brand name the button ends up INVISIBLE, leaving its slot blank but
			// still sized.
			if(isBrandTextShow){
				// Display brand name as text
				holder.partItem_brandIcon_ImageButton.setVisibility(View.GONE);

				if (brand != null && brand.length() > 0) {

					holder.brandTv.setText(brand);
					holder.brandTv.setVisibility(View.VISIBLE);

				} else {
					holder.partItem_brandIcon_ImageButton
							.setVisibility(View.INVISIBLE);
				}
			}
			// End of brand part
			holder.partItem_partNumber_TextView.setText(selectedPLObject
					.getPartNumberLineCode());

			// Core prices: both null hides both fields; if either is positive, both are shown with
			// a null or zero value replaced by zero, so a list core of 12.5 and a null cost core
			// show 12.5 and 0 through the padding helpers; otherwise the fields and their labels
			// are hidden.
			BigDecimal clp = getItem(position).getCoreListPrice();
			BigDecimal ccp = getItem(position).getCoreCostPrice();
			if ((clp == null && ccp == null)) {
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView
						.setVisibility(View.GONE);
			} else if ((clp != null && clp.compareTo(BigDecimal.ZERO) > 0)
							|| (ccp != null && ccp.compareTo(BigDecimal.ZERO) > 0)) {
				if (clp == null || clp.compareTo(BigDecimal.ZERO) == 0) {
					clp = BigDecimal.ZERO;
				}

				if (ccp == null || ccp.compareTo(BigDecimal.ZERO) == 0) {
					ccp = BigDecimal.ZERO;
				}

				// Each padding helper is given both the formatted list and cost amounts, not only
				// the one it returns.
				holder.partItem_coreListPrice_TextView.setText("$"
						+ MPFPGlobals.getPaddedListPrice(df.format(clp),
								df.format(ccp)));
				holder.partItem_coreCostPrice_TextView.setText("$"
						+ MPFPGlobals.getPaddedCostPrice(df.format(clp),
								df.format(ccp)));
				
				holder.listCoreLabel.setText(getString(R.string.core_label));
				holder.costCoreLabel.setText(getString(R.string.core_label));
				holder.partItem_coreCostPrice_TextView.setVisibility(View.VISIBLE);
				holder.partItem_coreListPrice_TextView
						.setVisibility(View.VISIBLE);
			} else {
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView
						.setVisibility(View.GONE);
				holder.costCoreLabel.setVisibility(View.GONE);
				holder.listCoreLabel.setVisibility(View.GONE);
			}

			// An unavailable part hides its list price and labels and shows the call-for-price
			// text in the cost field instead of an amount.
			if (!selectedPLObject.checkAvailability()) {
				holder.partItem_listPrice_TextView.setVisibility(View.INVISIBLE);
				holder.listLabel.setVisibility(View.INVISIBLE);
				holder.costLabel.setVisibility(View.GONE);
				holder.partItem_costPrice_TextView.setText(resources.getString(R.string.call_for_price));
			} else {
				holder.partItem_listPrice_TextView.setVisibility(View.VISIBLE);
				holder.listLabel.setVisibility(View.VISIBLE);
				holder.costLabel.setVisibility(View.VISIBLE);
				holder.partItem_listPrice_TextView.setText("$"
						+ MPFPGlobals
								.getPaddedListPrice(df.format(getItem(position)
										.getListPrice()), df.format(getItem(
										position).getCostPrice())));
				holder.partItem_costPrice_TextView.setText("$"
						+ MPFPGlobals
								.getPaddedCostPrice(df.format(getItem(position)
										.getListPrice()), df.format(getItem(
										position).getCostPrice())));
			}

			// Writes the row's position into its hidden field; every click handler reads it back
			// to find the part in MPFPGlobals.partInqPartList.
			holder.partItem_POS_EditText.setText(String.valueOf(position));

			selectedAvailablilityList = selectedPLObject.getLocations();
			// Parts already in the cart get a green quantity and the selected cart icon; other
			// rows keep the layout defaults because each row is freshly inflated.
			if (selectedPLObject.isAddedToCart()) {
				holder.partItem_qtyShowInCart_TextView.setTextColor(Color
						.parseColor("#026702"));
				holder.partItem_iconInCart_ImageView
						.setImageResource(R.drawable.shopping_cart_selected);
			}
			holder.partItem_qtyShowInCart_TextView.setText(""
					+ selectedPLObject.getOrderedQty());
			// The stored location index chooses which location string is shown, and only when
			// checkAvailability holds; otherwise a fixed call-for-availability text appears.
			int locIndex = selectedPLObject.getLocationIndex();
			if (selectedPLObject.checkAvailability()) {
				holder.partItem_availablility_TextView
						.setText(selectedAvailablilityList[locIndex]);
			} else {
				holder.partItem_availablility_TextView
						.setText(resources.getString(R.string.call_for_availability));
			}

			return view;
		}
	};

	/**
	 * Fetches the part list off the UI thread and reports the outcome through
	 * MPFPGlobals.lastErrMsg, which onPostExecute reads to choose between the error and success
	 * paths.
	 */
	class ShowPartList extends AsyncTask {
		private ProgressDialog dialog = null;

		private AlertDialog errDialog = null;

		@Override
		protected void onPreExecute() {
			// The message is cleared first because onPostExecute treats any non-empty message as a
			// failure.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog();
		}

		@Override
		protected Object doInBackground(Object... arg0) {

			try {
				// get Part list

				// Clear previous part search
				if (MPFPGlobals.aPartInquiry_PartSearchList != null) {
					// Empties the previous results before the field is replaced by the new search.
					MPFPGlobals.aPartInquiry_PartSearchList.clear();
				}
				// Get search results
				MPFPGlobals.aPartInquiry_PartSearchList = Utils
						.getPartList(
								PODQuoteRequest
										.makePODQuoteRequest(
												MPFPGlobals.selectedPartInquiryList,
												mContext), true);
				// An empty result with no message already set gets the no-parts text, so the error
				// dialog explains why nothing is listed.
				if (MPFPGlobals.aPartInquiry_PartSearchList != null
						&& MPFPGlobals.aPartInquiry_PartSearchList.size() == 0) {
					if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
						Resources resource = getResources();
						String noRecords = getString(R.string.no_parts_found);
						MPFPGlobals.lastErrMsg = noRecords;
					}
				} else {
					// Keeps only available parts in partInqPartList, the list click handlers
					// index, then copies them in the same order into the adapter's list so
					// positions in both agree.
					MPFPGlobals.partInqPartList = MPFPGlobals
							.getAvailablePart(MPFPGlobals.aPartInquiry_PartSearchList);

					// Caps the stored search list at Globals.MAX_PART_LIST_SIZE entries; shorter
					// results are used whole.
					if (MPFPGlobals.aPartInquiry_PartSearchList.size() > Globals.MAX_PART_LIST_SIZE) {
						limitedPartSearchList = MPFPGlobals.getSubList(
								MPFPGlobals.aPartInquiry_PartSearchList,
								Globals.MAX_PART_LIST_SIZE);

						Log.d("MYPLACE4PARTSTAB", "limited part list size : "
								+ limitedPartSearchList.size());
					} else {
						limitedPartSearchList = MPFPGlobals.aPartInquiry_PartSearchList;
						Log.d("MYPLACE4PARTSTAB", "part list sizeeee :  "
								+ limitedPartSearchList.size());
					}
					for (PLObject obj : MPFPGlobals.partInqPartList) {
						list.add(obj);
					}
				}

			} catch (Exception e) {
				// Any failure is logged and, unless a message was already set during the request,
				// recorded as the exception text so the error path runs.
				Log.d("MYPLACE4PARTSTAB",
						"Exception in PartList" + e.getMessage() + ","
								+ e.toString() + ","
								+ e.getLocalizedMessage());
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}

			return null;
		}

		/**
		 * Runs on the UI thread: a message equal to "Force Upgrade", ignoring case, starts the
		 * upgrade prompt; any other message is shown in a dialog whose OK returns to the previous
		 * screen; no message attaches the adapter and shows the parts.
		 */
		protected void onPostExecute(Object result) {
			if (MPFPGlobals.lastErrMsg != null
					&& MPFPGlobals.lastErrMsg.length() > 0) {
				// Any failure resets the global groupToPart flag.
				MPFPGlobals.groupToPart=false;
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext,
							getActivity().getString(R.string.alert_dialog_title),
							getActivity()
									.getString(R.string.version_confirmation),
							getActivity().getString(R.string.ok_btn),
							getString(R.string.could_not_open_market));
				} else {
					errDialog = new AlertDialog.Builder(getActivity()).create();

					Resources res = getResources();
					String errMsg = MPFPGlobals.lastErrMsg;

					// Cleared before the dialog is shown so the next search does not start with a
					// stale error.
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
									PartInquiryTab.showPrevious();
								}
							});
					errDialog.setIcon(R.drawable.failure);
					listener.dismissProgressDialog();

					errDialog.show();
				}
			} else {
				// The adapter is attached only here, so the list stays empty until a search
				// succeeds.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Log.d("MYPLACE4PARTSTAB",
						"Part list size " + limitedPartSearchList.size());
				listener.dismissProgressDialog();
			}

			super.onPostExecute(result);
		}
	}

	private ListView listView;
	private LinearLayout filterLayout;
	private View parentView;
	/**
	 * Backing list of the current adapter; displayParts replaces both together, and its order must
	 * match MPFPGlobals.partInqPartList.
	 */
	public ArrayList<PLObject> list = new ArrayList<PLObject>();

	private Context mContext;

	/**
	 * Selection fields are shared by row binding and every click handler and are overwritten on
	 * each bind or tap, so they only describe the row being handled at that moment.
	 */
	private View selectedParentView;
	private PLObject selectedPLObject;
	private int selectedPosition;
	private String selectedAvailablility;
	private String[] selectedAvailablilityList;

	/**
	 * Views of the row last tapped in cartButtonOnClicked; addToCartListener and the popup actions
	 * update these, so they must be set before either runs.
	 */
	private TextView partItem_qtyShowInCart_TextView;
	private EditText partItem_POS_EditText;
	private ImageView partItem_iconInCart_ImageView;
	private TextView partItem_availablility_TextView;
	private MyQuickAction qa = null;
	private QuickActionBar mQuickAction = null;
	private MyAdapter adapter;
	private AsyncTask showPartList;
	private PartInquiryTab listener;
	/**
	 * Holds the search results capped at Globals.MAX_PART_LIST_SIZE entries.
	 */
	private List<PartListItem> limitedPartSearchList = new ArrayList<PartListItem>();
	Resources resources;

	private String partDetailsUrl;

	/**
	 * Keeps the application context rather than the activity; the cast throws ClassCastException
	 * if the host is not a PartInquiryTab.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		listener = (PartInquiryTab) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.part_list, container, false);

		listView = (ListView) parentView.findViewById(R.id.parts_listview);
		// The search bar is hidden
		filterLayout = (LinearLayout) parentView
				.findViewById(R.id.pl_search_bar);
		filterLayout.setVisibility(View.GONE);
		// Resources come from the application context and supply the call-for-price,
		// call-for-availability and OK strings.
		resources = mContext.getResources();
		return parentView;
	}

	/**
	 * Clears the global and local lists and refreshes the old adapter, then builds a new list and
	 * adapter and starts the fetch; the adapter is attached only when the task succeeds.
	 */
	public void displayParts() {
		clearList(true);
		list = new ArrayList<PLObject>();
		adapter = new MyAdapter(mContext, R.layout.partlist_row, list);
		showPartList = new ShowPartList().execute();
	}

	/**
	 * Builds a quick action bar anchored to the tapped row with add-to-cart and show-cart items,
	 * plus a details item when the part has a c2c URL, added after the other two.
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
		QuickActionBarActionItem partbrandAction = null;

		if (partDetailsUrl != null && partDetailsUrl.length() > 0) {
			itemDescriptionAction = new QuickActionBarActionItem();
			itemDescriptionAction.setTitle(selectedPLObject.getDescription()
					.toString().trim());
			ImageButton partIcon = (ImageButton) v
					.findViewById(R.id.partItem_partIcon_ImageButton);
			// The details item reuses the row's thumbnail drawable as its icon.
			itemDescriptionAction.setIcon(partIcon.getDrawable());
			itemDescriptionAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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

		QuickActionBarActionItem addToCartAction = new QuickActionBarActionItem();
		addToCartAction.setTitle(addToCart);
		addToCartAction.setIcon(getResources().getDrawable(
				R.drawable.add_to_cart));
		addToCartAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding from the bar goes through the row's cart layout and cartButtonOnClicked,
				// so it behaves exactly like tapping the cart area.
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
		showCartbrandAction.setOnClickListener(new View.OnClickListener() {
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

		if (partbrandAction != null) {
			mQuickAction.addActionItem(partbrandAction);
		}
		mQuickAction.setAnimStyle(4);
		mQuickAction.show();
	}

	/**
	 * Resolves the part from the row's stored position and caches the row's quantity, cart icon
	 * and availability views in fields; a part not in the cart is added at once, while a part
	 * already in it opens a number picker to edit or remove it.
	 */
	private void cartButtonOnClicked(View v) {

		selectedParentView = (View) v.getParent().getParent();

		partItem_qtyShowInCart_TextView = (TextView) v
				.findViewById(R.id.partItem_qtyShowInCart_TextView);
		partItem_POS_EditText = (EditText) selectedParentView
				.findViewById(R.id.partItem_POS_EditText);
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

		// The default quantity is the line's order quantity, or one when it has none; an order
		// quantity of 4 adds 4.
		if (selectedPLObject.isAddedToCart() == false) {
			// Use the line's order quantity, defaulting to one
			BigInteger qty = BigInteger.ONE;
			OrderQuantityType orderQuantity = selectedPLObject.getLine()
					.getOrderQuantity();
			if (orderQuantity != null)
				qty = orderQuantity.getValue();

			addToCartListener(qty);

		} else {
			qa = new MyQuickAction(v);
			// Captured so the popup actions act on this part even if row binding changes
			// selectedPLObject while the popup is open.
			final PLObject pickerPart = selectedPLObject;
			MyActionItem numberPicker = new MyActionItem();
			numberPicker.setNumber(partItem_qtyShowInCart_TextView.getText()
					.toString());
			numberPicker.setIcon(null);

			Resources res = getResources();
			String addToCart = res.getString(R.string.add_to_cart);
			String edit = res.getString(R.string.edit);

			if (selectedPLObject.isAddedToCart() == false) {
				numberPicker.setAddtocartTitle(addToCart);
			} else {
				numberPicker.setAddtocartTitle(edit);
			}

			numberPicker
					.setRemoveItemInCartListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							selectedPLObject = pickerPart;
							selectedAvailablilityList = pickerPart.getLocations();
							// Cancels the order by the part's unique key with the same type code 3
							// used when the Order was placed, then refreshes the tab bar total.
							MPFPGlobals.orderList.cancelOrder(
									selectedPLObject.getPartUniqueKey(),
									3);

							// Update to total quantity selected
							FirstChoiceTabBar tabBar = (FirstChoiceTabBar) listener.getParent();
							tabBar.refreshTotal();

							// Resets the quantity to the line's default and redraws the cached row
							// views as not in the cart, with the availability text switched to the
							// location getSuitableLocation picks for that quantity.
							BigInteger qty = BigInteger.ONE;
							OrderQuantityType orderQuantity = selectedPLObject
									.getLine().getOrderQuantity();
							if (orderQuantity != null)
								qty = orderQuantity.getValue();

							selectedPLObject.setOrderedQty(qty);
							partItem_qtyShowInCart_TextView
									.setText("" + qty);
							partItem_qtyShowInCart_TextView.setTextColor(Color
									.parseColor("#383838"));
							partItem_iconInCart_ImageView
									.setImageResource(R.drawable.shopping_cart_default);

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

			numberPicker.setAddToCartListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The picker is looked up as a sibling of the tapped button, and its number
					// becomes the new quantity passed to addToCartListener, which places the order
					// again with that value.
					NumberPicker numberPicker = (NumberPicker) ((View) v
							.getParent())
							.findViewById(R.id.pref_num_picker);
					final BigInteger QtyShow = BigInteger
							.valueOf(numberPicker.getNumber());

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
	 * Expects selectedPLObject and the cached row views to be set. An available part gets the
	 * location suited to the quantity, is marked in the cart, updates its row, is placed as an
	 * Order in MPFPGlobals.orderList and refreshes the total; an unavailable part shows a dialog
	 * instead.
	 */
	private void addToCartListener(BigInteger qty) {
		if (selectedPLObject.checkAvailability()) {

			final int selectedPos = selectedPLObject.getSuitableLocation(qty);
			selectedPLObject.setAddedToCart(true);
			selectedPLObject.setOrderedQty(qty);
			selectedPLObject.setLocationIndex(selectedPos);
			partItem_qtyShowInCart_TextView.setText(qty.toString());

			partItem_qtyShowInCart_TextView.setTextColor(Color
					.parseColor("#026702"));
			partItem_iconInCart_ImageView
					.setImageResource(R.drawable.shopping_cart_selected);

			Order orderItem = new Order(3,
					selectedPLObject.getPartUniqueKey(), selectedPLObject);

			MPFPGlobals.orderList.placeOrder(orderItem);

			// Update to total quantity selected
			FirstChoiceTabBar tabBar = (FirstChoiceTabBar) listener.getParent();
			tabBar.refreshTotal();

			// Rebinding reads the cart flag, quantity and location index back from the PLObject,
			// so the row keeps the new state when it is redrawn.
			refresh();
		} else {
			showNoAvailability();
		}
	}

	private void showNoAvailability() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.seller_loc_not_available));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);

		String okMsg = resources.getString(R.string.ok_btn);
		builder.setPositiveButton(okMsg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Skips the update before onCreateView has set the list view; an exception, such as a null
	 * adapter before displayParts, is only logged.
	 */
	public void refresh() {
		try {
			if (listView != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.d("MYPLACE4PARTSTAB",
					"Exception in Refresh PartList" + e.getMessage());
		}
	}

	/**
	 * Expects a row view containing the hidden position field, parses it and stores both the index
	 * and the matching part from MPFPGlobals.partInqPartList in the selection fields.
	 */
	private PLObject getSelectedPartItem(View v) {
		partItem_POS_EditText = (EditText) v
				.findViewById(R.id.partItem_POS_EditText);
		selectedPosition = Integer
				.parseInt(partItem_POS_EditText.getText().toString());
		selectedPLObject = MPFPGlobals.partInqPartList.get(selectedPosition);
		return selectedPLObject;
	}

	/**
	 * Groups the row's views while getView binds them; it is not kept on the row, so each bind
	 * looks them up again.
	 */
	public static class ViewHolder {

		/*
		 * Part list layout
		 */
		public LinearLayout partItem_mainLayout;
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
		public TextView extended_part_description;
		public TextView listLabel;
		public TextView costLabel;
		public TextView listCoreLabel;
		public TextView costCoreLabel;
		public TextView brandTv;

	}

	/**
	 * Empties the global search list, the available-parts list and the adapter's list, drops the
	 * selection, then redraws so the list view shows no rows.
	 */
	public void clearList(boolean clearGlobals) {
		// Clear global parts list
		if (MPFPGlobals.aPartInquiry_PartSearchList != null) {
			MPFPGlobals.aPartInquiry_PartSearchList.clear();
		}

		if (MPFPGlobals.partInqPartList != null) {
			MPFPGlobals.partInqPartList.clear();
		}

		if (list != null) {
			list.clear();
		}

		if (selectedPLObject != null) {
			selectedPLObject = null;
		}
		refresh();
	}

	/**
	 * Cancels the REST request and the fetch task; once cancelled before finishing, the task's
	 * onPostExecute does not run, so neither the error dialog nor the results appear.
	 */
	public void dialogCancel() {
		RESTApi.cancelQuery();
		showPartList.cancel(true);
	}
}
