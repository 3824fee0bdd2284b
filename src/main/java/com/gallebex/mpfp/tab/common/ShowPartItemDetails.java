/*
 * Shows the page named by the launching intent's "URL" extra in a full-screen WebView with
 * JavaScript, zoom and fit-to-width enabled. Links open inside the same view. The Close button,
 * the back key and menu item 0 finish the activity. The Refresh button and menu item 1 load the
 * starting URL again. On resume it clears MPFPGlobals.isHomeToChangeTab.
 */
package com.gallebex.mpfp.tab.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.utils.MPFPGlobals;

public class ShowPartItemDetails extends Activity {

	/*
	 * WebView
	 */
	private WebView wb;
	/*
	 * ImageButton Close window
	 * and page refresh
	 */
	private ImageButton close,refresh;
	/*  String Url from Which data needs to be loaded in webpage */
	private String url;
	/*  Context of this activity */
	private Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.c2curl);
        
        getWindow().setFlags(4, 4);    
        mContext = this;
        // The launching intent must carry extras with a "URL" string. This value stays the page
        // that refresh returns to.
        url = getIntent().getExtras().getString("URL");
		wb = (WebView)findViewById(R.id.webview);
		close = (ImageButton)findViewById(R.id.close_btn);   // Close Button
		refresh = (ImageButton)findViewById(R.id.refresh_Btn);  // refresh button
		close.setOnClickListener(clickListener);
		refresh.setOnClickListener(clickListener);
		
		WebSettings webSettings = wb.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		/**
		 * WebView Setting for zooming the page
		 * and fitting it to the screen width
		 */
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		wb.loadUrl(url);
		// The client is set after the first load starts, and every later link then stays in this
		// view.
		wb.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public boolean onKeyUp(int keyEventCode, KeyEvent event) {
        switch (keyEventCode) {
        case KeyEvent.KEYCODE_BACK:
			((Activity)mContext).finish();
            return true;
        }
        return super.onKeyUp(keyEventCode, event);
    }

	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	}
    private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==close){
				((Activity)mContext).finish();
				}
			else if(v==refresh)
			{
				// The view is cleared first and then the stored starting URL is loaded, so refresh
				// always goes back to the first page, not the current link.
				wb.loadUrl("");
				wb.loadUrl(url);
			}
		}
    };

	@Override
	protected void onPostResume() {
		MPFPGlobals.isHomeToChangeTab = false;
		super.onPostResume();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 0 and 1 set here are the ones onOptionsItemSelected switches on.
		menu.add(0, 0, 0,"Close").setIcon(R.drawable.text_clear_default);
		menu.add(0, 1, 0,"Refresh").setIcon(R.drawable.refresh_btn);
		return true;
		
	}
	/*
	 * Handles the selection of an option menu item:
	 * close the activity or reload the page
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {   
		// Close returns false after finishing, while refresh and unknown ids return true.
		case 0:
			((Activity)mContext).finish();
		return false;
		case 1:
			wb.loadUrl("");
			wb.loadUrl(url);
		return true;
		}
		return true;
	}

}
