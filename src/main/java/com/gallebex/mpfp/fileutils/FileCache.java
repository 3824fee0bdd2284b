/*
 * Keeps files in one directory chosen at construction and offers saving, reading, deleting and
 * clearing by file name. It also loads bitmaps: it decodes them from that directory or, failing
 * that, fetches them from a URL or decodes them from Base64 and writes them there first. The
 * constructor picks the base directory (an MPFP folder on external storage when it is mounted,
 * otherwise the app cache) and the subDir the other methods work in. Names resolve through
 * getFile, so they are relative to subDir.
 */
package com.gallebex.mpfp.fileutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileCache {
	public static final String FOLDER_NAME = "MPFP";
	/**
	 * subDir is where getFile resolves names; childDir is set only when both a folder name and a
	 * file type are given.
	 */
	private File mainDir, childDir, subDir;
	// for files
	public static final String imageTyp = "image";	
	public static final String textTyp = "text";	

	/**
	 * Examples: folderName "docs" with fileType "image" gives MPFP/docs/image, a null folder with
	 * "image" gives MPFP/image, and neither gives the base directory itself.
	 */
	public FileCache(Context context, String folderName, String fileType){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			mainDir = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
		else
			mainDir = context.getCacheDir();

		if(!mainDir.exists())
			mainDir.mkdirs();

		if(FileUtils.isValidString(folderName) && FileUtils.isValidString(fileType)){
			childDir = new File(mainDir, folderName);
			if(!childDir.exists())
				childDir.mkdirs();			
			subDir = new File(childDir, fileType);
			if(!subDir.exists())
				subDir.mkdirs();
		} else if(FileUtils.isValidString(folderName)){	
			subDir = new File(mainDir, folderName);
			if(!subDir.exists())
				subDir.mkdirs();
		} else if(FileUtils.isValidString(fileType)){
			subDir = new File(mainDir, fileType);
			if(!subDir.exists())
				subDir.mkdirs();
		} else {
			subDir = mainDir;
		}		
	}

	/**
	 * Replaces any existing file. If createNewFile fails, the error is dropped and nothing is
	 * written. If the copy fails, the partly written file is deleted and the error thrown. The
	 * input stream is left open for the caller.
	 */
	public void saveFile(InputStream is, File file) throws IOException{
		if(file.exists()){
			file.delete();
		}

		try{
			file.createNewFile();
		} catch(IOException e){}		

		if(file.exists() == true){
			OutputStream os = new FileOutputStream(file);
			try{
				FileUtils.copyStream(is, os);
			} catch(IOException e){
				os.close();
				file.delete();
				throw e;
			}
			os.close();
		}
	}

	/**
	 * Saves what the connection answers to file, then closes the stream and disconnects, whether
	 * or not saving succeeds.
	 */
	private void saveFile(HttpURLConnection conn, File file) throws IOException{
		try{
			InputStream is = conn.getInputStream();
			try{
				saveFile(is, file);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Write errors are logged inside FileUtils.copyStream rather than thrown, so this overload
	 * throws only if opening or closing the output stream fails.
	 */
	public void saveFile(byte[] byteArr, File file) throws IOException{
		if(file.exists()){
			file.delete();
		}

		try{
			file.createNewFile();
		} catch(IOException e){}		

		if(file.exists() == true){
			OutputStream os = new FileOutputStream(file);
			FileUtils.copyStream(byteArr, os);						
			os.close();
		}
	}
	
	public File getFile(String fileName){		
		File file = new File(subDir, fileName);
		return file;
	}

	public void saveTextFile(String fileName, String data) throws IOException{
		File file = getFile(fileName);
		InputStream is = FileUtils.stringToInputStream(data);		
		saveFile(is, file);
	}

	/**
	 * Returns an open stream that the caller must close, or null when the file can't be opened,
	 * for example when it doesn't exist.
	 */
	public InputStream getTextFile(String fileName){	
		File file = getFile(fileName);
		InputStream is = null;

		try{
			is = new FileInputStream(file);
		}catch(Exception e){}

		if(is == null){
			is = null;
		}

		return is;			
	}

	public void deleteFile(String fileName){
		File f = getFile(fileName);

		if(f != null){
			f.delete();
		}
	}

	/**
	 * Deletes files recursively under subDir but leaves every directory in place, subDir included.
	 */
	public void clear(){
		clearFile(subDir);
	}

	private void clearFile(File file){
		File[] files = file.listFiles();
		if(files != null){
			for(File f : files){
				if(f != null){
					if(f.isDirectory()){
						clearFile(f);
					} else {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Tries the file already stored under fileName first; base64Str is used only if that file
	 * can't be decoded. A string containing "http" is treated as a URL: its body is saved to the
	 * file and decoded from disk. Otherwise the string is Base64-decoded, saved, and drawn from
	 * the bytes into a bitmap of exactly reqWidth by reqHeight. Any failure is logged and gives
	 * null.
	 */
	public Bitmap getBitmapFromBase64(String base64Str, String fileName, int reqWidth, int reqHeight){ 
		// can check memory cache before call this method
		File file = getFile(fileName);
		Bitmap bmp = FileUtils.decodeImageFile(file, reqWidth, reqHeight);		
		
		if(bmp == null && FileUtils.isValidString(base64Str)){
			try{
				if(base64Str.contains("http")){
					URL url = new URL(base64Str);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);	
					conn.setInstanceFollowRedirects(true);
					saveFile(conn, file);
					bmp = FileUtils.decodeImageFile(file, reqWidth, reqHeight);
				} else {
					byte[] byteArr = Base64.decode(base64Str, Base64.DEFAULT);
					saveFile(byteArr, file);
					bmp = FileUtils.decodeImageFile(byteArr, reqWidth, reqHeight);
				}

			} catch(Exception ex) {
				FileUtils.logE("getBitmapFromBase64 : "+ex.toString());
			}
		}

		return bmp;
	}	
	
	/**
	 * Unlike the overload above, both branches decode from the saved file, subsampled rather than
	 * drawn to a fixed size. When isSaveFile is false the file is deleted afterwards, so the
	 * bitmap is returned but not kept on disk.
	 */
	public Bitmap getBitmapFromBase64(String base64Str, String fileName, int reqWidth, int reqHeight, boolean isSaveFile){
		File file = getFile(fileName);
		Bitmap bmp = FileUtils.decodeImageFile(file, reqWidth, reqHeight);		
		
		if(bmp == null && FileUtils.isValidString(base64Str)){
			try{
				if(base64Str.contains("http")){
					URL url = new URL(base64Str);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);	
					conn.setInstanceFollowRedirects(true);
					saveFile(conn, file);
				} else {
					byte[] byteArr = Base64.decode(base64Str, Base64.DEFAULT);
					saveFile(byteArr, file);
				}

				bmp = FileUtils.decodeImageFile(file, reqWidth, reqHeight); 

				if(!isSaveFile)
					deleteFile(fileName);
			} catch(Exception ex) {
				FileUtils.logE("getBitmapFromBase64 : "+ex.toString());
			}
		}

		return bmp;
	}		


}
