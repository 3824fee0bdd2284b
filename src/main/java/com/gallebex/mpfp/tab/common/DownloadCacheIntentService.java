/*
 * Downloads two caches in the background, stores them locally, and then replays queued history
 * rows. onHandleIntent drives the run. It calls getCache for "YMMEDATE" and then "CGDATE". Each
 * call builds a request URL from the stored cache dates and the global token, fetches the body,
 * splits each non-blank line with a quote-aware pipe splitter and passes the whole list to
 * DbWrapper. It then writes the rows from the static DbWrapper.historyCache as vehicle or
 * navigation entries and empties that list. Other code can see progress through
 * Globals.cacheUpdateInProgress and the cache status saved by AesInstallApi.
 */
package com.gallebex.mpfp.tab.common;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.gallebex.mpfp.data.AesInstallApi;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.CgsFCData;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.datacache.HistoryCache;
import com.gallebex.mpfp.datacache.YmmeFCData;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadCacheIntentService extends IntentService {		
	
	/**
	 * The quote and separator characters shared by both line parsers. Fields are split on '|', and
	 * a quoted field may contain '|'.
	 */
	private final char DEFAULT_QUOTE_CHARACTER = '"';
	private final char DEFAULT_SEPARATOR_CHARACTER = '|';
	
     public DownloadCacheIntentService(String name) {
		super(name);
	}

	/**
	 * The no-argument constructor lets the platform create the service itself and names its worker
	 * thread.
	 */
	public DownloadCacheIntentService() {
		super("DownloadCacheIntentService");
	}

	/**
	 * IntentService runs this on its worker thread, one intent at a time, so the network and
	 * database calls below do not block the UI. The intent itself is not read.
	 */
	@Override
    protected void onHandleIntent(Intent FCCaFCVehCacheDAOService) {    	
     	// Marks the cache as in progress before any download starts. The cache status is set back only
     	// at the very end, after the history rows have been replayed; the in-progress flag is always cleared.
     	Globals.cacheUpdateInProgress=true;
     	try {
     	AesInstallApi.setCacheStatus(getApplicationContext(), "false");
     	getCache("YMMEDATE");
     	getCache("CGDATE");
     	DbWrapper dbWrapper =null;
     	
     	// The history rows are replayed only after both downloads finish. Each row gets a new
     	// DbWrapper, and rows whose type is neither "vehicle" nor "navigation" are skipped.
     	for(HistoryCache row : DbWrapper.historyCache){
     		dbWrapper = new DbWrapper();
     		// The regex is escaped, so it splits on the literal "|||". For example,
     		// "a|||b|||3|||c" gives four fields.
     		String[] data = row.data.split("\\|\\|\\|");
     		
     		if(row.type.equals("vehicle")){
     			// A row with fewer than five fields gets "" as the last value. At least four
     			// fields are needed, and the third must parse as an int.
     			if(data.length == 5)
     			dbWrapper.addVeh(getApplicationContext(), data[0], data[1], Integer.parseInt(data[2]), data[3],data[4]);
     			else
     				dbWrapper.addVeh(getApplicationContext(), data[0], data[1], Integer.parseInt(data[2]), data[3],"");	
     		}
    		else if(row.type.equals("navigation")){
    			// As with vehicles, an eighth field is optional and defaults to "", so seven are
    			// needed. The trailing 0 is passed for every replayed navigation row.
    			if(data.length == 8)
     			dbWrapper.addNav(getApplicationContext(), data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7], 0);
     			else
     				dbWrapper.addNav(getApplicationContext(), data[0], data[1], data[2], data[3], data[4], data[5], data[6],"", 0);		
     		}
     		
     		
     	}
     	// The shared queue is emptied only after every row has been written. If a write throws,
     	// the queue and the "false" cache status both stay as they are.
     	DbWrapper.historyCache.clear();
     	
     	
     	// This is reached only if both downloads and the replay complete without an exception.
     	// Only then is the status set to "true" and the downloaded dates recorded from
     	// MPFPGlobals.aesResponse.
     	AesInstallApi.setCacheStatus(getApplicationContext(), "true");
     	AesInstallApi.updateCacheDownloaded(getApplicationContext(), MPFPGlobals.aesResponse);
     	} finally {
     		Globals.cacheUpdateInProgress=false;
     	}
    }
	
	private void getCache(String cacheType){
		Log.d("MYPLACE4PARTSTAB", "In Download Intent Service for "+cacheType+", "+new Date().toLocaleString());
		// The cache's last-updated time, read from the stored response for this cacheType, picks
		// which URL Utils returns. An invalid result skips the whole download for this type.
		String cacheURL = Utils.getCacheURL(cacheType, new Date((AesInstallApi.getCacheUpdatedOn(getApplicationContext(),MPFPGlobals.aesResponse, cacheType))));

		if (Utils.isValidString(cacheURL)) {
			// One trailing slash is removed before the query is added. So a base ending "/ymme/"
			// becomes ".../ymme?userToken=…&date=…".
			if(cacheURL.endsWith("/"))
				cacheURL = cacheURL.substring(0, cacheURL.length()-1);
			cacheURL = cacheURL + "?userToken=" + Globals.token + "&date="+AesInstallApi.getCacheDownloadedDate(getApplicationContext(),MPFPGlobals.aesResponse, cacheType);
			String cacheData = RESTApi.doHttpGet(cacheURL, getApplicationContext());
			// the user token is masked before logging
			Utils.logD("Cache url : "+cacheURL.replace("userToken=" + Globals.token, "userToken=***"));
			Log.d("MYPLACE4PARTSTAB", "In Download Intent Service. Download complete "+cacheType+", "+new Date().toLocaleString());
			// Records are one per line, and blank lines are skipped. Both parsers remove
			// "\r" from each line.
			String[] cacheEntries = cacheData.split("\n");
			
			YmmeFCData record;
			CgsFCData cgRecord;
			
			ArrayList<YmmeFCData> ymmeRecords = new ArrayList<YmmeFCData>();
			ArrayList<CgsFCData> cgRecords = new ArrayList<CgsFCData>();
			
			// Only "YMMEDATE" and "CGDATE" are parsed, each into its own list. Any other type
			// leaves both lists empty and writes nothing.
			if (cacheType.equals("YMMEDATE")){
				for(String strRecord: cacheEntries){
					if(strRecord.trim().length()>0){
						record = parseYmmeRecord(strRecord);
						ymmeRecords.add(record);
					}
				}
			}else if (cacheType.equals("CGDATE")){
				for(String strRecord: cacheEntries){
					if(strRecord.trim().length()>0){
						cgRecord = parseCgRecord(strRecord);
						cgRecords.add(cgRecord);
					}
				}
			}
			DbWrapper dbWrapper = new DbWrapper();
			// The parsed list is handed over whole, so both fullCache calls get every record from
			// this download at once.
			if(cacheType.equals("YMMEDATE"))
				dbWrapper.fullCacheYMME(ymmeRecords, getApplicationContext());
			else if(cacheType.equals("CGDATE"))
				dbWrapper.fullCacheCGS(cgRecords, getApplicationContext());
			Log.d("MYPLACE4PARTSTAB", "Getting out of Download Intent Service for "+cacheType+", "+new Date().toLocaleString());
		}
	}
	
	/**
	 * The line is walked one character at a time. An unquoted '|' closes a token. A quote toggles
	 * quoted mode, and a doubled quote inside quotes becomes one quote. The quote mark itself is
	 * kept only past index 2, with no separator on either side and more characters after it. For
	 * example, A|"B|C"|D gives A, B|C, D.
	 */
	private YmmeFCData parseYmmeRecord(String line){
        if (line != null)
        {
            line = line.replace("\r", "");
            
            StringBuffer sb = new StringBuffer();
            List<String> tokensOnThisLine = new ArrayList<String>();
            boolean inQuotes = false;

            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == DEFAULT_QUOTE_CHARACTER)
                {
                    if (inQuotes && line.length() > (i + 1) && line.charAt(i + 1) == DEFAULT_QUOTE_CHARACTER)
                    {
                        sb.append(line.charAt(i + 1));
                        i++;
                    }
                    else
                    {
                        if (inQuotes)
                        {
                            inQuotes = false;
                        }
                        else
                        {
                            inQuotes = true;
                        }
                        if (i > 2 && line.charAt(i - 1) != DEFAULT_SEPARATOR_CHARACTER && line.length() > (i + 1) && line.charAt(i + 1) != DEFAULT_SEPARATOR_CHARACTER)
                        {
                            sb.append(c);
                        }
                    }
                }
                else if (c == DEFAULT_SEPARATOR_CHARACTER && !inQuotes)
                {
                    tokensOnThisLine.add(sb.toString());
                    sb = new StringBuffer();
                }
                else
                {
                    sb.append(c);
                }
            }
            tokensOnThisLine.add(sb.toString());
            // The third field may end in a vehicle class, which is cut off along with the one
            // character before it. So "PICKUP TRUCK" becomes "PICKUP" with truckField "TRUCK".
            // Anything else keeps its text and gets "CAR".
            String category=tokensOnThisLine.get(2);
            String truckField="CAR";
            if (category.endsWith("TRUCK")){
            	category = category.substring(0, category.indexOf("TRUCK")-1).trim();
            	truckField="TRUCK";
            }
            else if (category.endsWith("MEDIUM DUTY")){
            	category = category.substring(0, category.indexOf("MEDIUM DUTY")-1).trim();
            	truckField="MEDIUM DUTY";
            }
            
            
            Log.d("MYPLACE4PARTSTAB","** "+tokensOnThisLine.toString());
            // At least ten tokens are needed. Tokens 8 and 9 are passed before 6 and 7, so the
            // constructor's argument order does not follow the line's order.
            return new YmmeFCData(tokensOnThisLine.get(0),tokensOnThisLine.get(1),category,tokensOnThisLine.get(3),truckField,tokensOnThisLine.get(4),tokensOnThisLine.get(5),tokensOnThisLine.get(8),tokensOnThisLine.get(9),tokensOnThisLine.get(6),tokensOnThisLine.get(7));
            
        }
        // The result is null only for a null line. Both loops pass split strings, which are never
        // null.
        return null;
	}
	
	/**
	 * Same splitting rules as parseYmmeRecord, including the "\r" removal. At least 4 fields are
	 * needed.
	 */
	private CgsFCData parseCgRecord(String line){
        if (line != null)
        {
            line = line.replace("\r", "");
            
            StringBuffer sb = new StringBuffer();
            List<String> tokensOnThisLine = new ArrayList<String>();
            boolean inQuotes = false;

            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == DEFAULT_QUOTE_CHARACTER)
                {
                    if (inQuotes && line.length() > (i + 1) && line.charAt(i + 1) == DEFAULT_QUOTE_CHARACTER)
                    {
                        sb.append(line.charAt(i + 1));
                        i++;
                    }
                    else
                    {
                        if (inQuotes)
                        {
                            inQuotes = false;
                        }
                        else
                        {
                            inQuotes = true;
                        }
                        if (i > 2 && line.charAt(i - 1) != DEFAULT_SEPARATOR_CHARACTER && line.length() > (i + 1) && line.charAt(i + 1) != DEFAULT_SEPARATOR_CHARACTER)
                        {
                            sb.append(c);
                        }
                    }
                }
                else if (c == DEFAULT_SEPARATOR_CHARACTER && !inQuotes)
                {
                    tokensOnThisLine.add(sb.toString());
                    sb = new StringBuffer();
                }
                else
                {
                    sb.append(c);
                }
            }
            tokensOnThisLine.add(sb.toString());
           
            return new CgsFCData(tokensOnThisLine.get(0),tokensOnThisLine.get(1),tokensOnThisLine.get(2),tokensOnThisLine.get(3));
            
        }
        return null;
	}
}
