/*
 * Sends HTTP requests through the Apache HttpClient and reads the responses as text. Each
 * getInputStreamFromUrl overload builds a fresh DefaultHttpClient, runs either a SOAP POST with an
 * XML body or a plain GET, and returns the response body stream. InputStream2String then drains
 * such a stream into one string and closes it. Failures while sending are logged and rethrown as
 * MyPartsException carrying MPFPConstants.NETWORK_UNAVAILABLE.
 */
package com.gallebex.mpfp.data;

import android.util.Log;

import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpSoapPost {

	static String encode(String partnumber)
		{
		   return partnumber.replace(" ", "+");
		}
  public static InputStream getInputStreamFromUrl(String url,String soapRequest, String SOAPAction)
   throws Exception {
    InputStream content = null;
	try {

	    /* Create a new HttpClient and Post Header */
		
		Log.d("MYPLACE4PARTSTAB", "Posting HTTP Data to URL: "+ url+"\n"+soapRequest);
		
		HttpClient httpclient = new DefaultHttpClient(); 
		StringEntity se = new StringEntity(soapRequest, "UTF-8");
		
		se.setContentType("text/xml");
		HttpPost postRequest = new HttpPost(url);
		postRequest.setEntity(se);
		
		
		// SOAP 1.1 sends the action as a quoted string, so an action of urn:GetPart becomes the
		// header value "urn:GetPart" with the quotes included.
		postRequest.addHeader("SOAPAction", "\"" + SOAPAction + "\"");
		
		
		/* end of Http Post Header */
		
		
	    /* Execute HTTP Post Request */
	    HttpResponse response = httpclient.execute(postRequest);

	    HttpEntity httpEntity = response.getEntity();
	                  // The body stream is returned open, so the caller must read and close it,
	                  // which InputStream2String does.
	                  content = httpEntity.getContent();
		Log.d("MYPLACE4PARTSTAB", "Received response: "+ url+"\n");
	  
	} catch (Exception e) {

		Log.d("MYPLACE4PARTSTAB", "Exception while Posting HTTP Data"+e.getMessage()+","+e.toString() + "," + e.getLocalizedMessage());
		throw new MyPartsException(MPFPConstants.NETWORK_UNAVAILABLE,  e.getMessage());
	  }
	 
	 
	  return content;
	 }

   public static InputStream getInputStreamFromUrl(String url)
  
	  throws Exception {
	   InputStream content = null;
	   
	   try {

	    HttpGet httpGet = new HttpGet(url);
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpResponse response = httpclient.execute(httpGet);

	      HttpEntity httpEntity = response.getEntity();
	                    content = httpEntity.getContent();
	  } catch(Exception e)
	  {
						Log.d("MYPLACE4PARTSTAB",  e.getMessage());
						// Unlike the POST overload, the GET path also records the error code in
						// MPFPGlobals.lastErrMsg before it throws.
						MPFPGlobals.lastErrMsg = MPFPConstants.NETWORK_UNAVAILABLE ;
						throw new MyPartsException(MPFPConstants.NETWORK_UNAVAILABLE,  e.getMessage());
	  
	  }
	  return content;
	 }

	public static String InputStream2String(InputStream is) throws Exception{
		
	  String myStrResponse;
	  BufferedReader rd = new BufferedReader(new InputStreamReader(is), 4096);
	  StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
Log.d("MYPLACE4PARTSTAB", "HTTP Response step 1: ");
	        // readLine drops line terminators and the loop adds '\n' back. Lines a and b therefore
	        // yield a, newline, b, newline, with a trailing newline even when the body had none.
	        while ((line = rd.readLine()) != null) {
	        sb.append(line + '\n');
	        // The 2,000,000-character cap is checked only after a whole line has been appended, so
	        // the buffer can pass the limit by up to one line before the exception is thrown.
	        if ( sb.length() > 2000000 ) {
				throw new MyPartsException ("Out of Memory due to large data", "");
				
	        	
	        }
	    }
	        myStrResponse = sb.toString();
	Log.d("MYPLACE4PARTSTAB", "HTTP Response step 2: ");
	  }
	    catch(OutOfMemoryError e) {
	    	throw new MyPartsException ("Out of Memory due to large amount of Data", "");
	   }
	    catch(Exception e) {
	    	throw new MyPartsException ("Out of Memory", "");
		   }
	    finally {
		  // Closing the reader also closes the wrapped response stream, both on success and on the
		  // error paths.
		  rd.close();
		    }

	    if(myStrResponse != null)
		Log.d("MYPLACE4PARTSTAB", "HTTP Response : "+myStrResponse);
	    else if(myStrResponse == null)
		Log.d("MYPLACE4PARTSTAB", "HTTP Response is null");
	    return myStrResponse;
	}

	
	
 
 }
