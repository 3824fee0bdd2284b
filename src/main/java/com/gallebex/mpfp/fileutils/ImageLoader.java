/*
 * Puts images into ImageView widgets in one of two ways. The first decodes Base64 text directly on
 * the calling thread. The second queues a load that goes through FileCache on a pool of five
 * threads and posts the result back to the UI thread: queueImage, then ImagesLoader on the pool,
 * then BitmapDisplayer on the activity's UI thread. Before each step, imageViewReused consults the
 * imageViews map, and loaded bitmaps are also put into memoryCache. Construction clears both
 * caches.
 */
package com.gallebex.mpfp.fileutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.mpfp.lib.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private Context context;
	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache;
	/**
	 * Maps each view to the file name it currently expects. The weak keys let views be collected,
	 * and the synchronized wrapper allows access from pool threads.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executorService;
	final int stub_id = R.drawable.hourglass_icon;
	
	public ImageLoader(Context _context){
		this.context = _context;
		// With no folder name, files go into the image-type folder directly under the base
		// directory.
		fileCache = new FileCache(this.context, null, FileCache.imageTyp);
		executorService = Executors.newFixedThreadPool(5);		
		clearCache();	
	}				
	
	/**
	 * Treats url as Base64 image data, not as a link. The image is scaled so its longer side
	 * equals imgReqWidth, and on any failure the view is left unchanged.
	 */
	public void displayImage(ImageView iv, String url, int imgReqWidth, int imgReqHeight) {		
		Bitmap bmp = null;
		
		try{
			byte[] data = Base64.decode(url, Base64.DEFAULT);
			bmp = scaleImage(data, imgReqWidth);
		} catch(Exception e) {}
		
		if(bmp != null) {
			iv.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Example: a 200x100 image with bounding 50 gives xScale 0.25 and yScale 0.5; the smaller,
	 * 0.25, yields a 50x25 bitmap. Returns null if the bytes don't decode.
	 */
	private Bitmap scaleImage(byte[] data, int bounding) {
	     Bitmap bitmap = null;
		
		try {
		    
		     bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	     
		     if(bitmap == null) {
		      return null;
		     }
	     
		     int width = bitmap.getWidth();
		     int height = bitmap.getHeight();
	     
		     float xScale = ((float) bounding) / width;
		     float yScale = ((float) bounding) / height;
		     float scale = (xScale <= yScale) ? xScale : yScale;
	     
		     Matrix matrix = new Matrix();
		     matrix.postScale(scale, scale);
	     
		     bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		     
		} catch (Exception e) { }
		
		return bitmap;
	}
	
	/**
	 * Shows the decoded image in ivBrand the same way displayImage does; on failure nothing
	 * changes.
	 */
	public void displayBrandImage(ImageView ivBrand, TextView tvBrand, String url, String fileName, String brandName, int imgReqWidth, int imgReqHeight) {		
		Bitmap bmp = null;
		
		try{
			byte[] data = Base64.decode(url, Base64.DEFAULT);
			bmp = scaleImage(data, imgReqWidth);
			
		} catch(Exception e) {}
		
		if(bmp != null) {
			ivBrand.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Names longer than 30 characters are cut to their last 25, so a 40-character string keeps
	 * characters 15 to 39. Shorter or blank input is returned as is.
	 */
	private String getFileName(String url){
		return (FileUtils.isValidString(url) && url.length() > 30) ? url.substring(url.length() - 25, url.length()) : url;
	}
	
	/**
	 * When there is text, it is shown in tv while loading; otherwise the hourglass stub is shown
	 * in the view. The load is then queued on the pool.
	 */
	private void queueImage(ImageView iv, TextView tv, String base64Str, String fileName, String text, int imgReqWidth, int imgReqHeight, boolean isSaveFile){
		if(!showAlternateView(iv, tv, text)){
			iv.setImageResource(stub_id);
			hideAlternateView(iv, tv);
		}
		ImageToLoad imageToLoad = new ImageToLoad(iv, tv, base64Str, fileName, text, imgReqWidth, imgReqHeight, isSaveFile);
		executorService.submit(new ImagesLoader(imageToLoad));
	}
	
	/**
	 * Returns true, meaning skip, when the view has no expected name or expects a different name
	 * than this request.
	 */
	private boolean imageViewReused(ImageToLoad imageToLoad){
		String tag = imageViews.get(imageToLoad.iv);
		if(tag == null || !tag.equals(imageToLoad.fileName)){
			return true;
		}
		return false;
	}
	
	/**
	 * The image view is made invisible in every case; the return value tells whether text was
	 * shown in its place.
	 */
	private boolean showAlternateView(ImageView iv, TextView tv, String text){
		boolean isSet = false;
		if(tv != null && FileUtils.isValidString(text)){
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
			isSet = true;
		}
		iv.setVisibility(View.INVISIBLE);
		return isSet;
	}
	
	private boolean hideAlternateView(ImageView iv, TextView tv){
		boolean isSet = false;
		if(tv != null){
			tv.setVisibility(View.GONE);
			isSet = true;
		}
		iv.setVisibility(View.VISIBLE);
		return isSet;
	}
	
	public void clearCache(){
		if(memoryCache != null){
			memoryCache.clear();
		}
		
		if(fileCache != null){
			fileCache.clear();
		}
	}
	
	class BitmapDisplayer implements Runnable {
		private Bitmap bmp;
		private ImageToLoad imageToLoad;
		
		public BitmapDisplayer(Bitmap bmp, ImageToLoad imageToLoad){
			this.bmp = bmp;
			this.imageToLoad = imageToLoad;
		}
		
		@Override
		public void run() {
			// This runs on the UI thread, so the views are changed here. The check is repeated
			// because the view may have been given another name while the bitmap was loading.
			if(!imageViewReused(imageToLoad)){ 				
			    if(bmp != null){
			    	imageToLoad.iv.setImageBitmap(bmp);
			    	hideAlternateView(imageToLoad.iv, imageToLoad.tv);
			    } else {
			    	showAlternateView(imageToLoad.iv, imageToLoad.tv, imageToLoad.text);
			    }
			}
		}		
	}
	
	private class ImageToLoad {
		public ImageView iv;
		public TextView tv;
		public String base64Str;
		public String fileName;
		public String text;
		public int imgReqWidth;
		public int imgReqHeight;
		boolean isSaveFile;
		
		public ImageToLoad(ImageView iv, TextView tv, String base64Str, String fileName, String text, int imgReqWidth, int imgReqHeight, boolean isSaveFile){
			this.iv = iv;
			this.tv = tv;
			this.base64Str = base64Str;
			this.fileName = fileName;			
			this.text = text;			
			this.imgReqWidth = imgReqWidth;
			this.imgReqHeight = imgReqHeight;
			this.isSaveFile = isSaveFile;
		}
	}		
	
	class ImagesLoader implements Runnable {
		private ImageToLoad imageToLoad;
		
		public ImagesLoader(ImageToLoad imageToLoad){
			this.imageToLoad = imageToLoad;
		}
		
		@Override
		public void run() 
		{
			if(!imageViewReused(imageToLoad)){ 
				// Reading from the cache, downloading or Base64 decoding all happen here on a pool
				// thread.
				Bitmap bmp = fileCache.getBitmapFromBase64(imageToLoad.base64Str, imageToLoad.fileName, imageToLoad.imgReqWidth, imageToLoad.imgReqHeight, imageToLoad.isSaveFile);			
				if(bmp != null){
					memoryCache.put(imageToLoad.fileName, bmp);
				}
				if(!imageViewReused(imageToLoad)){
					BitmapDisplayer bd = new BitmapDisplayer(bmp, imageToLoad);
					// runOnUiThread needs the view's context to be an Activity; any other context
					// makes this cast throw.
					Activity a = (Activity)imageToLoad.iv.getContext();					
					a.runOnUiThread(bd);
				}
			}
		}		
	}
	
}
