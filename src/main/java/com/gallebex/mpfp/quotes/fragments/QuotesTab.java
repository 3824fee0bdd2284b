/*
 * Hosts the quote list fragment at position 0 and the quote parts fragment at position 1, and
 * sends requests to them by position. show(id) makes the fragment at id load its data and clears
 * each fragment after it. getFragment does the dispatch, acting on the first set flag in the order
 * clear, cancel, show. showProgressDialog records which fragment asked, so the dialog's Cancel
 * button can call that fragment's dialogCancel, and dismissProgressDialog closes it when loading
 * ends.
 */
package com.gallebex.mpfp.quotes.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.R;

public class QuotesTab extends Activity{

	public Context mContext;
	private FragmentManager fm;
	private FragmentTransaction transaction;
    public View quoteSearchView;
    public View quotes_listView;


    /**
     * Static, so it holds the last requesting position for any instance; read by the Cancel button
     * of the current dialog.
     */
    private static int callerId;
    private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quotes);
		mContext = this;
		fm = getFragmentManager();
		
		quoteSearchView = findViewById(R.id.quote_search_view);    
        quotes_listView = findViewById(R.id.quote_list_view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}
	
	public Context getMainContext()
	{
		return mContext;
	}
    public void show(int id)
    {
    	getFragment(id, true,false,false);
    	
    	// Fragments after id are cleared: show(0) clears position 1, and show(1) runs no loop.
    	for (int pos=id+1; pos < 2; pos++) {
    		getFragment(pos, false,true,false);
    	}
    }
    
    public void showProgressDialog(int id)
	{

	    // A new dialog is built on each call, replacing the reference to any earlier one.
	    callerId = id;
	    dialog = new ProgressDialog(mContext);		
		dialog.setTitle(R.string.progress_dialog_title);
		dialog.setMessage(getString(R.string.progress_dialog_msg));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				//Cancel the running async task.
				getFragment(callerId, false,false,true);
				
			}
		});
		
		dialog.show();
	 
	}
	
	public void dismissProgressDialog()
	{
		// Does nothing if no dialog was created yet or it is already closed.
		if (dialog != null && dialog.isShowing())
		  dialog.dismiss();
	}
    
	public Fragment getFragment(int position,boolean isShow, boolean isClear, boolean isDialog){
		{
			
			Fragment fragment = null;
			FragmentManager fm 		= getFragmentManager();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// With no flag set the method only looks the fragment up and returns it.
			boolean option = false;			
			if (isClear || isDialog || isShow)
				option = true;
			
		    // Positions other than 0 and 1 return null.
		    switch(position){
	        
	        	case 0:
	        		fragment = fm.findFragmentById(R.id.quotes_list_fragment);
	        		if(option){
		        		QuotesListFragment quotes = (QuotesListFragment)fragment;
		        		
		        		if(isClear) {
		        			quotes.clearList(true);
		        			transaction.hide(fragment);
	        			} else if (isDialog) {
	        				quotes.dialogCancel();
	        				
	        			} else if (isShow) {
		        			quotes.displayQuotes();
		        			transaction.commit();
	        		    }
	        		} 
		        	break;
		        case 1:
	        		fragment = fm.findFragmentById(R.id.quotes_parts_fragment);
	        		if (option) {
		        		QuotesPartsFragment quoteParts = (QuotesPartsFragment)fragment;
		        		if(isClear) {
		        			quoteParts.clearList(true);
		        			transaction.hide(fragment);
	        			} else if (isDialog) {
	        				quoteParts.dialogCancel();
	        				
	        			} else if (isShow) { 
		        			quoteParts.displayParts();
		        			transaction.commit();
	        		    }
	        		} 
		        	break;
		        default:	
		        	System.out.println("Invalid Entry!");
		        	break;
	    	}
			
	    	return fragment;
		}
	}
   
	@Override
	public void onBackPressed() {
			
		Intent intent = new Intent(mContext, HomeScreen.class);
		// CLEAR_TOP returns to an existing HomeScreen, removing activities above it, and finish
		// closes this screen as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
        /* close the current screen */
		finish();	
	}
	
}
