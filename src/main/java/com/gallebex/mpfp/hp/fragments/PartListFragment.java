/*
 * Shows the parts that match the current vehicle and part selection as a paged list, and lets the
 * user add those parts to the shared order list. displayParts resets the paging state and merges
 * any filter and sort items. It then starts a ShowPartList task for the first page and, unless the
 * list was opened from a recent navigation, saves the navigation to the database. ShowPartList
 * fetches one page in the background into currentPartList; onPostExecute appends it to list,
 * advances pageNum and calls refresh, and the scroll listener and refresh start later pages.
 * MyAdapter draws each row and sends taps to the quick-action bar, the cart flow
 * (cartButtonOnClicked, addToCartListener, addPart) and the availability popup, all sharing
 * selectedPLObject and the cached row views.
 */
package com.gallebex.mpfp.hp.fragments;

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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.gallebex.mpfp.data.CategoryNavigation;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.data.PartListNavigation;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.fileutils.ImageLoader;
import com.gallebex.mpfp.interchange.fragments.FilterSorting;
import com.gallebex.mpfp.interchange.fragments.PartList;
import com.gallebex.mpfp.partorder.Order;
import com.gallebex.mpfp.resthistory.CatGroups;
import com.gallebex.mpfp.resthistory.GroupSegments;
import com.gallebex.mpfp.resthistory.SpecConditions;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restpartlist.DigAssetMap;
import com.gallebex.mpfp.restpartlist.DigAssetType;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.restpartlist.Product;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.gallebex.mpfp.restquery.IndexSelection;
import com.gallebex.mpfp.restquery.RestQuery;
import com.gallebex.mpfp.tab.common.ShowPartAvailability;
import com.gallebex.mpfp.tab.common.ShowPartItemDetails;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Hardpart Part List 
 */
public class PartListFragment extends PartList {

	/**
	 * Static, so one adapter is shared by every instance of this fragment; displayParts replaces
	 * it with a new MyAdapter over list on each new search.
	 */
	private static ArrayAdapter<PLObject> adapter;
	/**
	 * The host activity, cast in onActivityCreated; it is null before that, which is why the
	 * button handlers check it.
	 */
	private HardPartTab listener;
	private View parentView;
	/**
	 * Application context, set in onActivityCreated; displayParts reads resources and inflates the
	 * footer through it, so displayParts must not run before onActivityCreated.
	 */
	private Context mContext;
	private ListView listView;

	/**
	 * Quantity picker popup for a part already in the cart; the picker callbacks dismiss it and
	 * set it back to null.
	 */
	private MyQuickAction qa = null;
	/**
	 * Each dismissing action nulls this after calling dismiss, so a new bar is built on every row
	 * tap.
	 */
	private QuickActionBar mQuickAction = null; //holds addtocart, show car widget
	
	
	/**
	 * These four views belong to the row whose cart was last tapped; addPart and the remove
	 * callback write into them, so they must match the row of selectedPLObject.
	 */
	private TextView partItem_qtyShowInCart_TextView;
	private EditText partItem_POS_EditText;
	private ImageView partItem_iconInCart_ImageView;
	private TextView partItem_availablility_TextView;
	/**
	 * Location texts of the selected part; positions in it come from getSuitableLocation or
	 * getLocationIndex.
	 */
	private String[] selectedAvailablilityList;

	private String selectedAvailablility;

	private Button filterButton;

	/**
	 * True until the first page result arrives; while true, onPreExecute clears the list and shows
	 * progress, and doInBackground clears the previous search results and filters.
	 */
	private boolean isFirstTimeSync = true;
	
	/**
	 * Count of pages appended so far; a request starts at pageNum * partListPageSize, e.g. a page
	 * size of 25 and pageNum 2 give start index 50.
	 */
	private int pageNum = 0; // Number of pages scrolled
	private View footerView;
	/**
	 * Rows shown by the adapter; pages are appended here only in onPostExecute on the UI thread,
	 * and the same list is published as MPFPGlobals.hardPartPartList.
	 */
	private ArrayList<PLObject> list = new ArrayList<PLObject>(); // PartList
	/**
	 * Row position read back from the hidden POS field of a tapped row.
	 */
	private int selectedPosition;

	private PLObject selectedPLObject;
	/**
	 * doInBackground skips a request whose start index equals lastQueryStartIndex; starting at -1
	 * lets the first request at index 0 through.
	 */
	private int queryStartIndex = 0;
	private int lastQueryStartIndex = -1;
	private View selectedParentView;

	/**
	 * Page fetched in the background; it reaches the adapter only when onPostExecute appends it to
	 * list.
	 */
	private List<PLObject> currentPartList = new ArrayList<PLObject>();

	/**
	 * Set true while doInBackground sends a request and reset in its finally block; the scroll
	 * listener starts no page while it is true.
	 */
	public boolean isConcurrentQuery = false;
	Resources resources;
	/**
	 * Makes onPreExecute show the progress dialog only once per first load, and tells
	 * onPostExecute whether to dismiss it.
	 */
	public boolean isProgressDialogDisplayed = false;
	/**
	 * First visible row from the last onScroll call; refresh passes it to scrollTo.
	 */
	int scrolledItem = -1;
	private String partDetailsUrl;
	/**
	 * breadCrumbs, serverQuery, the two navigation flags and vehId are read from the host's saved
	 * bundle in displayParts and keep their old values when that bundle is null.
	 */
	private String breadCrumbs = "";
	private String serverQuery = "";
	private boolean isFromRecentNavs = false;
	private boolean isFromYMMENav = false;
	
	/**
	 * Filter items followed by sort items; every page request sends them, and displayParts
	 * replaces them when new lists arrive.
	 */
	private List<IndexInputItem> filterList = new ArrayList<IndexInputItem>();
	/**
	 * Each applied filter selection is pushed here; showFilterList reopens the filter screen with
	 * the top entry, and a clear request or an error dialog empties it.
	 */
	private Stack<List<FilterObject>> stack = new Stack<List<FilterObject>>();
	
	private RelativeLayout viewLayout;
	/**
	 * List size seen by the last refresh; refresh updates the footer and paging only when the size
	 * has changed, and -1 makes the first refresh always do so.
	 */
	private int vehId, refreshDataCount=-1;
	private ImageButton newLookupButton;
	private ImageButton exitButton;
	Parcelable listState;
	public PartListFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		parentView = inflater.inflate(R.layout.part_list, container, false);

			listView    = (ListView) parentView.findViewById(R.id.parts_listview);
		     filterButton = (Button) parentView.findViewById(R.id.pl_filter_sort_btn);
		     // Uses the shared clickListener, which chooses its action by view id.
		     filterButton.setOnClickListener(clickListener);
		     
		newLookupButton=(ImageButton) parentView.findViewById(R.id.pl_newLookup_btn);
		 	 newLookupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener!=null)
					listener.newLookUp();
			}
		});
		
		exitButton=(ImageButton) parentView.findViewById(R.id.pl_exit_btn);
		  exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener!=null)
					listener.checkForExit();
			}
		});
		
		
		viewLayout = (RelativeLayout) parentView.findViewById(R.id.layout_pl_filter);
		// A new empty stack on each view creation, so the filter history does not outlive the
		// view.
		stack = new Stack<List<FilterObject>>();
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// The application context, not the activity, is kept for resources and inflation; dialogs
		// below use getActivity() instead.
		mContext = getActivity().getApplicationContext();
		// Throws ClassCastException if the host activity is not a HardPartTab.
		listener = (HardPartTab) getActivity();
	}

	/**
	 * Show parts into listview
	 */
	public void displayParts(List<IndexInputItem> fList,List<IndexInputItem>  sortList, List<FilterObject> sList, boolean isCleared) {
		// Clears the global search results and cancels any running page task before the new search
		// starts.
		clearList(true);
		list.clear();
		resources = mContext.getResources();
		// These resets make the next task behave as a first load: progress dialog shown, filters
		// re-read, start index 0, and the scroll listener blocked until a total is known.
		isFirstTimeSync = true;
		queryStartIndex = 0;
		lastQueryStartIndex = -1;
		pageNum = 0;
		Globals.numTotalHPParts = 0;
		isProgressDialogDisplayed = false;
		// The adapter wraps list directly, so rows appended in onPostExecute appear on the next
		// notifyDataSetChanged.
		adapter = new MyAdapter(mContext, R.layout.partlist_row, list);
		
		listView.setOnScrollListener(scrollListener);
		// The previous footer instance is removed before a new one is inflated, since
		// removeFooterView only removes the exact view it is given.
		listView.removeFooterView(footerView);
		footerView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listfooter, null, false);
		listView.setAdapter(adapter);
			// Bundle kept by the host activity; when it is null the fields below keep the previous
			// search's values.
			Bundle bundle = listener.getSavedData();
		if (bundle != null) {
			breadCrumbs = bundle.getString("breadcrumbs");
			serverQuery = bundle.getString("serverquery");
			isFromYMMENav = bundle.getBoolean("isFromYMMENav", false);
			isFromRecentNavs = bundle.getBoolean("isFromRecentNavs", false);
			vehId = bundle.getInt("vehId");
		}
		// Any non-empty filter, sort or selection list rebuilds the filter state; cancelQuery
		// first stops a REST call that is still running.
		if (Utils.isValidArrayList((ArrayList) fList) || Utils.isValidArrayList((ArrayList) sList) || Utils.isValidArrayList((ArrayList) sortList)) {
			RESTApi.cancelQuery();
			if(listView != null && footerView != null)
			listView.removeFooterView(footerView);
			filterList = new ArrayList<IndexInputItem>();
			// Not cleared: filterList becomes the filters followed by the sort items and sList is
			// pushed for the filter screen; cleared: filterList stays empty and the history stack
			// is emptied.
			if(!isCleared) {
				if (Utils.isValidArrayList((ArrayList) fList)) {
					filterList.addAll(fList);
				}
				
				if (Utils.isValidArrayList((ArrayList) sortList)) {
					filterList.addAll(sortList);
				}
				stack.add(sList);
				
			} else {
				if(!(stack == null || stack.isEmpty()) && stack.size() > 0) {
					stack.clear();
				}
			}
			list.clear();
			adapter.notifyDataSetChanged();
			// A recent navigation carries its stored server query, so the filter items are merged
			// into it; getQuery returns an empty string if the stored query cannot be parsed.
			if (isFromRecentNavs) {
				serverQuery = getQuery(serverQuery, filterList);
				Utils.logD("SQuery : " + serverQuery);
			}
		}
		// Cancels the old task so a page from the previous search cannot be appended after the
		// reset.
		if (showPartList != null) {
			showPartList.cancel(true);
		}
		// The task takes its start index from pageNum, reset to 0 above; the second argument is
		// the request URL.
		showPartList = new ShowPartList().execute(0,Globals.podUrl + MPFPConstants.Parts);
		// Only a fresh navigation is saved to history; the query is built with an empty filter
		// list, so the stored query holds just the vehicle and part selections.
		if (!isFromRecentNavs) {
			String query = PartListNavigation.getIndexSelectionItem(MPFPGlobals.selectedYear, 
													 MPFPGlobals.selectedMake, 
													 MPFPGlobals.selectedModel,
													 MPFPGlobals.selectedEngine, 
													 MPFPGlobals.selectedPartGroups, 
													 MPFPGlobals.selectedPartSegments,
													 MPFPGlobals.selectedSpecConds, 
													 new ArrayList<IndexInputItem>());
			String queryYMME = CategoryNavigation.getIndexSelectionItem(MPFPGlobals.selectedYear, 
					 MPFPGlobals.selectedMake, 
					 MPFPGlobals.selectedModel,
					 MPFPGlobals.selectedEngine);
			// Add recent navigations history
			addRecentNavigations(query, queryYMME, vehId);
		}
		// Adds the new footer when the list has none and removes it otherwise.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}else{
			listView.removeFooterView(footerView);
		}
		
		final int footerViews = listView.getFooterViewsCount();
		// Calls removeFooterView once for each footer beyond the first, e.g. three footers give
		// two calls.
		for (int i = footerViews; i > 1; i--) {
			listView.removeFooterView(footerView);
		}
	}
	
	/**
	 * 
	 * @param query Server Query
	 * @param queryYMME
	 * @param vehId
	 */
	private void addRecentNavigations(String query, String queryYMME, int vehId) {
		
		// The one-argument decode uses the platform default charset; the decoded text is what gets
		// stored as the server query.
		String s = URLDecoder.decode(query);
		
		// Vehicle crumb in the form "Y : M : Mo(E)", built from trimmed year, make, model and
		// engine values.
		String breadCrumbsYMME = MPFPGlobals.selectedYear.getValue().trim() + " : " +
				   MPFPGlobals.selectedMake.getValue().trim() +  " : " +
				   MPFPGlobals.selectedModel.getValue().trim() + "(" +
				   MPFPGlobals.selectedEngine.getValue().trim() + ")";
		
		breadCrumbsYMME = breadCrumbsYMME.trim();
		String selectedCategories = "", selectedPartGroups = "",
				selectedPartSegments = "", specificConditions = "";
	
		// Joins the values with " : " and then deletes the last separator, e.g. [A, B] gives "A :
		// B : " and then "A : B"; groups and segments below follow the same steps.
		if(MPFPGlobals.selectedPartCategories != null && MPFPGlobals.selectedPartCategories.size() > 0) {
			for(NavigationItem item : MPFPGlobals.selectedPartCategories) {
				selectedCategories += item.getValue().trim() + " : ";
			}
			StringBuilder sb = new StringBuilder(selectedCategories);
			sb.replace(selectedCategories.lastIndexOf(" : "), selectedCategories.lastIndexOf(" : ") + " : ".length(), "");
			selectedCategories = sb.toString();
		}
		
		if(MPFPGlobals.selectedPartGroups != null && MPFPGlobals.selectedPartGroups.size() > 0) {
			for(NavigationItem item : MPFPGlobals.selectedPartGroups) {
				selectedPartGroups += item.getValue().trim() + " : ";
			}
			StringBuilder sb = new StringBuilder(selectedPartGroups);
			sb.replace(selectedPartGroups.lastIndexOf(" : "), selectedPartGroups.lastIndexOf(" : ") + " : ".length(), "");
			selectedPartGroups = sb.toString();
		}
		if(MPFPGlobals.selectedPartSegments != null && MPFPGlobals.selectedPartSegments.size() > 0) {
			for(NavigationItem item : MPFPGlobals.selectedPartSegments) {
				selectedPartSegments += item.getValue().trim() + " : ";
			}
			StringBuilder sb = new StringBuilder(selectedPartSegments);
			sb.replace(selectedPartSegments.lastIndexOf(" : "), selectedPartSegments.lastIndexOf(" : ") + " : ".length(), "");
			selectedPartSegments = sb.toString();
		}
		// Specific conditions add only a fixed label with a leading comma, not the selected
		// condition values.
		if(MPFPGlobals.aSpecificConditionList != null && MPFPGlobals.aSpecificConditionList.size() > 0) {
			specificConditions = "," + getString(R.string.spec_cond);
		}
		
		// Comma-separated full crumb; an empty section leaves two commas side by side, e.g. no
		// groups give "Y,M,Mo(E),A,,S".
		String fullQuery = MPFPGlobals.selectedYear.getValue().trim() + "," +
				   MPFPGlobals.selectedMake.getValue().trim() +  "," +
				   MPFPGlobals.selectedModel.getValue().trim() + "(" +
				   MPFPGlobals.selectedEngine.getValue().trim() + ")"+ ","+ 
				   selectedCategories+ ","+selectedPartGroups+","
				   +selectedPartSegments+ specificConditions;
		
		Log.d("MYPLACE4PARTSTAB", "Breadcrumbs : " + breadCrumbsYMME);
		Log.d("MYPLACE4PARTSTAB", "Full Breadcrumbs : " + fullQuery);
		Log.d("MYPLACE4PARTSTAB", "Server Query : " + s);
		
		// Short form: the first value of each section, plus " + " when more were selected.
		String breadcrumbsCGS = getCGSBreadCrumbs(true);
		
		DbWrapper dbWrapper = new DbWrapper();
		ObjectMapper mapper = new ObjectMapper();
		
		// CategoryGroup
		String catGroups = "";
		// Each selection set is written as JSON with Jackson; if writing fails the stack trace is
		// printed, an empty string is stored, and the navigation is still saved.
		if (MPFPGlobals.selectedCatGroups != null
				&& MPFPGlobals.selectedCatGroups.size() > 0) {
			CatGroups caGroups = new CatGroups(MPFPGlobals.selectedCatGroups);
			try {
				catGroups = mapper.writeValueAsString(caGroups);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Group Segments
		String groupSegments = "";
		if (MPFPGlobals.selectedGroupSegments != null
				&& MPFPGlobals.selectedGroupSegments.size() > 0) {
			GroupSegments segments = new GroupSegments(
					MPFPGlobals.selectedGroupSegments);
			try {
				groupSegments = mapper.writeValueAsString(segments);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Spec condition
		String specs = "";
		if (MPFPGlobals.selectedSpecs != null
				&& MPFPGlobals.selectedSpecs.size() > 0) {
			SpecConditions specConditions = new SpecConditions(
					MPFPGlobals.selectedSpecs);
			try {
				specs = mapper.writeValueAsString(specConditions);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The vehicle crumb, section crumb, full crumb, decoded query and JSON selections are
		// saved together with vehId as one history entry.
		dbWrapper.addNavigations(mContext, breadCrumbsYMME, queryYMME, breadcrumbsCGS, fullQuery, s, catGroups,
				groupSegments, specs, vehId);
	}
	
	/**
	 * Generates breadcrumbs
	 * 
	 * @param isSetBreadCrumbs	Set TRUE - Short breadcrumbs else Full breadcrumbs
	 * @return the breadcrumbs, or an empty string on error
	 */
	private String getCGSBreadCrumbs(boolean isSetBreadCrumbs) {
		String val;

		// Short mode takes each section's first value plus " + " when more exist; full mode asks
		// getBreadCrumbsMaximumLengthString for the whole set.
		try {
			String SelectPartCatValue = "";
			if (MPFPGlobals.selectedPartCategories != null
					&& MPFPGlobals.selectedPartCategories.size() != 0) {
				if (isSetBreadCrumbs == true) {
					SelectPartCatValue = MPFPGlobals.selectedPartCategories.get(0).getValue();
					if (MPFPGlobals.selectedPartCategories.size() > 1) {
						SelectPartCatValue += " + ";
					}
				}

				else {
					SelectPartCatValue = MPFPGlobals.getBreadCrumbsMaximumLengthString(MPFPGlobals.selectedPartCategories);
				}
			}

			// Group
			String selectedHardPartGroups = "";
			if (MPFPGlobals.selectedPartGroups != null
					&& MPFPGlobals.selectedPartGroups.size() != 0) {
				if (isSetBreadCrumbs == true) {
					selectedHardPartGroups = MPFPGlobals.selectedPartGroups.get(0).getValue();
					if (MPFPGlobals.selectedPartGroups.size() > 1) {
						selectedHardPartGroups += " + ";
					}
				} else {
					selectedHardPartGroups = MPFPGlobals.getBreadCrumbsMaximumLengthString(MPFPGlobals.selectedPartGroups);
				}
			}

			// Segment
			String selectedHardPartSegments = "";
			// Segments are left out entirely when groupToPart is set; otherwise an empty segment
			// selection shows the generic segments label.
			if (!MPFPGlobals.groupToPart) {
				if (MPFPGlobals.selectedPartSegments != null
						&& MPFPGlobals.selectedPartSegments.size() != 0) {
					if (isSetBreadCrumbs == true) {
						selectedHardPartSegments = " : " + MPFPGlobals.selectedPartSegments.get(0).getValue();
						if (MPFPGlobals.selectedPartSegments.size() > 1) {
							selectedHardPartSegments += " + ";
						}
					} else {
						selectedHardPartSegments = " : " + MPFPGlobals.getBreadCrumbsMaximumLengthString(MPFPGlobals.selectedPartSegments);
					}
				} else {
					selectedHardPartSegments = " : " + getString(R.string.segments);
				}
			}
			
			String SpecificConditions = "";
			if(MPFPGlobals.aSpecificConditionList != null && MPFPGlobals.aSpecificConditionList.size() > 0)
			{
				SpecificConditions = " : "+getString(R.string.spec_cond);
			}
			// The group separator is always added, so categories [A, B] and group [G] in short
			// mode give "A +  : G", and no categories give ": G" after trim.
			val = SelectPartCatValue +
					" : " + selectedHardPartGroups +
					 selectedHardPartSegments +
					SpecificConditions;
			val = val.trim();
		} catch (Exception e) {
			val = "";
		}

		return val;
	}

	/**
	 * Listener on scroll listview
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index just past the last visible row.
			final int lastItem = firstVisibleItem + visibleItemCount;
		
			scrolledItem = firstVisibleItem;
			// No page is requested while one is in flight or once all parts are loaded, e.g.
			// pageNum 4, page size 25 and a total of 100 stop paging.
			if (isConcurrentQuery
					|| pageNum * MPFPGlobals.partListPageSize >= Globals.numTotalHPParts) {
				return;
			}

			// Prefetches when within two pages of the end: with 100 rows and page size 25 a fetch
			// starts once lastItem passes 50; repeated scroll events may start several tasks, and
			// doInBackground drops any repeat for the same start index.
			if (lastItem > list.size() - (MPFPGlobals.partListPageSize * 2) ) {
				// It is time to fetch next page!
				showPartList = new ShowPartList().execute(pageNum
						* MPFPGlobals.partListPageSize, Globals.podUrl
						+ MPFPConstants.PartsPerPage);
			}
		}
	};

	private void mainPartItemLayoutOnClicked(View v) {
		final View mainPartItemLayout = v;
		
		// The row's part is found through its hidden POS field; partDetailsUrl is kept in a field
		// so the details action reads it when tapped.
		selectedPLObject = getSelectedPartItem(v);
		partDetailsUrl = selectedPLObject.getC2cURL();
		
			Resources res = getResources();
			String addToCart = res.getString(R.string.add_to_cart);
			String showCart = res.getString(R.string.show_cart); 
			
		// The bar is anchored to the tapped row.
		mQuickAction = new QuickActionBar(v);
		
		QuickActionBarActionItem itemDescriptionAction=null;		
		// The details action exists only when the part has a details URL; its title is the part
		// description and its icon is the row's current part image.
		if(partDetailsUrl != null && partDetailsUrl.length() > 0){
			itemDescriptionAction = new QuickActionBarActionItem();
			itemDescriptionAction.setTitle(selectedPLObject.getDescription().toString().trim());
			ImageButton partIcon  = (ImageButton) v
					.findViewById(R.id.partItem_partIcon_ImageButton);
			itemDescriptionAction.setIcon(partIcon.getDrawable());
			itemDescriptionAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if(partDetailsUrl != null && partDetailsUrl.length() > 0){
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
		
		QuickActionBarActionItem partbrandAction =null;
		
		QuickActionBarActionItem addToCartAction = new QuickActionBarActionItem();
		addToCartAction.setTitle(addToCart);
		addToCartAction.setIcon(getResources().getDrawable(R.drawable.add_to_cart));
		addToCartAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Add to cart finds this row's cart layout and reuses the same flow as tapping
				 // the cart directly.
				 RelativeLayout cartButtonLayout =(RelativeLayout) mainPartItemLayout.findViewById(R.id.partItem_cart_Layout);
				cartButtonOnClicked(cartButtonLayout);
				mQuickAction.dismiss();
				mQuickAction = null;
			}
		});
		
		QuickActionBarActionItem showCartbrandAction =new QuickActionBarActionItem(); 
		showCartbrandAction.setTitle(showCart);
		showCartbrandAction.setIcon(getResources().getDrawable(R.drawable.show_cart_item));
		showCartbrandAction.setOnClickListener(new OnClickListener() {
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

		if (itemDescriptionAction != null) {
			mQuickAction.addActionItem(itemDescriptionAction);
		}
		if (partbrandAction != null) {
			mQuickAction.addActionItem(partbrandAction);
		}

		mQuickAction.setAnimStyle(4);
		mQuickAction.show();

	}

	private void cartButtonOnClicked(View v) {
		// v is the cart layout; two parents up is the row container holding the POS field and the
		// availability text, so this depends on the row layout's nesting.
		selectedParentView = (View) v.getParent().getParent();
		partItem_qtyShowInCart_TextView = (TextView) v
				.findViewById(R.id.partItem_qtyShowInCart_TextView);

		partItem_POS_EditText = (EditText) selectedParentView
				.findViewById(R.id.partItem_POS_EditText);
		// POS holds the position written by getView; a non-numeric or out-of-range value throws
		// here.
		selectedPosition = Integer.parseInt(partItem_POS_EditText.getText()
				.toString());
		selectedPLObject = list.get(selectedPosition);

		 partItem_iconInCart_ImageView = (ImageView) v.findViewById(R.id.partItem_iconInCart_ImageView);
		 partItem_availablility_TextView = (TextView) selectedParentView.findViewById(R.id.availability_btn);
		 selectedAvailablility  = partItem_availablility_TextView.getText().toString();
		
		// pop up layout for user interaction
		
		selectedAvailablilityList = selectedPLObject.getLocations();
		
		// First add: the part's order quantity, or 1 when it has none, goes straight through the
		// pricing and availability checks; a part already in the cart opens the quantity picker
		// instead.
		if (!selectedPLObject.isAddedToCart()) {
			OrderQuantityType orderQuantity = selectedPLObject.getLine().getOrderQuantity();
			BigInteger qty=null;
			
			if(orderQuantity != null) {
				qty=orderQuantity.getValue(); 
			} else {
				qty=BigInteger.ONE;
			}
			
			addToCartListener(qty);
		}

		else {

			qa = new MyQuickAction(v);
			// The part is captured because getView reassigns selectedPLObject whenever a row is
			// drawn, so the picker callbacks set it back before acting.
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
			numberPicker
					.setRemoveItemInCartListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							selectedPLObject = pickerPart;
							selectedAvailablilityList = pickerPart.getLocations();
							// Cancel the order
							MPFPGlobals.orderList.cancelOrder(selectedPLObject.getPartUniqueKey(), 1);
							// The cart total shown by the tab bar lives on the host's parent
							// activity and is refreshed after every change.
							FirstChoiceTabBar tabBar = ((FirstChoiceTabBar)listener.getParent());
							tabBar.refreshTotal();
							// After removal the row falls back to the part's default quantity, the
							// default cart icon and the location suited to that quantity.
							BigInteger qty=BigInteger.ONE;
							OrderQuantityType orderQuantity = selectedPLObject.getLine().getOrderQuantity();
							if(orderQuantity !=null)
								qty=orderQuantity.getValue();
							selectedPLObject.setOrderedQty(qty);
							partItem_qtyShowInCart_TextView.setText(""+ qty);
							partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#383838"));
							partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_default);
							// Guards the index into the locations array, which may be null or
							// empty.
							if (null != selectedAvailablilityList && 0 != selectedAvailablilityList.length) {
								partItem_availablility_TextView.setText(selectedAvailablilityList[selectedPLObject.getSuitableLocation(qty)]);
							}
							selectedPLObject.setAddedToCart(false);
							qa.dismiss();
							qa = null;
						}
					});
			numberPicker
					.setAddToCartListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The picker is looked up among the siblings of the tapped button.
							NumberPicker numberPicker = (NumberPicker) ((View) (v.getParent())).findViewById(R.id.pref_num_picker);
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
	
	private void addToCartListener(BigInteger qty){

		// Three outcomes: without pricing an alert is shown and nothing is added; if the quantity
		// is not available a dialog asks first; otherwise the part is added.
		if(!selectedPLObject.checkPricing()) {
			showNoAvailability();
		} else {
			// Check Quantity Availability
			if(!selectedPLObject.isQtyAvailable(qty)) {
				showQtyNotAvailability(qty);
			} else {
				addPart(qty);
			}
		}
	}
	
	private void addPart(BigInteger qty) {
		// The location chosen for this quantity is stored on the part so getView shows that
		// location's text on later draws.
		int selectedPos = selectedPLObject.getSuitableLocation(qty);
		selectedPLObject.setAddedToCart(true);
		selectedPLObject.setOrderedQty(qty);
		
		selectedPLObject.setLocationIndex(selectedPos);
		
	    // The cached row views are updated directly so the tapped row changes before the list
	    // redraws.
	    partItem_qtyShowInCart_TextView.setText(qty.toString());
	    partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));
	    partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
		
		// The order entry is keyed by the part's unique key.
		Order orderItem = new Order(1, selectedPLObject.getPartUniqueKey(), selectedPLObject);
		// add into cart
		MPFPGlobals.orderList.placeOrder(orderItem);
		FirstChoiceTabBar tabBar = ((FirstChoiceTabBar)listener.getParent());
		tabBar.refreshTotal();
		// refresh also redraws and may start the next page when pageNum is 2.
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
	
	private void showQtyNotAvailability(final BigInteger qty) {
		
		// The part is captured because selectedPLObject may be reassigned by getView before the
		// user answers.
		final PLObject dialogPart = selectedPLObject;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.qty_unavailable));
		builder.setIcon(R.drawable.failure);
		builder.setTitle(R.string.alert_dialog_title);
		
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedPLObject = dialogPart;
				// OK adds the part even though the quantity check failed; Cancel leaves the cart
				// unchanged.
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
	
	private PLObject getSelectedPartItem(View v) {

		// Besides returning the part, this sets selectedPosition and selectedPLObject as side
		// effects; v must contain the POS field.
		partItem_POS_EditText = (EditText) v
				.findViewById(R.id.partItem_POS_EditText);
		selectedPosition = Integer.parseInt(partItem_POS_EditText.getText()
				.toString());
		selectedPLObject = (PLObject) list.get(selectedPosition);

		return selectedPLObject;
	}

	/**
	 * This adapter is used for updating Partslist view.
	 */
	public class MyAdapter extends ArrayAdapter<PLObject> {
		/**
		 * Row layout inflater and the layout id given to the constructor.
		 */
		private LayoutInflater inflater;
		private int layoutId;
		/**
		 * Separate loaders for part thumbnails and brand logos.
		 */
		private ImageLoader partImageLoader;
		private ImageLoader brandImageLoader;
		
		public MyAdapter(Context context, int textViewResourceId,
				List<PLObject> objectList) {
			// Resource 0 is passed to the superclass because getView inflates layoutId itself; the
			// parameter named textViewResourceId is really the row layout.
			super(context, 0, objectList);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = textViewResourceId;
			partImageLoader = new ImageLoader(mContext);
			brandImageLoader = new ImageLoader(mContext);
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// convertView is not reused: each call inflates a new row, so all listeners below go
			// on a new view and nothing from a previously shown part carries over.
			final View view = inflater.inflate(layoutId, parent, false);
			ViewHolder holder = null;
			holder = new ViewHolder();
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
			
			// labels
			holder.listLabel = (TextView) view.findViewById(R.id.partItem_lableListPrice_TextView);
			holder.costLabel = (TextView) view.findViewById(R.id.partItem_lableCostPrice_TextView);
			
			holder.listCoreLabel = (TextView) view.findViewById(R.id.tv_label_list_coreprice);
			holder.costCoreLabel =(TextView) view.findViewById(R.id.tv_label_cost_coreprice);
			
			holder.brandTv = (TextView) view
					.findViewById(R.id.tv_partItem_brand);

			// Tapping the row body opens the quick-action bar for that row.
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

			holder.partItem_availablility_TextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						
					// The availability text's grandparent is the row container with the POS field.
					selectedParentView = (View) v.getParent().getParent();
					partItem_POS_EditText = (EditText) selectedParentView.findViewById(R.id.partItem_POS_EditText);
					selectedPosition = Integer.parseInt(partItem_POS_EditText.getText().toString());
					selectedPLObject = (PLObject) list.get(selectedPosition);
					
					selectedAvailablilityList = selectedPLObject.getLocations();
					
					// Opens the popup at the first location whose text contains the text now
					// shown, e.g. locations ["L1", "L2"] with "L2" shown open at index 1; if none
					// matches, nothing opens.
					if(null != selectedAvailablilityList &&  0 != selectedAvailablilityList.length) {
						partItem_availablility_TextView = (TextView) v.findViewById(R.id.availability_btn);
						selectedAvailablility = partItem_availablility_TextView.getText().toString();
						selectedPLObject = (PLObject) list.get(selectedPosition);
						// Open the availability popup at the location currently shown
						int selectedPos = 0;
						for (String availablility : selectedAvailablilityList) {
							if (availablility.contains(selectedAvailablility)) {
								new ShowPartAvailability(getActivity(), selectedAvailablilityList, partItem_availablility_TextView, selectedPos, selectedPLObject);
								return;
							}
							selectedPos++;
						}
					}
					
				}
			});
			
			// Drawing a row sets the shared selectedPLObject to that row's part, which is why
			// every row handler resolves its part again from POS.
			selectedPLObject = getItem(position);
			// US symbols keep the decimal separator a point whatever the device locale.
			DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat,
					new DecimalFormatSymbols(Locale.US));
			
			String description_text = Utils.decodeData(selectedPLObject.getDescription());
					
			// Only parts with a details URL get the link color and a tap handler that opens the
			// details screen.
			if(selectedPLObject.getC2cURL() != null && selectedPLObject.getC2cURL().length() > 0) {
				
				holder.partItem_description_TextView.setTextColor(Color.parseColor("#1C9BE8"));
				holder.partItem_description_TextView.setText(description_text);
				holder.partItem_description_TextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The description's grandparent is passed so getSelectedPartItem can reach
						// the POS field.
						selectedParentView = (View) v.getParent().getParent();
						
						selectedPLObject = getSelectedPartItem(selectedParentView);
						partDetailsUrl = selectedPLObject.getC2cURL();
						
						if(partDetailsUrl != null && partDetailsUrl.length() > 0){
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
			
			// The extended description is rendered as HTML; tapping it shows the full text in a
			// dialog that can only be closed with OK.
			if(selectedPLObject.getExtendedDescription() != null && selectedPLObject.getExtendedDescription().length() > 0) {
				holder.extended_part_description.setVisibility(View.VISIBLE);
				holder.extended_part_description.setText(Html.fromHtml(selectedPLObject.getExtendedDescription()));
				holder.extended_part_description.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedParentView = (View) v.getParent().getParent();
						AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
						
						Resources res = getResources();
						
						String okMsg = res.getString(R.string.ok_btn);
						selectedPLObject = getSelectedPartItem(selectedParentView);
						String msg = selectedPLObject.getExtendedDescription();
						dialog.setTitle(getString(R.string.extended_part_desc));
						dialog.setCancelable(false);
						
						dialog.setMessage(Html.fromHtml(msg));
						dialog.setButton(okMsg, new DialogInterface.OnClickListener() {
							
							@Override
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
			
			// Uses the first asset typed THUMB, matched ignoring case; a part with no assets gets
			// an invisible icon, and a part without a product is left unchanged.
			if (MPFPGlobals.showThumbNails) {
				if (product != null) {
					// This local list hides the list field inside the block.
					List<DigAssetType> list = DigAssetMap.getDigAssets(selectedPLObject.getProduct().getPartNumber());
					if (null != list && 0 < list.size()) {
						for (DigAssetType assetItem : list) {
							if (assetItem.getType().getValue().equalsIgnoreCase("THUMB")) {
								int imageSize = MPFPGlobals.getImageSize(holder.partItem_partIcon_ImageButton);
								partImageLoader.displayImage(holder.partItem_partIcon_ImageButton, assetItem.getUrl(), imageSize, imageSize);
								break;
							}
						}
						holder.partItem_brandIcon_ImageButton
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
									}
								});
					} else {
						holder.partItem_partIcon_ImageButton.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				holder.partItem_partIcon_ImageButton.setVisibility(View.INVISIBLE);
			}

			// The brand name and a file name of the form brand_brandId are passed to the brand
			// image loader.
			String fileName = "", brand = "";
			
			if (selectedPLObject.getLine() != null) {
				if (selectedPLObject.getLine().getOrderItem() != null) {
					if (selectedPLObject.getLine().getOrderItem().getBrand() != null) {
						brand = selectedPLObject.getLine().getOrderItem().getBrand();
						fileName = brand + "_" + selectedPLObject.getLine().getOrderItem().getBrandId().toString();
					}
				}
			}
			// Stays true unless a BRAND asset is found; when true, the brand text replaces the
			// icon, or the icon is hidden when there is no brand name.
			boolean isBrandTextShow = true;
			if (product != null) {
				List<DigAssetType> list = DigAssetMap.getDigAssets(selectedPLObject.getProduct().getPartNumber());
				if (null != list && 0 < list.size()) {
					for (DigAssetType assetItem : list) {
						if (assetItem.getType().getValue().equalsIgnoreCase("BRAND")) {
							int imageSize = MPFPGlobals.getImageSize(holder.partItem_brandIcon_ImageButton);
							brandImageLoader.displayBrandImage(holder.partItem_brandIcon_ImageButton, holder.brandTv, assetItem.getUrl(), fileName, brand, imageSize, imageSize );
							isBrandTextShow = false;
							break;
						}
					}
					holder.partItem_brandIcon_ImageButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					});
				} else {
					holder.partItem_brandIcon_ImageButton.setVisibility(View.INVISIBLE);
				}
			}

			if (isBrandTextShow) {
				
				// With no brand name the later INVISIBLE call overrides GONE, so the icon keeps
				// its space.
				holder.partItem_brandIcon_ImageButton.setVisibility(View.GONE);
				if (brand!=null && brand.length()>0) {
					holder.brandTv.setText(brand);
					 holder.brandTv.setVisibility(View.VISIBLE);
					
				} else {
					holder.partItem_brandIcon_ImageButton
							.setVisibility(View.INVISIBLE);
				}

			}

			holder.partItem_partNumber_TextView.setText(selectedPLObject.getPartNumberLineCode());
			
			BigDecimal clp=getItem(position).getCoreListPrice();
			BigDecimal ccp=getItem(position).getCoreCostPrice();
			
			// Both core prices null hide them; if either is positive, a missing or zero side is
			// shown as zero, e.g. a list core of 12.50 with no cost core shows 12.50 and 0; any
			// other mix hides both prices and their labels.
			if (clp==null && ccp==null){
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);
				
			}else if ( (clp!=null && clp.compareTo(BigDecimal.ZERO)>0)
					   || (ccp!=null && ccp.compareTo(BigDecimal.ZERO)>0 ) ) {
				
				if (clp==null  || clp.compareTo(BigDecimal.ZERO)==0) {
					clp=BigDecimal.ZERO;
				}
				if (ccp==null || ccp.compareTo(BigDecimal.ZERO)==0) {
					ccp=BigDecimal.ZERO;
				}
				
				// Both formatted values go to each padding helper, which builds the shown list or
				// cost text from the pair.
				holder.partItem_coreListPrice_TextView.setText("$"+ MPFPGlobals.getPaddedListPrice(df.format(clp),df.format(ccp) ) );
				holder.partItem_coreCostPrice_TextView.setText("$" + MPFPGlobals.getPaddedCostPrice(df.format(clp),df.format(ccp) ));
				
			holder.listCoreLabel.setText(getString(R.string.core_label));
			holder.costCoreLabel.setText(getString(R.string.core_label));
				
				holder.partItem_coreCostPrice_TextView.setVisibility(View.VISIBLE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.VISIBLE);
			} 
			else {
				holder.partItem_coreListPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setText("");
				holder.partItem_coreCostPrice_TextView.setVisibility(View.GONE);
				holder.partItem_coreListPrice_TextView.setVisibility(View.GONE);
				holder.costCoreLabel.setVisibility(View.GONE);
				holder.listCoreLabel.setVisibility(View.GONE);
			}

			selectedAvailablilityList = selectedPLObject.getLocations();
			// Parts without pricing show the call-for-price and call-for-availability texts;
			// resources is set in displayParts, so rows need displayParts to have run first.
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
				holder.partItem_listPrice_TextView.setText("$"
						+ MPFPGlobals.getPaddedListPrice(
								df.format(getItem(position)
										.getListPrice()), 
								df.format(getItem(position)
										.getCostPrice())));
				holder.partItem_costPrice_TextView.setText("$"
						+ MPFPGlobals.getPaddedCostPrice(df
								.format(getItem(position)
										.getListPrice()), df
								.format(getItem(position)
										.getCostPrice())));
				// Indexed by the part's stored location index, so when pricing exists the
				// locations array must be non-null and that index must be in range.
				holder.partItem_availablility_TextView.setText(selectedAvailablilityList[selectedPLObject.getLocationIndex()]);
			}

			// The row position is written into the hidden POS field; each row handler reads it
			// back to find the part in list.
			holder.partItem_POS_EditText.setText(position + "");
			/** show the cart price color  for parts with transaction applied**/
			if(selectedPLObject.isAddedToCart()){
				holder.partItem_qtyShowInCart_TextView.setTextColor(Color.parseColor("#026702"));
				holder.partItem_iconInCart_ImageView.setImageResource(R.drawable.shopping_cart_selected);
			}
			holder.partItem_qtyShowInCart_TextView.setText(""+ selectedPLObject.getOrderedQty());

			
			return view;
		}
	}


/**
 * Holds the view references of one row for use inside getView; a new holder is built on each
 * getView call and is not attached to the row.
 */
public static class ViewHolder {
	public LinearLayout partItem_mainLayout;
	public TextView partItem_description_TextView;
	public TextView extended_part_description;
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
	
	public TextView listLabel;
	public TextView costLabel;
	public TextView listCoreLabel;
	public TextView costCoreLabel;
	
	public TextView brandTv;

}
	/**
	 * The filter button opens the filter screen only when the server returned filters for this
	 * list; otherwise the tap is ignored.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pl_filter_sort_btn:
				if (Utils.isValidArrayList((ArrayList) MPFPGlobals.hpFilter)) {
					showFilterList();
				}
				break;

			default:
				break;
			}
			
		}
	};

	public void refresh() {
		try{
		
			if (listView != null) {
			adapter.notifyDataSetChanged();
				// Footer and paging are handled only when the row count changed since the last
				// refresh.
				if(refreshDataCount !=list.size()){
					refreshDataCount=list.size();
					// The footer stays while more pages remain, e.g. pageNum 1, page size 25 and a
					// total of 60 give 25 < 60.
					if(list.size()!=0 && (pageNum * MPFPGlobals.partListPageSize < Globals.numTotalHPParts)){
						if(listView.getFooterViewsCount()==0)
							listView.addFooterView(footerView);
					}else{
						listView.removeFooterView(footerView);
					}
				if (listView.getCount() > 0) {
					parentView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			// Fetch the next page when on page 2
				if (pageNum == 2) {
				showPartList = new ShowPartList().execute(pageNum
						* MPFPGlobals.partListPageSize, Globals.podUrl
						+ MPFPConstants.PartsPerPage);
			} else {
				adapter.notifyDataSetChanged();
				listView.scrollTo(0, scrolledItem);
			}
		}
				}
	}catch (Exception e) {
		// Any exception is logged and the list is left as it was.
		Log.d("MYPLACE4PARTSTAB", "Exception in refresh PartList" + e.getMessage());
	}
	}

	/** Clear the List */
	public void clearList(boolean clearGlobals) {
		// Only a full clear also cancels the running task and empties the global part lists.
		if (clearGlobals) {
			if (MPFPGlobals.aHardPart_PartSearchList != null)
				MPFPGlobals.aHardPart_PartSearchList.clear();
			if (showPartList != null)
				showPartList.cancel(true);
			if (MPFPGlobals.hardPartPartList != null)
				MPFPGlobals.hardPartPartList.clear();
		}
		if (selectedPLObject != null)
			selectedPLObject = null;
	}

	/***
	 * Cancels the running query and clears the part list.
	 */
	public void dialogCancel() {
	// showPartList must be non-null here, so a load must already have been started.
	RESTApi.cancelQuery();
	showPartList.cancel(true);
	Globals.isPartListLoading = false;
	listView.removeFooterView(footerView);
	if (MPFPGlobals.hardPartPartList != null)
	MPFPGlobals.hardPartPartList.clear();
	}

	/**
	 * Cancels any running task when the fragment stops.
	 */
	@Override
	public void onStop() {
		// The loading flag is cleared so other code does not see a load that was cancelled with
		// the fragment.
		if (showPartList != null)
			showPartList.cancel(true);
		Globals.isPartListLoading = false;

		super.onStop();
	}


	/**
	 * Executes the http request for showing parts
	 */
	private AsyncTask<Object, Object, Object> showPartList;

	/**
	 * Fetches one page: onPreExecute resets the cancel and error globals and shows progress on the
	 * first load, doInBackground requests the page at pageNum into currentPartList, and
	 * onPostExecute shows an error or appends the page.
	 */
	class ShowPartList extends AsyncTask<Object, Object, Object> {

		private ProgressDialog dialog;
		private AlertDialog errDialog;
		@Override
		protected void onPreExecute() {
			// For a new Job clear the cancelled flag.
					MPFPGlobals.isCancelled = false;
					// Clear the last error message
					MPFPGlobals.lastErrMsg = "";
					// isProgressDialogDisplayed keeps a second task from showing the dialog again
					// while the first page is loading.
					if (isFirstTimeSync && !isProgressDialogDisplayed) {
						isProgressDialogDisplayed = true;
						list.clear();
						adapter.notifyDataSetChanged();
						listener.showProgressDialog(8);
						
					}
				}

		@Override
		protected Object doInBackground(Object... params) {

			try {
				// The start index is read when the task runs, so a task queued behind another uses
				// the pageNum in effect at that time.
				queryStartIndex = pageNum * MPFPGlobals.partListPageSize;
				// Return if it already a request in progress for the same
				// queryStartIndex
				if (queryStartIndex == lastQueryStartIndex)
					return null;
				// On the first load the old search results and filters are cleared so the filters
				// come from this response.
				if (MPFPGlobals.aHardPart_PartSearchList != null && isFirstTimeSync)
					MPFPGlobals.aHardPart_PartSearchList.clear();
				if(MPFPGlobals.hpFilter != null && isFirstTimeSync)
					MPFPGlobals.hpFilter.clear();
				
				int startIndex = MPFPGlobals.partListPageSize * pageNum;
				
				String url = (String) params[1];
				
				// A request is sent only when none is running, the start index is below the total
				// (or is the first page), and no error is pending; otherwise null is returned and
				// onPostExecute does nothing.
				if (!isConcurrentQuery && (queryStartIndex < Globals.numTotalHPParts || queryStartIndex == 0) &&
						MPFPGlobals.lastErrMsg == "") {
					
					Globals.isPartListLoading = true;
					// Set here on the background thread and read by the scroll listener on the UI
					// thread.
					isConcurrentQuery = true;
					
					Map map;
					// A fresh navigation sends the selections held in the globals; a recent
					// navigation sends null selections with the flag set and the stored
					// serverQuery.
					if(!isFromRecentNavs) {
					map = PartListNavigation.getNavigationItems("11",
							MPFPGlobals.selectedYear, 
							MPFPGlobals.selectedMake, 
							MPFPGlobals.selectedModel,
							MPFPGlobals.selectedEngine, 
							MPFPGlobals.selectedPartCategory, 
							MPFPGlobals.selectedPartGroups, 
							MPFPGlobals.selectedPartSegments,
							MPFPGlobals.selectedSpecConds, 
							startIndex,
							false,
							null,
							url,
							mContext,filterList);
					} else {
						map = PartListNavigation.getNavigationItems("11",
								null, null, null,
								null, null, null, 
								null, null, 
								startIndex,
								true,
								serverQuery,
								url,
								mContext,filterList);
					}
					// Recorded only after the request returns, so a request that throws leaves it
					// unchanged and the same page can be tried again.
					lastQueryStartIndex = queryStartIndex;

					MPFPGlobals.aHardPart_PartSearchList = Utils.getPartList(map, false);
					// Filters come from the first response that has them; later pages keep them.
					if(!Utils.isValidArrayList((ArrayList) MPFPGlobals.hpFilter)) {
						MPFPGlobals.hpFilter = Utils.getFilter(map, "HARDPART_PARTLIST");
					}
					if (MPFPGlobals.aHardPart_PartSearchList != null
							&& MPFPGlobals.aHardPart_PartSearchList.size() != 0) {
						// currentPartList gets the parts that getAvailablePart returns for this
						// page; onPostExecute appends them on the UI thread.
						currentPartList = MPFPGlobals.getAvailablePart(MPFPGlobals.aHardPart_PartSearchList);
						MPFPGlobals.hardPartPartList = list;

					} else {
							// An empty page sets the no-parts message unless an error is already
							// set, so onPostExecute shows it in the error dialog.
							Globals.isPartListLoading = false;
							if (!Utils.isValidString(MPFPGlobals.lastErrMsg)){
								getResources();
								String noRecords=getString(R.string.no_parts_found);
								MPFPGlobals.lastErrMsg=noRecords;
							}
					}
				} else {
					Globals.isPartListLoading = false;
					return null;
				}
			} catch (Exception e) {
				// Keep the first error message for display
				Log.d("MYPLACE4PARTSTAB", "Exception in PartList" + e.getMessage() + ","
								 + e.toString()+"," + e.getLocalizedMessage());

				// The first error message is kept; later ones do not replace it.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
					MPFPGlobals.lastErrMsg = e.toString();

			} finally {
				isConcurrentQuery = false;
			}
			// A non-null result is returned even after an error, so onPostExecute can show the
			// error dialog.
			if (isCancelled()) {
				return null;
			}
			return new Integer(1);
		}
		
		@Override
		protected void onPostExecute(Object result) {

			// A null result, from a skipped, refused or cancelled request, changes nothing.
			if (result != null) {
				// The first result closes the progress dialog and ends the first-load phase.
				if (isProgressDialogDisplayed
						&& listener.dialog != null) {
					listener.dismissProgressDialog();
					isFirstTimeSync = false;
					isProgressDialogDisplayed = false;
				}

				if (MPFPGlobals.lastErrMsg != null
						&& MPFPGlobals.lastErrMsg.length() > 0) {

					// Forced upgrade requested
					if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
						listener.dismissProgressDialog();
						Utils.doForceUpgrade(mContext,
								getActivity()
										.getString(
												R.string.alert_dialog_title),
								getActivity().getString(
										R.string.version_confirmation),
								getActivity().getString(R.string.ok_btn),
								getString(R.string.could_not_open_market));
					} else {
						// && binds tighter than ||, so the error is dropped when the flipper shows
						// child 1, or child 2 with both spec lists non-empty; child 2 with an
						// empty spec list still gets the dialog.
						int pos = HardPartTab.viewFlipper.getDisplayedChild();
						if (!isFromRecentNavs) {
							if (pos == 1 || pos == 2
							&& Utils.isValidArrayList((ArrayList) MPFPGlobals.aSpecificConditionList) 
							&& Utils.isValidArrayList(MPFPGlobals.selectedSpecConds)){
								return;
							}
						} else { 
							// For a recent navigation with only two screens the error is dropped
							// while the first screen is shown.
							int count = HardPartTab.viewFlipper.getChildCount();
							if (count == 2) {
								if (pos == 0) {
									return;
								}
							} else {
								if (pos == 1 || pos == 2
										&& Utils.isValidArrayList((ArrayList) MPFPGlobals.aSpecificConditionList) && 
										Utils.isValidArrayList(MPFPGlobals.selectedSpecConds)){
									return;
								}
							}
						}
						if (pageNum > 0) {
							RESTApi.cancelQuery();
						}
						
						// A user cancel shows no dialog; for later pages it also clears the error,
						// since doInBackground refuses to send any request while an error is
						// pending.
						if (MPFPGlobals.isCancelled) {
							listener.dismissProgressDialog();
							MPFPGlobals.isCancelled = false;
							if (pageNum > 0) {
								MPFPGlobals.lastErrMsg = "";
							}
							return;
						}
						MPFPGlobals.groupToPart=false;
						
						errDialog = new AlertDialog.Builder(
								getActivity()).create();
						Resources res = mContext.getResources();
						String errMsg = MPFPGlobals.lastErrMsg;
						// The error is cleared before the dialog opens so the next request is not
						// blocked by it.
						MPFPGlobals.lastErrMsg = "";
						String okMsg = res.getString(R.string.ok_btn);
						
						errDialog.setTitle(R.string.alert_dialog_title);
						errDialog.setCancelable(false);
						errDialog.setMessage(errMsg);
						// OK drops the filter history and filter items, returns to the previous
						// screen, and removes the loading footer.
						errDialog.setButton(okMsg,new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												
												if(!(stack == null || stack.isEmpty()) && stack.size() > 0) {
													stack.clear();
												}
												
												if(Utils.isValidArrayList((ArrayList) filterList)) {
													filterList.clear();
												}
												
												errDialog.dismiss();
												
												HardPartTab.showPrevious();
												if(listView != null && footerView != null && listView.getFooterViewsCount() > 0) {
													try {
														listView.removeFooterView(footerView);
													} catch (Exception exp) {}
												}
											}
										});
						errDialog.setIcon(R.drawable.failure);

						listener.dismissProgressDialog();

						errDialog.show();
					}
				} else {
				// The page's parts join the list on the UI thread. pageNum advances only when a
				// page returns parts. An empty page ends paging with a "no parts" message instead.
				list.addAll(currentPartList);
				pageNum++;
				adapter.notifyDataSetChanged();
					refresh();
				Log.d("MYPLACE4PARTSTAB", "Displaying Partlist");
				/** Remove pagination loader when reached the end of the page**/
				if (pageNum * MPFPGlobals.partListPageSize >= Globals.numTotalHPParts) {
					Globals.isPartListLoading = false;
						if(listView != null && footerView != null && listView.getFooterViewsCount() > 0) {
							try {
								listView.removeFooterView(footerView);
							} catch (Exception exp) {}
						}
				}
				// Keeps the old selection index as the previous one before setting the current
				// one.
				TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
				TabGlobals.hpCurrentSelectionIndex = 8;
					listener.dismissProgressDialog();
				}
				 super.onPostExecute(result);
			}
		}

	
}
	
	// URL Query builder
		private String getQuery(String sQuery, List<IndexInputItem> indexInputItemsList) {
			// Parses the decoded stored query, appends the filter items to the input items, writes
			// them into the first index selection, and returns the JSON; on any failure the result
			// is an empty string.
			String query = "";
			try {
				RestQuery sel = (RestQuery) RESTApi
						.parseResponse(URLDecoder.decode(sQuery), RestQuery.class);
				if (sel != null) {
					List<IndexSelection> indexSelections = sel.getIndexSelection();
					List<IndexInputItem> indexInputItems = new ArrayList<IndexInputItem>();
					// Only the last selection's input items are kept.
					for (IndexSelection selection : indexSelections) {
						indexInputItems = selection.getIndexInputItem();
					}
					
					for (IndexInputItem item : indexInputItemsList) {
						indexInputItems.add(item);
					}
					// get(0) throws when there are no selections; the catch then returns the empty
					// query.
					indexSelections.get(0).setIndexInputItem(indexInputItems);

					sel.setIndexSelection(indexSelections);
					ObjectMapper mapper = new ObjectMapper();
					query = mapper.writeValueAsString(sel);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return query;
		}

	private void showFilterList() {
		
		// The filter screen reopens with the most recent pushed selection, or with none when the
		// history is empty.
		List<FilterObject> objects = new ArrayList<FilterObject>();
		if(!(stack == null || stack.isEmpty()) && stack.size() > 0) {
			objects = stack.lastElement();
		}
		new FilterSorting(mContext,this, viewLayout, MPFPGlobals.hpFilter, "HARDPART_PARTLIST", objects);
	}
	
	/**
	 * Hook inherited from PartList; it forwards to displayParts, which restarts the list from page
	 * 0 with the given filters and sort order.
	 */
	@Override
	public void getParts(List<IndexInputItem> fList,List<IndexInputItem> sortList, List<FilterObject> sList, boolean isCleared) {
		displayParts(fList,sortList, sList, isCleared);
	}
}
