/*
 * Static helpers for stream and string conversion, Base64 and bitmap encoding, image decoding with
 * downsampling or resizing, MIME lookup, null-or-empty checks and tagged logging. Most methods log
 * problems through logE or logD and return null or an empty value instead of throwing; the stream
 * copyStream is the exception and rethrows. File images are decoded in two passes, bounds first
 * and then pixels with a sample size from calculateInSampleSize. The byte-array decodeImageFile
 * and getResizedBitmap instead draw onto a new bitmap of exactly the requested size.
 */
package com.gallebex.mpfp.fileutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FileUtils {
	/**
	 * This constant switches logging on for all three log helpers.
	 */
	private static final boolean isPrintLog = true;
	private static final String logTag = "Mpfp FileUtils";

	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed. Errors are logged
	 * and rethrown, so callers can tell that a copy stopped early.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] bytes = new byte[1024];		

			while(true){
				int count = is.read(bytes, 0, 1024);			
				if(count == -1)break;
				os.write(bytes, 0, count);	
			}
		} catch(Exception e) {
			logE("FileUtils-copyStream() : "+e.toString());
			throw e;
		}
	}

	/**
	 * Write errors are logged rather than thrown.
	 */
	public static void copyStream(byte[] byteArr, OutputStream os) {
		try {
			os.write(byteArr);
		} catch(Exception e) {
			logE("FileUtils-copyStream() : "+e.toString());
		}
	}
	
	/**
	 * Line breaks are removed, so "a\nb" becomes "ab". A null stream yields "". The reader is
	 * closed whether or not reading succeeds.
	 */
	public static String inputStreamToString(InputStream is) {		
		String str = "";	

		if(is != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder(); 

			try{
				while(true){
					str = br.readLine();				
					if(str == null)break;		
					sb.append(str);	
				}
			} catch(IOException e){				
				logE("FileUtils-inputStreamToString() : "+e.toString());
			} finally {
				try {
					br.close();
				} catch(IOException e) {
					logE("FileUtils-inputStreamToString() : "+e.toString());
				}
			}

			str = sb.toString();
		} else {
			logE("InputStream is null");
		}

		return str;
	} 

	/**
	 * Encodes as UTF-8 and falls back to the platform default charset if UTF-8 is reported
	 * unsupported; a null str throws.
	 */
	public static InputStream stringToInputStream(String str){		
		ByteArrayInputStream stream;
		
		try{
			stream = new ByteArrayInputStream(str.getBytes("UTF-8"));
		}catch(UnsupportedEncodingException e){
			logE("FileUtils-stringToInputStream() : "+e.toString());
			stream = new ByteArrayInputStream(str.getBytes());
		}

		return stream;
	}


	/**
	 * Takes the text after the last dot, so "report.pdf" looks up "pdf". With no dot, lastIndexOf
	 * gives -1 and the whole name is looked up. Unknown extensions fall back to text/plain.
	 */
	public static String getMimeType(String fileName){
		String fileExtension = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
		String mimeType = "text/plain";								
		String typ = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

		if(typ != null){
			mimeType = typ;
		}

		return mimeType;
	}
	
	/**
	 * Returns null when the file is missing or can't be decoded, because each step passes a null
	 * result through.
	 */
	public static String scaleImageToBase64(String src, int maxX, int maxY){
		return encodeToBase64(scaleImageToByteArr(src, maxX, maxY));
	}
	
	/**
	 * The image is subsampled toward maxX by maxY and then recompressed as JPEG.
	 */
	public static byte[] scaleImageToByteArr(String src, int maxX, int maxY){
		logD("File Source : "+src+" - file not found");
		Bitmap bitmap = null;		
		File file = new File(src);	

		if(file != null && file.exists()){
			bitmap = decodeImageFile(file, maxX, maxY);
		}else{			
			logE("File Source : "+src+" - file not found");			
		}	
		
		return bitmapToByteArr(bitmap);
	}
	
	/**
	 * Null or empty input gives null at each step rather than an exception, though malformed
	 * Base64 still throws from the decoder.
	 */
	public static Bitmap base64ToBitmap(String encodedBase64){		
		return byteArrToBitmap(decodeToBase64(encodedBase64));
	} 
	
    public static Bitmap byteArrToBitmap(byte[] arr)
    {
    	Bitmap bitmap = null;
    	
    	if( arr != null && arr.length > 0){
    		bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
		}else{
			logD("byteArrToBitmap(byte[] arr) - byte array is null or its length is zero");
		}
        
        return bitmap;
    }

    private static String encodeToBase64(byte[] arr)
    {
        String result=null;

		if( arr != null && arr.length > 0){
			result = Base64.encodeToString(arr, Base64.NO_WRAP);
		}else{
			logD("encodeToBase64(byte[] arr) - byte array is null or its length is zero");
		}
        
        return result;
    }

    /**
     * Turns Base64 text into bytes using the NO_WRAP flag; null or empty input gives null.
     */
    private static byte[] decodeToBase64(String encodedBase64)
    {
        byte[] result=null;
        
		if( encodedBase64 != null && encodedBase64.length()>0){
			result = Base64.decode(encodedBase64, Base64.NO_WRAP);

		}else{
			logD("decodeToBase64(String encodedBase64) - encodedBase64 is null or its length is zero");
		}
        
        return result;
    }
    
    /**
     * Compresses as JPEG at quality 100, the highest setting; JPEG keeps no transparency.
     */
    private static byte[] bitmapToByteArr(Bitmap bitmap){
    	byte[] result=null;
    	
		if( bitmap != null){

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
			result = byteArrayOutputStream.toByteArray();
			
		}else{
			logD("bitmapToByteArr(Bitmap bitmap) - bitmap is null");
		}
		
		return result;
    }


	/**
	 * The first pass sets inJustDecodeBounds, so it fills only o.outWidth and o.outHeight without
	 * allocating pixels. The second pass decodes pixels using the sample size derived from those
	 * values. Each pass opens a fresh stream and closes it in finally. Any failure, including a
	 * missing file, is logged and gives null.
	 */
	public static Bitmap decodeImageFile(File file, int reqWidth, int reqHeight){
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(file);
			try {
				BitmapFactory.decodeStream(boundsStream,null,o);
			} finally {
				boundsStream.close();
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = calculateInSampleSize(o, reqWidth, reqHeight);		
			FileInputStream decodeStream = new FileInputStream(file);
			try {
				bitmap = BitmapFactory.decodeStream(decodeStream, null, o2);
			} finally {
				decodeStream.close();
			}
		} catch (FileNotFoundException e) {				
			logE(e.toString());
		} catch (Exception e) {				
			logE(e.toString());
		}

		return bitmap;
	}

	/**
	 * Scales the whole image by the smaller of the width and height ratios and draws it at the top
	 * left of a new reqWidth by reqHeight ARGB bitmap, so the aspect ratio is kept and any
	 * leftover area stays transparent. Example: 400x200 into 100x100 gives ratios 0.25 and 0.5, so
	 * the scale is 0.25 and a 100x50 picture sits on a 100x100 canvas. Bytes that don't decode
	 * lead to an exception here, which returns null.
	 */
	public static Bitmap decodeImageFile(byte[] byteArr, int reqWidth, int reqHeight){
		Bitmap originalImage, decodeImage;
		
		try {
			originalImage = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
		
			float originalWidth = originalImage.getWidth();
			float originalHeight = originalImage.getHeight();

			float scale;
			
			float widthRatio = (float)(reqWidth / originalWidth);
			float heightRatio = (float)(reqHeight / originalHeight);
		
			if(heightRatio < widthRatio){
			    scale = heightRatio;			   
			}else{
			    scale = widthRatio;			    
			}
			
			decodeImage = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(decodeImage);

			float xTranslation = 0.0f;
			float yTranslation = 0.0f;

			Matrix transformation = new Matrix();
			// With a zero translation, the image stays anchored at the origin and is only scaled.
			transformation.postTranslate(xTranslation, yTranslation);
			transformation.preScale(scale, scale);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			
			canvas.drawBitmap(originalImage, transformation, paint);
		} catch(Exception e) {
			logE(e.toString());
			return null;
		}
		
		try {
			// The decoded source is recycled once it has been drawn, since only the new bitmap is
			// returned.
			originalImage.recycle();
		}catch(Exception e) {

		}
		return decodeImage;
	}

	/**
	 * Picks the smaller of the two rounded ratios, which subsamples less and keeps the result
	 * nearer the requested size. Example: 4000x3000 requested at 1000x1000 gives a height ratio of
	 * 3 and a width ratio of 4, so the sample size is 3. If neither side exceeds the request, the
	 * result is 1 and no subsampling happens.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}	

	/**
	 * Whitespace-only strings count as invalid, so "  " gives false.
	 */
	public static boolean isValidString(String str){
		if(str == null || str.trim().length() <= 0){
			return false;
		} else {
			return true;
		}
	}

	public static boolean isValidArrayList(ArrayList<?> list){
		if(list == null || list.size() <= 0){
			return false;
		} else {
			return true;
		}
	}

	public static void logE(String msg) {
		if (isPrintLog)
			Log.e(logTag, msg);
	}
	public static void logI(String msg) {
		if (isPrintLog)
			Log.i(logTag, msg);
	}
	public static void logD(String msg) {
		if (isPrintLog)
			Log.d(logTag, msg);
	}
	
	/**
	 * Fits the image the same way as the byte-array decodeImageFile: aspect ratio kept, anchored
	 * top left, in a reqWidth by reqHeight bitmap. It then recycles originalImage, so the caller's
	 * bitmap can't be used afterwards. Null input gives null.
	 */
	public static Bitmap getResizedBitmap(Bitmap originalImage, int reqWidth, int reqHeight) {
		
		Bitmap decodeImage;
		
		if(originalImage == null){
			decodeImage = null;
		}else{
			
			float originalWidth = originalImage.getWidth();
			float originalHeight = originalImage.getHeight();

			float scale;
			
			float widthRatio = (float)(reqWidth / originalWidth);
			float heightRatio = (float)(reqHeight / originalHeight);
		
			if(heightRatio < widthRatio){
			    scale = heightRatio;			   
			}else{
			    scale = widthRatio;			    
			}
			
			decodeImage = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(decodeImage);

			float xTranslation = 0.0f;
			float yTranslation = 0.0f;

			Matrix transformation = new Matrix();
			transformation.postTranslate(xTranslation, yTranslation);
			transformation.preScale(scale, scale);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			
			canvas.drawBitmap(originalImage, transformation, paint);

			try {
				originalImage.recycle();
			}catch(Exception e) {

			}
		}
		
		return decodeImage;
	}
}
