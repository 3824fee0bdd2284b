/*
 * Shows vehicle years in a three-column grid and lets the user either tap one year or jump
 * straight to a full year, make, model and engine choice through a shorthand search dialog. On
 * activity creation, years come from the full cache when it holds at least 41 entries, otherwise
 * from a cached response, otherwise from the background task ShowYear, which fetches, caches and
 * reports errors through MPFPGlobals.lastErrMsg. Choices are stored in static MPFPGlobals fields,
 * and the host activity, cast to HardPartTab, is told which view to show next through show(1) or
 * show(4). Both adapters are bound to list fields that are cleared and refilled in place, so their
 * contents change only through those lists followed by notifyDataSetChanged.
 */
package com.gallebex.mpfp.hp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.data.YearNavigation;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.datacache.Mapper;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

/**
 * YearFragment lists the vehicle years to choose from.
 */
public class YearFragment extends Fragment {
	private View parentView;
	/**
	 * Backing list of the grid adapter built in onCreateView; it is only cleared and appended to,
	 * never replaced, so the adapter keeps seeing the current items.
	 */
	private List<NavigationItem> list=new ArrayList<NavigationItem>();
	private HardPartTab listener;
	private GridView gridView;
	private MyAdapter adapter;
	private Context mContext;
	private DbWrapper dbWrapper = new DbWrapper();
	private NavigationResponse data = null;
	private Button shortHandBtn;
	private View shortHandView;
	private ListView shortHandLv;
	private EditText shortHandEt ;
	private ShortHandAdapter shortHandAdapter;
	/**
	 * myList holds every shorthand entry read from the database, filteredList holds the result of
	 * narrowing by the typed words, and displayList backs the dialog's adapter.
	 */
	private List<String> myList = new ArrayList<String>();
	private List<String> filteredList = new ArrayList<String>();
	private List<String> displayList = new ArrayList<String>();
	private ImageButton clearSrh;
	private AlertDialog engineDlg;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		// The host activity must implement HardPartTab, or this cast throws ClassCastException.
		listener=(HardPartTab)activity;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		listener=(HardPartTab)getActivity();
		// Clearing the selection means no grid cell is highlighted until the user taps one.
		MPFPGlobals.selectedYear = null;	
		
		ArrayList<NavigationItem> list = dbWrapper.getFullCacheAllYears(mContext);
		// The full cache is used only when it has 41 or more years; a null or shorter result falls
		// back to the stored response, and only if that is also null does a network fetch start.
		if(list==null || list.size()<41)
		{
			data = dbWrapper.getAllYears(mContext);
			if(data==null)
				showYear = new ShowYear().execute();
			else
			{
				MPFPGlobals.aYearList = Utils.getNavigationItemsList(data);
				reloadData(MPFPGlobals.aYearList);
			}
		}
		else
		{
			MPFPGlobals.aYearList = list;
			reloadData(MPFPGlobals.aYearList);
		}
		
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView=  inflater.inflate(R.layout.year_layout, container, false);
		this.gridView = (GridView) parentView.findViewById(R.id.year_GridView);
		
		// onAttach runs before onCreateView, so mContext is already set when the adapter is built.
		adapter = new MyAdapter(mContext, R.layout.year_chlidview, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(clickListener);
		// The shorthand list is not read while a cache update runs; the button click below retries
		// the load when myList is still null or empty.
		if(!Globals.cacheUpdateInProgress)
		{
			myList= dbWrapper.getShortHandList(mContext);
		}
		shortHandBtn = (Button) parentView.findViewById(R.id.btn_shorthand);
		shortHandBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Globals.cacheUpdateInProgress)
				{
					if(myList==null || myList.isEmpty())
						myList= dbWrapper.getShortHandList(mContext);
					clearShortHandList();
					showShortHandPopUp();
				}
				
			}
		});
		return parentView;
	}
	
	
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View v, final int position, final long id) {

        	TabGlobals.hpPreviousSelectionIndex=TabGlobals.hpCurrentSelectionIndex;
        	TabGlobals.hpCurrentSelectionIndex=0;

        	final ArrayAdapter<NavigationItem> adapter = (ArrayAdapter<NavigationItem>)parent.getAdapter();
        	// Storing the tapped item globally and then refreshing lets getView highlight it, and
        	// isShortHandNav false marks ordinary step-by-step navigation.
        	MPFPGlobals.selectedYear = adapter.getItem(position);
        	MPFPGlobals.isShortHandNav=false;
        	refresh();
        	if(listener!=null)
        		listener.show(1);
        }
    };
    
	/**
	 * Empty the list.
	 * @param clearGlobals whether the global year list is cleared too.
	 */
	public void clearList(boolean clearGlobals)
	{
		// reloadData passes false because it is usually given MPFPGlobals.aYearList itself, and
		// clearing that list here would empty its input before transform reads it.
		if(clearGlobals && MPFPGlobals.aYearList!=null)
		{
			MPFPGlobals.aYearList.clear();
		}
		if(list!=null)
		{
			list.clear();
		}
		refresh();
	}
	
	private void refresh(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds items to the list.
	 * @param aYearList Collection of NavigationItems.
	 */
	public void reloadData(List<NavigationItem> aYearList){
		clearList(false);
		// For null or empty input the grid stays empty and yearView keeps its current visibility.
		if(aYearList!=null && aYearList.size() > 0)
		{
			// transform appends the reordered items to list; its return value is always null and
			// is not used.
			transform(aYearList,3);
			refresh();			
			listener.yearView.setVisibility(View.VISIBLE);
		}
			
	}
	
	/**
	 * Reorders the items so that the grid shows them column by column.
	 */
	private List<NavigationItem> transform(List<NavigationItem> mList,int cols) {
	    // The grid fills row by row, so output slot i sits at row i/cols and column i%cols; pos
	    // picks the source item that belongs there when reading down the columns, with the first
	    // size%cols columns one item taller. Example: size 7, cols 3 gives rows 3 and remainder 1,
	    // producing order 0,3,5,1,4,6,2, so the columns read 0-1-2, 3-4 and 5-6.
	    int size = mList.size();
	    int rows = (int)Math.ceil((float)size/cols);
	    for (int i = 0; i < size; i++) {
	        int pos = i%cols*rows+i/cols;
	        if (i%cols>size%cols) pos-=size%cols;
	        list.add(mList.get(pos));
	    }
	   return null;
	}

	public class MyAdapter extends ArrayAdapter<NavigationItem> {

		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layout, List<NavigationItem> items) {
			// The resource id passed to the superclass is 0 because getView inflates layoutId
			// itself.
			super(context, 0, items);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = layout;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A new row view gets a holder stored as its tag; a recycled view reuses that holder
			// instead of searching the layout again.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.yearButton = (TextView) convertView.findViewById(R.id.year_Label);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			NavigationItem data = getItem(position);
			holder.yearButton.setText(data.getValue());

        	// Only the item equal to MPFPGlobals.selectedYear gets back_color_1; every other cell
        	// is reset to back_color_0, which matters because recycled views may carry an old
        	// highlight.
        	if (MPFPGlobals.selectedYear!=null && MPFPGlobals.selectedYear.equals(data))
        	{
        		holder.yearButton.setBackgroundResource(R.color.back_color_1);
        	}
        	else
        	{	
        		holder.yearButton.setBackgroundResource(R.color.back_color_0);
        	}
			
						
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	private AsyncTask showYear;
	class ShowYear extends AsyncTask {
		private AlertDialog errDlg;
		@Override
		protected void onPreExecute() {
			
			listener.showProgressDialog(0);

		}
		@Override
		protected Object doInBackground(Object... arg0) {
			// The message is reset at the start, so a non-empty value at the end comes from this
			// run and sends onPostExecute down the error path.
			MPFPGlobals.lastErrMsg = "";
			try
			{
				if(MPFPGlobals.aYearList!=null)
					MPFPGlobals.aYearList.clear();
				Log.d("MYPLACE4PARTSTAB","Requesting Year Navigation");
				if(data==null)
				{
					data= YearNavigation.getNavigationResponse("11", mContext);
				}
				if(data!=null)
				{
					MPFPGlobals.aYearList = Utils.getNavigationItemsList(data);
					// A response is cached only when it yields at least one item.
					if(MPFPGlobals.aYearList !=null && MPFPGlobals.aYearList.size()>0)
						dbWrapper.cacheAllYears(Mapper.getString(data), mContext);
				}
				// The zero-results text is used only when nothing earlier in this run set a
				// message.
				if((MPFPGlobals.aYearList == null || MPFPGlobals.aYearList.size() == 0) && !Utils.isValidString(MPFPGlobals.lastErrMsg) )
				{
					String noRecords = getResources().getString(R.string.zero_results);
					MPFPGlobals.lastErrMsg = noRecords;
				}	
			}
			catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB","Exception in Year "+e.getMessage()+","+e.toString()+","+e.getLocalizedMessage());
				// The exception text is kept only if no message was already recorded.
				if(!Utils.isValidString(MPFPGlobals.lastErrMsg))
				{
					MPFPGlobals.lastErrMsg =e.toString();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if(MPFPGlobals.lastErrMsg!=null && MPFPGlobals.lastErrMsg.length()>0) 
    		{
				// A message equal to "Force Upgrade", ignoring case, opens the upgrade prompt
				// instead of the error dialog.
				if(MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade"))
				{
					listener.dismissProgressDialog();
					String actTitle = YearFragment.this.getActivity().getString(R.string.alert_dialog_title);
					String actContent = YearFragment.this.getActivity().getString(R.string.version_confirmation);
					String okBtn = YearFragment.this.getActivity().getString(R.string.ok_btn);
					String cMrkt = getString(R.string.could_not_open_market);
					Utils.doForceUpgrade(mContext, actTitle, actContent, okBtn, cMrkt);
				}
				else
				{
					 errDlg = new AlertDialog.Builder(YearFragment.this.getActivity()).create();
					 errDlg.setTitle(R.string.alert_dialog_title);
					 errDlg.setCancelable(false);
					 Resources res = getResources();
					 // The message is copied and the global cleared so the next fetch starts
					 // empty; pressing OK closes the dialog and navigates back.
					 String cpy = MPFPGlobals.lastErrMsg;
					 MPFPGlobals.lastErrMsg = "";
					 String msg= res.getString(R.string.ok_btn);

					 errDlg.setMessage(cpy);               
					 errDlg.setButton(msg, new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 errDlg.dismiss();        
							 listener.onBackPressed();       
						 }
					 });   
					 errDlg.setIcon(R.drawable.failure);
					 listener.dismissProgressDialog();
					 errDlg.show();
				}
     		}
			     			
			else
			{

				// Success path: fill the grid, record the previous selection index and reset the
				// current one to 0, then hide progress.
				reloadData(MPFPGlobals.aYearList);
				TabGlobals.hpPreviousSelectionIndex=TabGlobals.hpCurrentSelectionIndex;
				TabGlobals.hpCurrentSelectionIndex=0;
				listener.dismissProgressDialog();
			}
			super.onPostExecute(result);
		}
	}
	
	public void dialogCancel()
	{
		// Cancels the year fetch, hides the progress dialog and navigates back.
		showYear.cancel(true);
		listener.dismissProgressDialog();
		listener.onBackPressed();
	}
	
	
	public class ViewHolder {
		public TextView yearButton;
	}
	
	/**
	 * Clear the ShortHand List.
	 */
	private void clearShortHandList()
	{
		if(displayList!=null)
		{
			displayList.clear();
		}
	}
	
	/**
	 * Display the items in the ShortHand List.
	 */
	private void refreshShortHand(){
		shortHandAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reload the ShortHand List.
	 * @param list Collection of items.
	 */
	private void reloadShortHand(List<String> list)
	{
		// Items are copied into displayList rather than the field being replaced, because
		// shortHandAdapter holds that list.
		clearShortHandList();
		for(String dt : list)
		{
			displayList.add(dt);
		}
		refreshShortHand();
	}
	
	/**
	 * Shows the ShortHand search dialog.
	 */
	private void showShortHandPopUp()
	{
		// Each call builds a new view, adapter and dialog; the button handler clears displayList
		// first, so the list opens empty until text is typed.
		shortHandView = LayoutInflater.from(mContext).inflate(R.layout.shorthand, null);
		shortHandLv = (ListView) shortHandView.findViewById(R.id.lv_search);
		shortHandEt = (EditText) shortHandView.findViewById(R.id.et_shorthand);
		clearSrh = (ImageButton)shortHandView.findViewById(R.id.ib_clear_shorthand);
		clearSrh.setOnClickListener(clearSearchListener);
		shortHandAdapter = new ShortHandAdapter(mContext, R.layout.shorthand_childview, displayList);
		shortHandLv.setAdapter(shortHandAdapter);
		shortHandLv.setOnItemClickListener(listItemClickListener);
		shortHandEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String searchTxt =s.toString();
				// The clear button shows for any text, even spaces, while filtering below needs
				// non-blank text, so blank input leaves the list as it was.
				if(searchTxt.length()>0)
				{
					clearSrh.setVisibility(View.VISIBLE);
				}
				else
				{
					clearSrh.setVisibility(View.GONE);
				}
		
				if(searchTxt.trim().length()>0)
				{
					
					// Each space-separated word is passed to Utils.filterShortHand on the result
					// of the previous word, and filteredList restarts from myList on every
					// keystroke so earlier input does not accumulate.
					String[] arText = searchTxt.split(" ");
					
					if(Utils.isValidArrayList((ArrayList<?>)myList))
					{
						filteredList = myList;
						for(String filterTxt : arText)
						{
								filteredList = Utils.filterShortHand(filteredList, filterTxt);
						}
					}
					if(Utils.isValidArrayList((ArrayList<?>)filteredList))
						reloadShortHand(filteredList);
					else
					{
						// When filtering leaves nothing valid, the dialog list is emptied.
						clearShortHandList();
						refreshShortHand();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The positive button carries the cancel label and only dismisses the dialog.
		engineDlg = new AlertDialog.Builder(getActivity()).setCancelable(false).setView(shortHandView)
	               .setPositiveButton(getString(R.string.cancel_btn),
	                       new DialogInterface.OnClickListener() {
	                           public void onClick(
	                                   DialogInterface dialog,
	                                   int id) {
	                               	dialog.dismiss();               
	                            }})
	               .create();
		engineDlg.show();
	}
	
	
	public class ShortHandAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;
		private int layoutId;

		public ShortHandAdapter(Context context, int layout, List<String> items) {
			super(context, 0, items);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = layout;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShortHandHolder holder = null;

			if(convertView==null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ShortHandHolder();
				holder.tv_shorthand = (TextView) convertView.findViewById(R.id.tv_shorthand);
				convertView.setTag(holder);
			}
			else{
				holder = (ShortHandHolder) convertView.getTag();
			}

			String data = getItem(position);
			holder.tv_shorthand.setText(data);
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
	
	public class ShortHandHolder {
		private TextView tv_shorthand;
	}
	
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View v, final int position, final long id) {

        	final ArrayAdapter<String> adapter = (ArrayAdapter<String>)parent.getAdapter();
        	String filter = adapter.getItem(position);
        	if(Utils.isValidString(filter))
        	{
        		// Entries have the form year:make:model:engine
        		String[] levels =  filter.split(":");
        		// Indexes 0 to 3 follow the year:make:model:engine order; the make lookup is
        		// paired with the model, and the model and engine lookups are each paired with the
        		// other.
        		String yearSel = levels[0];
        		String makeSel = levels[1];
        		String modelSel = levels[2];
        		String engineSel = levels[3];
        		NavigationItem refYear = dbWrapper.getYear(mContext,yearSel.trim());
        		NavigationItem refMake = dbWrapper.getMake(mContext, makeSel.trim(), modelSel.trim());
        		NavigationItem refModel = dbWrapper.getModel(mContext, modelSel.trim(), engineSel.trim());
        		NavigationItem refEng = dbWrapper.getEngine(mContext, engineSel.trim(), modelSel.trim());
        			
            	// Only lookups that return an item overwrite the globals, so a null result keeps
            	// whatever was selected before.
            	if(refYear!=null)
            		MPFPGlobals.selectedYear = refYear;
            	if(refMake!=null)
            		MPFPGlobals.selectedMake = refMake;
            	if(refModel!=null)
            		MPFPGlobals.selectedModel = refModel;
            	if(refEng!=null)
            		MPFPGlobals.selectedEngine = refEng;
            	
            	goToCategory();
        	}
        }
    };
    
    
    private View.OnClickListener clearSearchListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Setting empty text fires onTextChanged, which hides this button and leaves the list
			// unfiltered.
			shortHandEt.setText("");							
		}
	};
	
	private void goToCategory()
	{
		// Clears the search, closes the dialog, asks the host to show view 4 and marks the
		// selection as made through shorthand.
		shortHandEt.setText("");
		if(engineDlg!=null)
		{
			engineDlg.dismiss();
		}
		if(listener!=null)
    		listener.show(4);
		MPFPGlobals.isShortHandNav=true;
	}
}
