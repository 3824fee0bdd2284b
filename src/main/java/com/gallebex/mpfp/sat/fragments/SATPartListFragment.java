/*
 * Shows a paged list of parts fetched from a REST service, lets the user add, edit or remove parts
 * in a shared cart order list, and reopens the filter and sort screen with the last chosen
 * filters. displayParts resets the paging state and starts a ShowPartList task. That task fetches
 * one page in the background into currentPartList. On the UI thread it appends the page to list,
 * advances pageNum and calls refresh, which manages the loading footer and may chain the next
 * page, while the scroll listener requests further pages as the user nears the end. Row taps store
 * the tapped part in selectedPLObject and that row's widgets in fields, which addPart later writes
 * to, so both must come from the same row. Totals, filters, search results and the order list are
 * shared through static globals.
 */
package com.gallebex.mpfp.sat.fragments;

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
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.SATPartSearchNavigation;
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
import java.util.Stack;

/**
 * getParts overrides the PartList entry point and forwards to displayParts, so every new or
 * re-filtered search goes through the same reset-and-fetch path.
 */
public class SATPartListFragment extends PartList {
    /**
     * footerView is the loading footer, inflated anew on each displayParts call.
     * selectedParentView is the row container found from a tapped child view, two parents up.
     */
    private View footerView, parentView, selectedParentView;
    private ListView listView;
    private Button filterButton;
    private ImageButton newLookupButton, exitButton;

    /**
     * Static, so one adapter is shared by every instance of this fragment; displayParts replaces
     * it on each new search.
     */
    private static ArrayAdapter<PLObject> adapter;
    /**
     * These fields point at the views of the most recently tapped row. addPart and the picker's
     * remove listener write the new quantity, color, icon and location into them, so they must be
     * taken from the row whose part is in selectedPLObject.
     */
    private TextView partItem_qtyShowInCart_TextView, partItem_availablility_TextView;
    private String selectedAvailablility, partDetailsUrl;
    private String[] selectedAvailablilityList;
    private EditText partItem_POS_EditText;
    private ImageView partItem_iconInCart_ImageView;
    /**
     * Holds a row's child views. getView fills a new holder for each row it inflates and keeps it
     * only for the duration of that call.
     */
    public static class ViewHolder {
        public LinearLayout partItem_mainLayout;
        public TextView partItem_description_TextView, partItem_partNumber_TextView, partItem_coreListPrice_TextView, partItem_coreCostPrice_TextView, partItem_listPrice_TextView, partItem_costPrice_TextView,
                        partItem_qtyShowInCart_TextView, partItem_availablility_TextView, extended_part_description,
                        listLabel, costLabel, listCoreLabel, costCoreLabel, brandTv;
        public RelativeLayout partItem_cart_Layout;
        public EditText partItem_POS_EditText;
        public ImageView partItem_iconInCart_ImageView;
        public ImageButton partItem_partIcon_ImageButton;
        public ImageButton partItem_brandIcon_ImageButton;
    }
    private Context mContext;
    /**
     * Set in onAttach by casting the host activity, so a host that is not a SuppliesTab fails
     * there with ClassCastException.
     */
    private SuppliesTab listener;
    Resources resources;
    private MyQuickAction qa = null;
    /**
     * Parsed from the hidden position EditText that getView fills for each row, then used as an
     * index into list.
     */
    private int selectedPosition;
    private QuickActionBar mQuickAction = null;
    private PLObject selectedPLObject;
    /**
     * Stays true until the first successful result dismisses the progress dialog. While it is
     * true, onPreExecute clears list and shows the dialog, and doInBackground clears the global
     * search list and filter.
     */
    private boolean isFirstTimeSync = true;
    /**
     * Counts the pages appended to list. The next request starts at pageNum *
     * MPFPGlobals.partListPageSize.
     */
    private int pageNum = 0;
    private ArrayList<PLObject> list = new ArrayList<PLObject>();
    /**
     * lastQueryStartIndex holds the start index that was last requested, so doInBackground returns
     * null instead of fetching the same page twice. -1 means nothing has been requested yet.
     */
    private int queryStartIndex = 0, lastQueryStartIndex = -1;
    /**
     * Holds the page just fetched by doInBackground until onPostExecute appends it to list on the
     * UI thread.
     */
    private List<PLObject> currentPartList = new ArrayList<PLObject>();
    public AsyncTask<Object, Object, Object> showPartList;
    int scrolledItem = -1;
    /**
     * isConcurrentQuery is true while a fetch runs. The scroll listener and doInBackground both
     * check it before starting a request, and doInBackground's finally block resets it.
     */
    public boolean isConcurrentQuery = false, isProgressDialogDisplayed = false;
    private List<IndexInputItem> filterList = new ArrayList<IndexInputItem>();
    /**
     * Each displayParts call that is not cleared pushes its filter selection here. showFilterList
     * hands the top entry back to the filter screen.
     */
    private Stack<List<FilterObject>> stack = new Stack<List<FilterObject>>();
    private RelativeLayout viewLayout;
    /**
     * The list size seen at the last refresh. refresh only reworks the footer and paging when the
     * size has changed, and the initial -1 never matches a real size.
     */
    private int refreshDataCount = -1;
    Parcelable listState;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is used for resources, inflation and the adapter, while dialogs
        // and intents use getActivity().
        mContext = activity.getApplicationContext();
        listener = (SuppliesTab) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to container itself.
        parentView = inflater.inflate(R.layout.part_list, container, false);
        listView = (ListView) parentView.findViewById(R.id.parts_listview);
        filterButton = (Button)parentView.findViewById(R.id.pl_filter_sort_btn);
        filterButton.setOnClickListener(clickListener);
        newLookupButton = (ImageButton)parentView.findViewById(R.id.pl_newLookup_btn);
        newLookupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if ( listener != null )
                    listener.newLookUp();
            }
        });
        exitButton = (ImageButton) parentView.findViewById(R.id.pl_exit_btn);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if ( listener != null )
                    listener.checkForExit();
            }
        });

        viewLayout = (RelativeLayout) parentView.findViewById(R.id.layout_pl_filter);
        // A new stack on each view creation drops any filter history kept by an earlier view.
        stack = new Stack<List<FilterObject>>();
        
        return parentView;
    }

    /**
     * Starts a new search. It cancels any running query and task, resets paging, replaces the
     * adapter, rebuilds filterList from fList and sortList, and launches the first page. When
     * isCleared is true the filters are dropped and the stack is emptied; otherwise sList is
     * pushed so the filter screen can reopen with it. If none of the three lists is valid,
     * filterList and the stack keep their earlier contents.
     */
    public void displayParts(List<IndexInputItem> fList, List<IndexInputItem> sortList, List<FilterObject> sList, boolean isCleared) {
        // Stops the previous REST query, then clearList(true) cancels the previous task and
        // empties the global lists before the state is reset.
        RESTApi.cancelQuery();
        clearList(true);
        resources = mContext.getResources();
        // A fresh list and adapter keep rows from the previous search out of the new one.
        // doInBackground later points MPFPGlobals.satPartList at this same list.
        list = new ArrayList<PLObject>();
        adapter = new MyAdapter(mContext, R.layout.partlist_row, list);
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(adapter);

        //If footerView is already added earlier, remove it so it is only added once as the last item in the list.
        try{
            if(listView != null && footerView != null)
                listView.removeFooterView(footerView);
        }catch(Exception e){
            
        }
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. A new footer is
        // inflated on every call, and the old one was removed just above.
        footerView = ((LayoutInflater) mContext.getSystemService("layout_inflater")).inflate(R.layout.listfooter, null, false);
        
        isProgressDialogDisplayed = false;
        isFirstTimeSync = true;
        queryStartIndex = 0;
        lastQueryStartIndex = -1;
        pageNum = 0;
        isConcurrentQuery = false;
        // With the total at zero, only a request with start index 0 passes the check in
        // doInBackground. The scroll listener starts no page until the total becomes positive.
        Globals.numTotalSATParts = 0;

        // The casts require each list to be an ArrayList; any other List implementation throws
        // ClassCastException here.
        if ( Utils.isValidArrayList((ArrayList) fList) || Utils.isValidArrayList((ArrayList) sList) || Utils.isValidArrayList((ArrayList<?>) sortList) ) {
            filterList = new ArrayList<IndexInputItem>();
            if (!isCleared) {
                if ( Utils.isValidArrayList((ArrayList) fList) )
                    filterList.addAll(fList);
                if ( Utils.isValidArrayList((ArrayList) sortList) )
                    filterList.addAll(sortList);

                // Pushed only when filters were kept. The most recent such call is what
                // showFilterList reads with lastElement.
                stack.add(sList);
            }
            else if ( stack != null && !stack.isEmpty() && stack.size() > 0 ) 
                stack.clear();

            list.clear();
            adapter.notifyDataSetChanged();
        }

        if(showPartList != null) {
            showPartList.cancel(true);
        }

        // The first parameter is a start index that doInBackground ignores, since it derives the
        // index from pageNum. The URL is read as params[1].
        showPartList = new ShowPartList().execute(0, Globals.podUrl + MPFPConstants.Parts);
        // Clearing the flag lets doInBackground keep the page it fetches; dialogCancel sets it
        // true so the page is discarded.
        SuppliesTab.isPartListCancel = false;

        // Adds the new footer when the list has none and otherwise removes it. The loop below then
        // removes footers while more than one is counted; for example, with a count of 3 it runs
        // for i = 3 and i = 2, making two removals.
        if ( listView.getFooterViewsCount() == 0 ) {
            listView.addFooterView(footerView);
        } else {
            listView.removeFooterView(footerView);
        }
        for ( int i=listView.getFooterViewsCount(); i > 1 ; i-- ) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Builds a quick action bar anchored at the tapped row. It always offers add-to-cart and
     * show-cart, and adds an item-details action when the part has a non-empty detail URL. v is
     * the row's main layout, which holds the hidden position field used to look up the part.
     */
    private void mainPartItemLayoutOnClicked(final View v) {
    	final View mainPartItemLayout = v;
        selectedPLObject = getSelectedPartItem(v);
        partDetailsUrl = selectedPLObject.getC2cURL();

        Resources res = getResources();
        String addToCart = res.getString(R.string.add_to_cart);
        String showCart = res.getString(R.string.show_cart);
        mQuickAction = new QuickActionBar(v);
        QuickActionBarActionItem itemDescriptionAction = null;
        // Item Details Action
        if ( partDetailsUrl != null && partDetailsUrl.length() > 0 ) {
            itemDescriptionAction = new QuickActionBarActionItem();
            // The details action reuses the part's trimmed description as its title and the row's
            // current thumbnail drawable as its icon.
            itemDescriptionAction.setTitle(selectedPLObject.getDescription().toString().trim());
            ImageButton partIcon = (ImageButton)v.findViewById(R.id.partItem_partIcon_ImageButton);
            itemDescriptionAction.setIcon(partIcon.getDrawable());
            itemDescriptionAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( partDetailsUrl != null && partDetailsUrl.length() > 0 ) {
                        String url = partDetailsUrl;
                        Intent intent = new Intent(getActivity(), ShowPartItemDetails.class);
                        intent.putExtra("URL", url);
                        startActivity(intent);
                    }
                    // Each action dismisses the bar and clears mQuickAction, so the next tap
                    // builds a new bar.
                    mQuickAction.dismiss();
                    mQuickAction = null;
                }
            });
        }
        boolean brandExits = false;
        QuickActionBarActionItem partbrandAction = null;
        QuickActionBarActionItem addToCartAction = new QuickActionBarActionItem();
        addToCartAction.setTitle(addToCart);
        addToCartAction.setIcon(getResources().getDrawable(R.drawable.add_to_cart));
        addToCartAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The cart layout is looked up from the main layout captured when the bar was
            	// built. cartButtonOnClicked therefore gets the same view it would get from a
            	// direct tap on the row's cart area.
            	RelativeLayout cartButtonLayout = (RelativeLayout)mainPartItemLayout.findViewById(R.id.partItem_cart_Layout);
            	cartButtonOnClicked(cartButtonLayout);
                mQuickAction.dismiss();
                mQuickAction = null;
            }
        });

        QuickActionBarActionItem showCartbrandAction = new QuickActionBarActionItem();
        showCartbrandAction.setTitle(showCart);
        showCartbrandAction.setIcon(getResources().getDrawable(R.drawable.show_cart_item));
        showCartbrandAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuickAction.dismiss();
                mQuickAction = null;
                Intent intent = new Intent(getActivity(), MyCart.class);
                startActivity(intent);
            }
        });

        // Actions appear in this order: add to cart, show cart, then details when present.
        mQuickAction.addActionItem(addToCartAction);
        mQuickAction.addActionItem(showCartbrandAction);
        if (itemDescriptionAction != null)
            mQuickAction.addActionItem(itemDescriptionAction);
        if (brandExits)
            mQuickAction.addActionItem(partbrandAction);

        mQuickAction.setAnimStyle(4);
        mQuickAction.show();
    }

    /**
     * v is the row's cart layout, and its grandparent is the row container that holds the position
     * field and the availability view. A part not yet in the cart is added with its default
     * quantity through addToCartListener. A part already in the cart gets a number picker, seeded
     * with the shown quantity, that can update or remove it.
     */
    private void cartButtonOnClicked(View v) {
        selectedParentView = (View) v.getParent().getParent();
        partItem_qtyShowInCart_TextView = (TextView) v.findViewById(R.id.partItem_qtyShowInCart_TextView);
        partItem_POS_EditText = (EditText)selectedParentView.findViewById(R.id.partItem_POS_EditText);
        // getView writes the row position into this field on every call, so parsing it here yields
        // an index into list.
        selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
        selectedPLObject = list.get(selectedPosition);
        partItem_iconInCart_ImageView = (ImageView) v.findViewById(R.id.partItem_iconInCart_ImageView);
        partItem_availablility_TextView = (TextView) selectedParentView.findViewById(R.id.availability_btn);
        selectedAvailablility = partItem_availablility_TextView.getText().toString();
        // The location labels shown in the availability view. getSuitableLocation(qty) returns an
        // index into this array.
        selectedAvailablilityList = selectedPLObject.getLocations();

        if (!selectedPLObject.isAddedToCart()) {
            // Add the default order quantity, or one if none is given
            OrderQuantityType orderQuantity = selectedPLObject.getLine().getOrderQuantity();
            BigInteger qty;
            // For example, a part whose line has order quantity 4 is added with 4, and a part with
            // no order quantity is added with 1. getLine() must be non-null here.
            if(orderQuantity != null) {
                qty = orderQuantity.getValue();
            } else {
                qty = BigInteger.ONE;
            }
            addToCartListener(qty);
        } else {
            qa = new MyQuickAction(v);
            // Captures the part now, because selectedPLObject is a field that another tap can
            // overwrite before a picker button is pressed.
            final PLObject pickerPart = selectedPLObject;
            MyActionItem numberPicker = new MyActionItem();
            numberPicker.setNumber(partItem_qtyShowInCart_TextView.getText().toString());
            numberPicker.setIcon(null);

            Resources res = getResources();
            String addToCart = res.getString(R.string.add_to_cart);
            String edit = res.getString(R.string.edit);

            if (!selectedPLObject.isAddedToCart()) {
                numberPicker.setAddtocartTitle(addToCart);
            } else {
                numberPicker.setAddtocartTitle(edit);
            }
            numberPicker.setRemoveItemInCartListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPLObject = pickerPart;
                    selectedAvailablilityList = pickerPart.getLocations();
                    // Removes the cart order under the part's unique key. It uses the same type
                    // code 2 that addPart puts in its Order, then refreshTotal updates the parent
                    // tab bar's total.
                    MPFPGlobals.orderList.cancelOrder(selectedPLObject.getPartUniqueKey(), 2);

                    // The activity's parent is cast to FirstChoiceTabBar; any other parent type
                    // throws ClassCastException.
                    FirstChoiceTabBar tabBar = (FirstChoiceTabBar) listener.getParent();
                    tabBar.refreshTotal();
                    
                    // After removal the row shows the part's default order quantity, not zero. qty
                    // is 1 when the part has no default, as on the add path.
                    BigInteger qty = BigInteger.ONE;
                    OrderQuantityType orderQuantity = selectedPLObject.getLine().getOrderQuantity();
                    if(orderQuantity != null) {
                        qty = orderQuantity.getValue();
                    }
                    selectedPLObject.setOrderedQty(qty);
                    partItem_qtyShowInCart_TextView.setText("" + qty);
                    partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#383838"));
                    partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_default);
                    
                    // When the part has locations, the availability view is reset to the location
                    // that fits the default quantity just restored.
                    if ( selectedAvailablilityList != null && selectedAvailablilityList.length != 0 ) {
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
                    // The picker sits in the same parent as the pressed button. Its number becomes
                    // the new quantity and goes through the same pricing and stock checks as a
                    // first add.
                    NumberPicker numberPicker = (NumberPicker)((View)v.getParent()).findViewById(R.id.pref_num_picker);
                    BigInteger QtyShow = BigInteger.valueOf(numberPicker.getNumber());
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
     * Checks the part before adding it. A part without pricing gets the no-availability alert and
     * is not added. A quantity beyond stock shows a confirm dialog whose OK still adds it.
     * Otherwise the part is added at once.
     */
    private void addToCartListener(BigInteger qty) {
        if ( !selectedPLObject.checkPricing() ) {
            showNoAvailability();
        } else if (!selectedPLObject.isQtyAvailable(qty)) {
            showQtyNotAvailability(qty);
        } else {
            addPart(qty);
        }
    }

    /**
     * Marks the part as in the cart with the given quantity and the location index that suits it.
     * It then updates the tapped row's quantity text, color and icon, places an Order in the
     * shared order list, refreshes the tab bar total and redraws the list. The row widget fields
     * must belong to the part's row, as set by cartButtonOnClicked.
     */
    private void addPart(BigInteger qty) {
        int selectedPos = selectedPLObject.getSuitableLocation(qty);
        selectedPLObject.setAddedToCart(true);
        selectedPLObject.setOrderedQty(qty);
        selectedPLObject.setLocationIndex(selectedPos);
        partItem_qtyShowInCart_TextView.setText(qty.toString());
        partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));
        partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
        // The Order carries type code 2, the part's unique key and the part itself. The remove
        // path cancels by that same key and code.
        Order orderItem = new Order(2, selectedPLObject.getPartUniqueKey(), selectedPLObject);
        MPFPGlobals.orderList.placeOrder(orderItem);
        FirstChoiceTabBar tabBar = (FirstChoiceTabBar) listener.getParent();
        tabBar.refreshTotal();
        // Redrawing makes getView rebuild rows from the part objects, so the new cart state
        // survives row re-creation.
        refresh();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shown when the part has no pricing. Its only button dismisses it, and nothing is added to
     * the cart.
     */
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

    /**
     * Shows an insufficient-stock alert with a single OK button that only dismisses it.
     */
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
     * Warns that the requested quantity is unavailable. OK puts the captured part back into
     * selectedPLObject and adds it anyway, and Cancel leaves the cart unchanged. Capturing
     * dialogPart keeps OK tied to the right part even if another row is tapped while the dialog is
     * open.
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
     * Reworks the footer and paging only when list's size has changed since the last call. The
     * footer stays while the loaded pages cover fewer parts than the total. For example, with page
     * size 25, pageNum 2 and a total of 60, 50 < 60, so the footer stays. Exceptions are logged
     * and swallowed.
     */
    public void refresh() {
        try {
            if (listView != null) {
                adapter.notifyDataSetChanged();
                if (refreshDataCount != list.size()) {
                    refreshDataCount = list.size();
                    if ( list.size() != 0 && (pageNum * MPFPGlobals.partListPageSize) < Globals.numTotalSATParts ) {
                        // don't add footer again if it is already added
                        if ( listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView);
                        }
                    } else {
                        listView.removeFooterView(footerView);
                    }
                    // The parent view is only ever made visible here, never hidden.
                    if ( listView.getCount() > 0 ) {
                        parentView.setVisibility(View.VISIBLE);
                    }
                    
                    adapter.notifyDataSetChanged();
                    if (pageNum == 2) {
                        // Request the next page right away after the second one has loaded
                        showPartList = new ShowPartList().execute(pageNum * MPFPGlobals.partListPageSize, Globals.podUrl + MPFPConstants.PartsPerPage);
                    } else {
                        // For any page count other than 2, the list is scrolled using
                        // scrolledItem, the first visible position last recorded by onScroll.
                        listView.scrollTo(0, scrolledItem);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("MYPLACE4PARTSTAB", "Exception in refresh PartList"+ e.getMessage());
        }
    }

    /*
     * Loads the next page while scrolling, once the last visible item is within
     * 2 * MPFPGlobals.partListPageSize items of the end of the list.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: with page size 25 and 50 loaded items, if first visible is 20 and 8 are
            // visible, lastInScreen is 28, which is above 50 - 50 = 0. The next page is then
            // requested, provided pageNum * 25 is below the total and no query is running.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            scrolledItem = firstVisibleItem;
            if ((!isConcurrentQuery) && ((pageNum * MPFPGlobals.partListPageSize) < Globals.numTotalSATParts) && (lastInScreen > list.size() - (MPFPGlobals.partListPageSize * 2))) {
                showPartList = new ShowPartList().execute(pageNum * MPFPGlobals.partListPageSize, Globals.podUrl + MPFPConstants.PartsPerPage);
            }
        }
    };

    /**
     * Reads the row position from the hidden field inside v and returns the part at that index in
     * list, also storing the position and part in fields. v must contain partItem_POS_EditText.
     */
    private PLObject getSelectedPartItem(View v) {
        partItem_POS_EditText = (EditText)v.findViewById(R.id.partItem_POS_EditText);
        selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
        selectedPLObject = list.get(selectedPosition);
        return selectedPLObject;
    }

    /**
     * Inflates a fresh row on each call and ignores convertView, so listeners and visibility never
     * carry over from another part's row. The super call passes 0 as the resource because getView
     * does its own inflation.
     */
    public class MyAdapter extends ArrayAdapter<PLObject> {
        private Context mContxt;
        private LayoutInflater inflater;
        private int layoutId;
        private ImageLoader partImageLoader, brandImageLoader;

        public MyAdapter(Context context, int layoutId, List<PLObject> objects) {
            super(context,  0, objects);
            mContxt = context;
            inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            this.layoutId = layoutId;
            // Both image loaders get the fragment's application context, not the constructor's
            // context argument.
            partImageLoader = new ImageLoader(mContext);
            brandImageLoader = new ImageLoader(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(layoutId, parent, false);
            SATPartListFragment.ViewHolder holder = new SATPartListFragment.ViewHolder();
            holder.partItem_mainLayout = (LinearLayout) view.findViewById(R.id.partItem_mainLayout);
            holder.partItem_description_TextView = (TextView) view.findViewById(R.id.partItem_description_TextView);
            holder.partItem_partIcon_ImageButton = (ImageButton) view.findViewById(R.id.partItem_partIcon_ImageButton);
            holder.partItem_brandIcon_ImageButton = (ImageButton)view.findViewById(R.id.partItem_brandIcon_ImageButton);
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
            
            holder.partItem_mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainPartItemLayoutOnClicked(v);
                }
            });
            holder.partItem_cart_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartButtonOnClicked(v);
                }
            });

            // Finds the index of the first location whose label contains the shown text and opens
            // ShowPartAvailability with it. For example, with labels ["A: 3", "B: 0"] and "B: 0"
            // shown, the index is 1. It returns without action when the part has no locations.
            holder.partItem_availablility_TextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedParentView = (View) v.getParent().getParent();
                    partItem_POS_EditText = (EditText) selectedParentView.findViewById(R.id.partItem_POS_EditText);
                    selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
                    selectedPLObject = list.get(selectedPosition);
                    selectedAvailablilityList = selectedPLObject.getLocations();
                    if (selectedAvailablilityList == null || selectedAvailablilityList.length == 0)
                        return;


                    partItem_availablility_TextView = (TextView) v.findViewById(R.id.availability_btn);
                    selectedAvailablility = ((TextView) partItem_availablility_TextView).getText().toString();
                    selectedPLObject = list.get(selectedPosition);
                    int selectedPos = 0;
                    for (String availablility : selectedAvailablilityList) {
                        if (availablility.contains(selectedAvailablility)) {
                            new ShowPartAvailability(getActivity(), selectedAvailablilityList, partItem_availablility_TextView, selectedPos, selectedPLObject);
                            break;
                        }
                        selectedPos++;
                    }
                }
            });

            // getView overwrites selectedPLObject, the same field the click handlers use. For that
            // reason the handlers re-read the part from the row's position field when they fire.
            selectedPLObject= getItem(position);
            // US symbols keep the decimal separator a dot whatever the device locale. The pattern
            // comes from MPFPConstants.amountFormat.
            DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat,new DecimalFormatSymbols(Locale.US));
            String description_text = Utils.decodeData(selectedPLObject.getDescription());
            // Parts with a details URL get a colored, clickable description that opens
            // ShowPartItemDetails with that URL; other parts get plain text.
            if ( selectedPLObject.getC2cURL() != null && selectedPLObject.getC2cURL().length() > 0 ) {
                holder.partItem_description_TextView.setTextColor(Color.parseColor("#1C9BE8"));
                holder.partItem_description_TextView.setText(description_text);
                holder.partItem_description_TextView.setOnClickListener(new View.OnClickListener() {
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
            // Setting Extended Part Description
            if ( selectedPLObject.getExtendedDescription() != null && selectedPLObject.getExtendedDescription().length() > 0 ) {
                holder.extended_part_description.setVisibility(View.VISIBLE);
                holder.extended_part_description.setText(selectedPLObject.getExtendedDescription());
                holder.extended_part_description.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedParentView = (View)v.getParent().getParent();
                        final AlertDialog dialog = new AlertDialog.Builder(
                                getActivity()).create();
                        selectedPLObject = getSelectedPartItem(selectedParentView);
                        String msg = selectedPLObject.getExtendedDescription();

                        dialog.setTitle(getString(R.string.extended_part_desc));
                        dialog.setCancelable(false);
                        dialog.setMessage(msg);
                        dialog.setButton(getString(R.string.ok_btn),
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
            // Thumbnails load only when enabled globally and the part has a product. The first
            // asset typed THUMB, matched case-insensitively, is loaded at the button's size. A
            // part with no asset list gets an invisible icon.
            if (MPFPGlobals.showThumbNails) {
            if ( product != null ) {
                List<DigAssetType> list = DigAssetMap.getDigAssets(selectedPLObject.getProduct().getPartNumber());
                if ( list != null && list.size() > 0 ) {
                    for ( DigAssetType assetItem : list ) {
                        if ( assetItem.getType().getValue().equalsIgnoreCase("THUMB") ) {
                            int imageSize = MPFPGlobals.getImageSize(holder.partItem_partIcon_ImageButton);
                            partImageLoader.displayImage(holder.partItem_partIcon_ImageButton, assetItem.getUrl(), imageSize, imageSize);
                            break;
                        }
                    }
                    holder.partItem_brandIcon_ImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    holder.partItem_partIcon_ImageButton.setVisibility(View.INVISIBLE);
                }
            }
            } else {
                holder.partItem_partIcon_ImageButton.setVisibility(View.INVISIBLE);
            }
            
            // Get Brand Logo.
            String fileName = "";
            // fileName joins brand and brand id with an underscore, for example "Brand_42". Both
            // stay empty when the line, order item or brand is null, and getBrandId must be
            // non-null whenever brand is.
            String brand = "";
            if(selectedPLObject.getLine() != null) {
                if(selectedPLObject.getLine().getOrderItem() != null) {
                    if(selectedPLObject.getLine().getOrderItem().getBrand() != null) {
                        brand = selectedPLObject.getLine().getOrderItem().getBrand();
                        fileName = brand + "_" + selectedPLObject.getLine().getOrderItem().getBrandId().toString();
                    }
                }
            }            
            // Becomes false only when a BRAND asset is handed to the brand image loader, which
            // also receives brandTv. Otherwise the brand name is shown as text, or the icon is
            // left invisible when there is no name.
            boolean isBrandTextShow = true;
            if ( product != null ) {
                List<DigAssetType> list = DigAssetMap.getDigAssets(selectedPLObject.getProduct().getPartNumber());
                if ( list != null && list.size() > 0 ) {
                    for ( DigAssetType assetItem : list ) {
                        if ( assetItem.getType().getValue().equalsIgnoreCase("BRAND") ) {
                            int imageSize = MPFPGlobals.getImageSize(holder.partItem_brandIcon_ImageButton);
                            brandImageLoader.displayBrandImage(holder.partItem_brandIcon_ImageButton, holder.brandTv, assetItem.getUrl(),fileName,brand,imageSize,imageSize);
                            isBrandTextShow = false;
                            break;
                        }
                    }

                    holder.partItem_brandIcon_ImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
            }
            // Code to add the Brand
            if ( isBrandTextShow ) {
                holder.partItem_brandIcon_ImageButton.setVisibility(View.GONE);
                if ( brand != null && brand.length() > 0 ) {
                    holder.brandTv.setText(brand);
                    holder.brandTv.setVisibility(View.VISIBLE);
                } else {
                    holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
                }
            }
            
            //Part Number
            holder.partItem_partNumber_TextView.setText(selectedPLObject.getPartNumberLineCode());

            // Core prices are hidden when both are null. They are shown when either is positive,
            // with a missing or zero side shown as zero. For example, clp null and ccp 12.50 show
            // 0 on the list side and 12.50 on the cost side. Otherwise both prices and their
            // labels are hidden.
            BigDecimal clp = getItem(position).getCoreListPrice();
            BigDecimal ccp = getItem(position).getCoreCostPrice();
            // Core Price Information, hidden when no core prices are available
            if ( clp == null && ccp == null ) {
                holder.partItem_coreListPrice_TextView.setText("");
                holder.partItem_coreCostPrice_TextView.setText("");
                holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
                holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);
            } else {
                if (( clp != null && clp.compareTo(BigDecimal.ZERO) > 0 ) || ( ccp != null && ccp.compareTo(BigDecimal.ZERO) > 0 )) {
                    if ( clp == null || clp.compareTo(BigDecimal.ZERO) == 0 ) {
                        clp = BigDecimal.ZERO;
                    }
                    if ( ccp == null || ccp.compareTo(BigDecimal.ZERO) == 0 ) {
                        ccp = BigDecimal.ZERO;
                    }
                    holder.partItem_coreListPrice_TextView.setText("$"+MPFPGlobals.getPaddedListPrice(df.format(clp), df.format(ccp)));
                    holder.partItem_coreCostPrice_TextView.setText("$"+MPFPGlobals.getPaddedCostPrice(df.format(clp), df.format(ccp)));
                    holder.listCoreLabel.setText(getString(R.string.core_label));
                    holder.costCoreLabel.setText(getString(R.string.core_label));
                    holder.partItem_coreCostPrice_TextView.setVisibility(View.VISIBLE);
                    holder.partItem_coreListPrice_TextView.setVisibility(View.VISIBLE);
                } else  {
                    holder.partItem_coreListPrice_TextView.setText("");
                    holder.partItem_coreCostPrice_TextView.setText("");
                    holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
                    holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);
                    holder.costCoreLabel.setVisibility(View.GONE);
                    holder.listCoreLabel.setVisibility(View.GONE);
                }
            }
            selectedAvailablilityList = selectedPLObject.getLocations();

            // Price and availability
            if (!selectedPLObject.checkPricing()) {
                holder.partItem_listPrice_TextView.setVisibility(View.INVISIBLE);
                holder.listLabel.setVisibility(View.INVISIBLE);
                holder.costLabel.setVisibility(View.GONE);
                holder.partItem_costPrice_TextView.setText(resources.getString(R.string.call_for_price));
                holder.partItem_availablility_TextView.setText(resources.getString(R.string.call_for_availability));
            } else {
                holder.partItem_listPrice_TextView.setVisibility(View.VISIBLE);
                holder.listLabel.setVisibility(View.VISIBLE);
                holder.costLabel.setVisibility(View.VISIBLE);
                holder.partItem_listPrice_TextView.setText("$"+MPFPGlobals.getPaddedListPrice(df.format(getItem(position).getListPrice()), df.format(getItem(position).getCostPrice())));
                holder.partItem_costPrice_TextView.setText("$"+MPFPGlobals.getPaddedCostPrice(df.format(getItem(position).getListPrice()), df.format(getItem(position).getCostPrice())));
                holder.partItem_availablility_TextView.setText(selectedAvailablilityList[selectedPLObject.getLocationIndex()]);
            }
            
            // The position is stored as text in the hidden field. Every click handler parses it
            // back to find this row's part in list.
            holder.partItem_POS_EditText.setText(position + "");

            // In-cart rows get the selected color and cart icon. Other rows keep the layout
            // defaults, since each row is freshly inflated.
            if (selectedPLObject.isAddedToCart()) {
                holder.partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));
                holder.partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
            }
            holder.partItem_qtyShowInCart_TextView.setText("" + selectedPLObject.getOrderedQty());
            return view;
        }
    }

    /**
     * Cancels the current search. It stops the REST query and sets isPartListCancel so a running
     * doInBackground discards its page. If the task is unfinished, it drops the reference without
     * calling cancel. It then removes the footer and empties the global search list. showPartList
     * must be non-null when this is called.
     */
    public void dialogCancel() {
        RESTApi.cancelQuery();
        SuppliesTab.isPartListCancel = true;
        if(showPartList.getStatus() != AsyncTask.Status.FINISHED) {
            showPartList = null;
        }
        if ( footerView != null && listView.getFooterViewsCount() > 0 ) {
            try{
                listView.removeFooterView(footerView);
            }catch(Exception e){
                
            }
            adapter.notifyDataSetChanged();
        }
        if (MPFPGlobals.aSAT_PartSearchList != null && MPFPGlobals.aSAT_PartSearchList.size() > 0) {
            MPFPGlobals.aSAT_PartSearchList.clear();
        }
    }

    // Fetches one page of parts in the background and appends it to the list.
     class ShowPartList extends AsyncTask<Object, Object, Object> {
        private ProgressDialog dialog;
        private AlertDialog errDialog;

        @Override
        protected void onPreExecute() {
            // Resets the shared cancel flag and error message, so onPostExecute reports only what
            // this request produced.
            MPFPGlobals.isCancelled = false;
            MPFPGlobals.lastErrMsg = "";
            if ( isFirstTimeSync ) {
                if (!isProgressDialogDisplayed) {
                    isProgressDialogDisplayed = true;
                    list.clear();
                    listener.showProgressDialog(4);
                }
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                queryStartIndex = pageNum * MPFPGlobals.partListPageSize;
                // Example: with pageNum 1 and page size 25 the start is 25. If the previous
                // request also started at 25, nothing is fetched and null is returned.
                if (queryStartIndex == lastQueryStartIndex) {
                    return null;
                }
                if (MPFPGlobals.aSAT_PartSearchList != null && isFirstTimeSync)
                    MPFPGlobals.aSAT_PartSearchList.clear();

                if (MPFPGlobals.satFilter != null && isFirstTimeSync)
                    MPFPGlobals.satFilter.clear();
                
                int startIndex = MPFPGlobals.partListPageSize * pageNum;
                String url = params[1].toString();
                // Fetches only when no other fetch is running and the start index is below the
                // total, or when it is the first page while the total is still unknown.
                if ( !isConcurrentQuery && ((queryStartIndex < Globals.numTotalSATParts) || (queryStartIndex == 0))) {
                    Globals.isPartListLoading = true;
                    isConcurrentQuery = true;
                    // filterList carries the filter and sort items kept by displayParts. The
                    // selected brand, category, groups and segments come from globals.
                    Map map = SATPartSearchNavigation.getNavigationItems("50", MPFPGlobals.selectedBrand, MPFPGlobals.selectedSATCategory, MPFPGlobals.selectedSATGroups, MPFPGlobals.selectedSATSegments, startIndex, url, mContext, filterList );
                    lastQueryStartIndex = queryStartIndex;
                    MPFPGlobals.aSAT_PartSearchList = Utils.getPartList(map, false);
                    // Filter options are taken from the first response that yields a valid list;
                    // later pages skip this once satFilter is valid.
                    if ( !Utils.isValidArrayList((ArrayList) MPFPGlobals.satFilter) ) {
                        MPFPGlobals.satFilter = Utils.getFilter(map, "SATPARTLIST"); 
                    }
                    Log.d("MYPLACE4PARTSTAB","part list size before checking status: "+ MPFPGlobals.aSAT_PartSearchList.size());

                    // If dialogCancel ran during the fetch, the page is discarded. The footer is
                    // removed through post because doInBackground runs off the UI thread.
                    if(SuppliesTab.isPartListCancel){
                        if ( MPFPGlobals.aSAT_PartSearchList !=null && MPFPGlobals.aSAT_PartSearchList.size() > 0) {
                            MPFPGlobals.aSAT_PartSearchList.clear();
                        }
                        listView.post(new Runnable() {
                            public void run() {
                                listView.removeFooterView(footerView);
                            }
                        });
                        return null;
                    }
                    // An empty page sets the no-parts message unless an error message is already
                    // present. A non-empty page is passed through getAvailablePart into
                    // currentPartList, and satPartList is pointed at the same list object this
                    // fragment displays.
                    if ( MPFPGlobals.aSAT_PartSearchList != null && MPFPGlobals.aSAT_PartSearchList.size() == 0 ) {
                        Globals.isPartListLoading = false;
                        if(!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
                            MPFPGlobals.lastErrMsg = getString(R.string.no_parts_found);
                        }
                    } else {
                        currentPartList = MPFPGlobals.getAvailablePart(MPFPGlobals.aSAT_PartSearchList);
                        MPFPGlobals.satPartList = list;
                    }
                } else {
                    Globals.isPartListLoading = false;
                    return null;
                }
            } catch (Exception e) {
                Log.d("MYPLACE4PARTSTAB", "Exception in PartList" + e.getMessage()+","+e.toString()+","+e.getLocalizedMessage());
                if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
                    MPFPGlobals.lastErrMsg = e.toString();
            } finally {
                // Runs on every path, including the early returns above, so a failed or discarded
                // fetch never blocks later ones.
                isConcurrentQuery = false;
            }
            return new Integer(1);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result skips all handling, including dismissing the progress dialog.
            if (result != null) {
                if (isProgressDialogDisplayed && listener.dialog != null) {
                    listener.dismissProgressDialog();
                    isFirstTimeSync = false;
                    isProgressDialogDisplayed = false;
                }
                if ( MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0 ) {
                    // A "Force Upgrade" message, matched case-insensitively, opens the upgrade
                    // prompt instead of the error dialog.
                    if ( MPFPGlobals.lastErrMsg.equalsIgnoreCase ("Force Upgrade" ) ) {
                        listener.dismissProgressDialog();
                        Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title), getActivity().getString(R.string.version_confirmation), getActivity().getString(R.string.ok_btn), getString(R.string.could_not_open_market) );
                    } else {
                        // After the first page, an error also cancels the REST query. If the
                        // request was cancelled, the dialog is dismissed and the method returns
                        // quietly, clearing the message only for later pages.
                        if (pageNum > 0) {
                            RESTApi.cancelQuery();
                        }

                        if ( MPFPGlobals.isCancelled ) {
                            listener.dismissProgressDialog();
                            MPFPGlobals.isCancelled = false;
                            if ( pageNum > 0 ) {
                                MPFPGlobals.lastErrMsg = "";
                            }
                            return;
                        }
                        MPFPGlobals.groupToPart = false;
                        // The message is copied and the global is cleared, so the next request
                        // starts clean. The non-cancelable dialog's OK clears the filter stack and
                        // filterList, then calls SuppliesTab.showPrevious.
                        errDialog = new AlertDialog.Builder(getActivity()).create();
                        String errMsg = MPFPGlobals.lastErrMsg;
                        MPFPGlobals.lastErrMsg = "";
                        errDialog.setTitle(R.string.alert_dialog_title);
                        errDialog.setCancelable(false);
                        errDialog.setMessage(errMsg);
                        errDialog.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ( stack != null && !stack.isEmpty() && stack.size() > 0 )
                                    stack.clear();
                                if ( Utils.isValidArrayList((ArrayList) filterList) )
                                    filterList.clear();
                                errDialog.dismiss();
                                SuppliesTab.showPrevious();
                            }
                        });
                        errDialog.setIcon(R.drawable.failure);
                        listener.dismissProgressDialog();
                        //On error, remove any extra footerViews
                        try{
                            for ( int i=listView.getFooterViewsCount(); i > 1 ; i-- ) {
                                listView.removeFooterView(footerView);
                            }
                        }catch(Exception e){
                            
                        }
                        
                        errDialog.show();
                    }
                } else {
                    // The page's parts join the list on the UI thread, and refresh shows them and
                    // updates the footer. pageNum only advances when the page returned parts, so
                    // after an empty page the next request uses the same start index. Once every
                    // part is loaded, the footer and progress dialog are removed.
                    list.addAll(currentPartList);
                    pageNum++;
                    adapter.notifyDataSetChanged();
                    refresh();
                    // Example: with page size 25 and a total of 60, pageNum is 3 after the third
                    // page and 75 >= 60. The loading flag is then cleared, the footer removed and
                    // the progress dialog dismissed.
                    if((pageNum * MPFPGlobals.partListPageSize) >= Globals.numTotalSATParts) {
                        Globals.isPartListLoading = false;
                        listView.removeFooterView(footerView);
                        listener.dismissProgressDialog();
                    }
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * With clearGlobals true, it also empties the global search list, cancels the task and empties
     * satPartList. After a fetch, satPartList is the same object as list, so list is emptied as
     * well. selectedPLObject is dropped on every call.
     */
    public void clearList(boolean clearGlobals) {
        if (clearGlobals) {
            if (MPFPGlobals.aSAT_PartSearchList != null) {
                MPFPGlobals.aSAT_PartSearchList.clear();
            }
            if (showPartList != null) {
                showPartList.cancel(true);
            }
            if (MPFPGlobals.satPartList != null) {
                MPFPGlobals.satPartList.clear();
            }
        }
        if (selectedPLObject != null) {
            selectedPLObject = null;
        }
    }

    /**
     * Cancels the task on every stop and clears the global loading flag. Loading does not resume
     * when the fragment returns; it waits for a new fetch from scrolling or a new search.
     */
    @Override
    public void onStop() {
        if(showPartList != null) {
            showPartList.cancel(true);
        }
        Globals.isPartListLoading = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(showPartList != null && showPartList.getStatus() != AsyncTask.Status.FINISHED) {
            showPartList.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Only the filter button is handled. It opens the filter screen only when the global filter
     * list is valid, so it does nothing before the first response provides filters.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pl_filter_sort_btn:
                    if ( Utils.isValidArrayList((ArrayList) MPFPGlobals.satFilter) ) {
                        showFilterList();
                    }
                    break;
            }
        }
    };
    /**
     * Hands the filter screen the latest kept selection from the stack, or an empty list, together
     * with this fragment and the shared filter options.
     */
    private void showFilterList() {
        List<FilterObject> objects = new ArrayList<FilterObject>();
        if ( stack != null && stack.size() > 0 ) { 
            objects = stack.lastElement();
        }
        new FilterSorting(mContext, this, viewLayout, MPFPGlobals.satFilter, "SATPARTLIST", objects);
    }

    @Override
    public void getParts(List<IndexInputItem> fList, List<IndexInputItem> sortList, List<FilterObject> sList, boolean isCleared) {
        displayParts(fList, sortList, sList, isCleared);
    }
}
