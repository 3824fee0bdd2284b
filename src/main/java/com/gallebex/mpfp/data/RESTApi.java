/*
 * Sends GET and POST requests to a REST server with a fixed set of device headers and turns the
 * JSON replies into objects or maps. Requests go out through Apache HttpClient or
 * HttpURLConnection. Replies are unzipped when gzip is flagged, stripped of control and high-range
 * characters, and mapped by Jackson or Gson. Non-200 replies are sorted by status: a 420 whose
 * message names an invalid or expired token date triggers one retry with a token from
 * TokenRequest, 401 records a passcode message, and other 4xx and 5xx codes throw
 * MyPartsException. Error text is left in the shared MPFPGlobals.lastErrMsg, which callers can
 * read when a method returns null.
 */
package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.gallebex.mpfp.aesinstall.AesInstallError;
import com.gallebex.mpfp.restcodpartlist.CODProductNavigationResponse;
import com.gallebex.mpfp.restmodel.RestError;
import com.gallebex.mpfp.restpartlist.CODListDetailResponse;
import com.gallebex.mpfp.restpartlist.CODNavigationResponse;
import com.gallebex.mpfp.restpartlist.PODProductNavigationResponse;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * This class deals with the core communication of the APP.
 *
 */
public class RESTApi {

    /**
     * Jackson mapper shared by every parseResponse overload and by parsePartList, so one instance
     * serves all calls.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * Gson is used only by aesUpdate, which reads straight from HttpURLConnection streams rather
     * than from Apache responses.
     */
    private static final Gson gson = new Gson();
    /**
     * Holds the client of the most recent makeHttpPost or getPartList call and stays null until
     * the first of them runs. makeHttpQuery declares its own local client, so a GET cannot be
     * reached through this field.
     */
    private static HttpClient httpclient = null;

    public static final String HTTP_GET = "GET", HTTP_POST = "POST", HTTP_PUT = "PUT", HTTP_DELETE = "DELETE", HTTP_HEAD = "HEAD", HTTP_OPTIONS = "OPTIONS";

    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };


    /**
     * JSON content type, sent on GET requests and on connections opened by getCertificateHttp.
     */
    private static final String CONTENT_TYPE = "application/json";
    /**
     * Form content type for the POST methods, whose body is the string Utils.getStringFromList
     * builds from name-value pairs.
     */
    private static final String POST_CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * Shuts down the connection manager of the last POST client, which aborts its open
     * connections, and raises the global cancel flag. Nothing happens if no POST has run yet.
     * Because each later POST stores a fresh client in the field, new requests still work after a
     * cancel.
     */
    public static void cancelQuery() {
        if (httpclient != null) {
            httpclient.getConnectionManager().shutdown();
            MPFPGlobals.isCancelled = true;
        }
    }

    /**
     * Method that accepts a HTTP query and returns the response of that query.
     * Using the HTTPClient GET method.
     *
     * @param restAPIPath Query to be sent to the server
     * @return Response of the GET query
     * @throws MyPartsException + UnknownHostException
     */
    public static HttpResponse makeHttpQuery(String restAPIPath, String deviceId) throws MyPartsException, Exception {

        HttpResponse response = null;
        HttpGet request;

        Log.d("MYPLACE4PARTSTAB", "REST Request URL: " + restAPIPath);
        try {
            // This local variable shadows the static httpclient field, so cancelQuery cannot abort
            // a GET started here.
            HttpClient httpclient = new DefaultHttpClient();

            request = new HttpGet(restAPIPath);
            request.setHeader("Content-type", CONTENT_TYPE);
            request.setHeader("st", "B2B");
            // The user-agent is a semicolon list such as
            // "device=droidTab;make=M;model=X;screenResolution=D;version=V". Any global that is
            // still null is concatenated as the text "null", so these globals should be set before
            // the first request.
            request.setHeader("user-agent", "device=droidTab;make=" + MPFPGlobals.make + ";model=" + MPFPGlobals.model + ";screenResolution=" + Globals.screenDensity + ";version=" + MPFPGlobals.version);
            request.addHeader("deviceUid", deviceId);

            // The header set above is read back only so it can be logged.
            Header h = request.getFirstHeader("user-agent");
            Log.d("MYPLACE4PARTSTAB", " Headers : " +h.getValue());

            // The response is returned whatever its status, so every caller has to check the
            // status line itself.
            response = httpclient.execute(request);
        } catch (UnknownHostException uh) {
            // The connectivity message is stored before the rethrow so the caller can show it even
            // though the exception type stays unchanged.
            MPFPGlobals.lastErrMsg = MPFPConstants.DEVICE_CONNECTIVITY;
            throw uh;

        } catch (SocketTimeoutException st) {

            // Read timeouts and connect timeouts both become MyPartsException, with a fixed
            // display text and the exception string as the detail.
            throw new MyPartsException ("Please check the network connection",st.toString());

        } catch (ConnectTimeoutException ct) {

            throw new MyPartsException ("Please check the network connection",ct.toString());

        }catch(Exception e){
            // Any other failure propagates exactly as thrown.
            throw e;
        }
        return response;
    }

    /**
     * Extracts the response from the HTTP Response object
     *
     * @param resp HTTP Response object
     * @return Response of the server query in plain text
     */
    public static String convertStreamToString(HttpResponse resp) {
        // The result stays null when the response has no entity or when reading it fails. Those
        // exceptions are printed and not thrown, so a null return can mean either case.
        String responseBody = null;
        HttpEntity entity = resp.getEntity();

        if (entity != null) {
            try {
                // Reading the entity consumes its stream, so the same response cannot be parsed
                // again afterwards.
                responseBody = EntityUtils.toString(entity);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseBody;
    }

    /**
     * This method combines the basic URL query and makeHTTPQuery() method
     * to extract the String response from RESTful server.
     *
     * @param basicRESTPath - Complete URL
     * @param context       - Context used to read the device identifier
     * @return Servers response in plain text
     */
    public static String doHttpGet(String basicRESTPath, Context context) {
        // Returns null on any failure, because both catches only print the stack trace. For an
        // unknown host, makeHttpQuery has still set lastErrMsg before the exception reached here.
        String result = null;
        try {
            // The device id is read from the context before the request and sent as the deviceUid
            // header.
            String deviceId = Utils.getUniqueDeviceId(context);

            result = convertStreamToString(makeHttpQuery(basicRESTPath, deviceId));
        } catch (MyPartsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This method converts the response stream to Object
     *
     * @param response
     * @param classOfT
     * @return Converted class Object
     * @throws Exception
     */
    public static Object parseResponse(InputStream response, @SuppressWarnings("rawtypes") Class classOfT)
            throws Exception {
        Object object = null;
        try {
            // Only JsonParseException, meaning malformed JSON, is turned into MyPartsException
            // with the parse constants. Mapping errors and IO errors propagate as thrown.
            object = mapper.readValue(response, classOfT);
        } catch (JsonParseException exception) {

            throw new MyPartsException(MPFPConstants.PARSEDISPMSG, MPFPConstants.PARSEDETMSG);

        } catch (Exception exception) {
            throw exception;
        }

        return object;
    }

    public static Object parseResponse(HttpResponse response, @SuppressWarnings("rawtypes") Class classOfT)
            throws Exception {
        Object object = null;
        try {
            // getContentLength reports -1 when the server sent no length, so this log is
            // informational only.
            Log.d("MYPLACE4PARTSTAB", "Length of content: " + response.getEntity().getContentLength());
            InputStream is = response.getEntity().getContent();
            // Decompression is chosen from the reply's Content-Encoding header, compared
            // case-insensitively.
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
            }
            // The whole body is read into memory as UTF-8 before parsing, which also consumes the
            // entity.
            String result = IOUtils.toString(is, "UTF-8");
            // Every character from 0x00 to 0x1F and from 0x80 to 0xFF is removed, including tabs,
            // newlines and accented Latin-1 letters. For example, "Café\n" becomes "Caf".
            // Characters above U+00FF stay as they are.
            result = result.replaceAll("[\\x00-\\x1F\\x80-\\xFF]", "");
            Log.d("MYPLACE4PARTSTAB", "Parsed Response time");
            // The cleaned string is mapped to classOfT. The caller casts the result, so a mismatch
            // only shows up at that cast.
            object = mapper.readValue(result, classOfT);
        } catch (JsonParseException exception) {

            throw new MyPartsException(MPFPConstants.PARSEDISPMSG, MPFPConstants.PARSEDETMSG);

        } catch (Exception exception) {
            throw exception;
        }

        return object;
    }

    public static Object parseResponse(String response, @SuppressWarnings("rawtypes") Class classOfT)
            throws Exception {
        Object object = null;
        try {
            // Unlike the HttpResponse overload, this one parses the text exactly as given, with no
            // decompression and no character stripping.
            object = mapper.readValue(response, classOfT);
        } catch (JsonParseException exception) {

            throw new MyPartsException(MPFPConstants.PARSEDISPMSG, MPFPConstants.PARSEDETMSG);

        } catch (Exception exception) {
            throw exception;
        }

        return object;
    }

    /**
     * Method that fetches the successful response from REST api and creates an Object.
     *
     * @throws MyPartsException
     */
    public static Object aesUpdate(String restApiPath, @SuppressWarnings("rawtypes") Class classOfT, Context context)
            throws MyPartsException, Exception {
        Log.d("MYPLACE4PARTSTAB", "REST Request URL: " + restApiPath);
        InputStream is = null;
        Object object = null;
        try {
            String deviceId = Utils.getUniqueDeviceId(context);

            // getCertificateHttp only opens the connection. The request itself goes out when the
            // response code is first read.
            HttpURLConnection urlConnection = getCertificateHttp(restApiPath, deviceId);

            // getResponseCode sends the request and blocks until the status line arrives.
            int status = urlConnection.getResponseCode();
            Log.d("MYPLACE4PARTSTAB", " Http Status Code : " + status);

            // Only 200 counts as success. A status such as 204 matches none of the branches below,
            // so the method returns null without setting an error message.
            if (status == 200) {

                is = urlConnection.getInputStream();
                String contentEncoding = urlConnection.getRequestProperty("Content-Encoding");
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    is = new GZIPInputStream(is);
                }
                Reader reader = new InputStreamReader(is);
                // Gson reads from the stream directly, so this path does not strip characters the
                // way parseResponse does.
                object = gson.fromJson(reader, classOfT);

            } // If status is not equals to 200 (which is a success one)
            else {
                // Check Server Error also
                int statuscode = urlConnection.getResponseCode();

                // On 420 the body is read from the error stream, because the server reports token
                // problems there.
                if (statuscode == 420) {

                        InputStream entityStream = null;
                        entityStream = urlConnection.getErrorStream();
                        String contentEncoding = urlConnection.getRequestProperty("Content-Encoding");
                        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                            entityStream = new GZIPInputStream(entityStream);
                        }

                        Reader reader = new InputStreamReader(entityStream);

                        AesInstallError installError = gson.fromJson(reader, AesInstallError.class);

                    Utils.logD("Token Error: " + installError.toString());

                    // A retry happens only when the error carries a description containing one of
                    // the two token-date phrases. Any other description is left in lastErrMsg and
                    // the method returns null. If there is no data or description, lastErrMsg is
                    // not changed here.
                    if (installError.getData() != null) {

                        if (Utils.isValidString(installError.getData().getDescription())) {

                            MPFPGlobals.lastErrMsg = installError.getData().getDescription();
                            boolean isExpired = false;
                            // Both phrases are matched as case-sensitive substrings of the
                            // server's description.
                            if (MPFPGlobals.lastErrMsg.contains("Invalid token - date")
                                    || MPFPGlobals.lastErrMsg.contains("Expired token - date")) {
                                isExpired = true;
                            }

                            if (isExpired) {
                                Utils.logD("Expired Token");
                                // The current token is captured before a new one is requested, so
                                // replaceToken can still find it in the URL.
                                String oldToken = Globals.token;

                                // Passes the caller's context, while the POST paths pass null.
                                String newToken = TokenRequest.getToken(context);

                                // The old token is searched for in its encoded form and replaced
                                // by the new token exactly as returned, without encoding it.
                                String newRestQuery = replaceToken(restApiPath, newToken, oldToken);

                                Utils.logD("New query built after renewing token");

                                String deviceId1 = Utils.getUniqueDeviceId(context);

                                // There is exactly one retry. If it does not return 200, the
                                // object stays null and lastErrMsg keeps the token description.
                                HttpURLConnection conn = getCertificateHttp(newRestQuery, deviceId1);

                                int statusCode = conn.getResponseCode();

                                Utils.logD("status code" + statusCode);
                                if (statusCode == 200) {
                                    // lastErrMsg is cleared so callers can tell that the retried
                                    // call succeeded.
                                    MPFPGlobals.lastErrMsg = "";

                                    InputStream str = conn.getInputStream();
                                    String contentEncoding1 = urlConnection.getRequestProperty("Content-Encoding");
                                    if (contentEncoding != null && contentEncoding1.equalsIgnoreCase("gzip")) {
                                        str = new GZIPInputStream(str);
                                    }

                                    Reader rd = new InputStreamReader(str);
                                    object = gson.fromJson(rd, classOfT);

                                }
                            }
                        }
                    }

                } else if (statuscode == 401) {

                    // A 401 returns null without throwing, leaving only this message for the
                    // caller.
                    MPFPGlobals.lastErrMsg = "Invalid Passcode";

                } else if (statuscode >= 500) {
                    // Server-side failures throw, and lastErrMsg is not set on this path.
                    throw new MyPartsException(MPFPConstants.WEBSERVICE_ERROR, MPFPConstants.SERVER_ERROR);
                } else if (statuscode >= 400 && statuscode < 500) {
                    // Covers the 4xx codes other than 401 and 420, which are handled above. The
                    // message is stored and an exception is thrown as well.
                    MPFPGlobals.lastErrMsg = MPFPConstants.SERVER_NOT_REACHABLE;

                    throw new MyPartsException(MPFPConstants.WEBSERVICE_ERROR, MPFPConstants.SERVER_NOT_REACHABLE);
                }
            }
        } catch (UnknownHostException uh) {
            // As in makeHttpQuery, a DNS failure records the connectivity message and propagates
            // as UnknownHostException.
            MPFPGlobals.lastErrMsg = MPFPConstants.DEVICE_CONNECTIVITY;
            throw uh;
        } catch (SocketTimeoutException st) {
            // A read timeout becomes MyPartsException with the connectivity text as the display
            // message.
            throw new MyPartsException(MPFPConstants.DEVICE_CONNECTIVITY, MPFPConstants.SERVER_NOT_REACHABLE);
        } catch (IllegalStateException ise) {
            if (ise != null) {
                // Other failures leave their message in lastErrMsg before being rethrown
                // unchanged.
                MPFPGlobals.lastErrMsg = ise.getMessage();
            } else {
                MPFPGlobals.lastErrMsg = "Unknown error occurred";
            }
            throw ise;
        } catch (Exception ex) {
            if (ex != null) {
                MPFPGlobals.lastErrMsg = ex.toString();
            } else {
                MPFPGlobals.lastErrMsg = "Unknown error occurred";
            }
            throw ex;
        }

        return object;
    }

    /**
     * Method that fetches the successful response from REST api and creates an Object.
     *
     * @throws MyPartsException
     */
    public static Object getDataObject(String restApiPath, @SuppressWarnings("rawtypes") Class classOfT, Context context)
            throws MyPartsException, Exception {
        Log.d("MYPLACE4PARTSTAB", "REST Request URL: " + restApiPath);
        Object object = null;
        try {

            String deviceId = Utils.getUniqueDeviceId(context);

            // Goes through makeHttpQuery, so it carries the same headers as every other GET.
            HttpResponse response = makeHttpQuery(restApiPath, deviceId);

            Log.d("MYPLACE4PARTSTAB", " Http Status Code : " + response.getStatusLine().getStatusCode());

            if (response.getStatusLine().getStatusCode() == 200) {

                //Verify for Force Upgrade
                Header header = response.getFirstHeader("forceUpd");

                // A forceUpd header equal to "1.1.1", ignoring case, skips parsing, sets
                // lastErrMsg to "Force Upgrade" and returns null. Any other value, or no header at
                // all, parses the body.
                if (header != null) {
                    String HeaderValue = header.getValue();

                    Utils.logD("Header Force Upd Value : " + HeaderValue);

                    if (HeaderValue != null && HeaderValue != String.valueOf(0)) {

                        if (HeaderValue.equalsIgnoreCase("1.1.1")) {

                            MPFPGlobals.lastErrMsg = "Force Upgrade";

                        } else {

                            object = parseResponse(response, classOfT);
                        }
                    } else {
                        object = parseResponse(response, classOfT);
                    }
                } else {
                    object = parseResponse(response, classOfT);
                }

            } // If status is not equals to 200 (which is a success one)
            else {
                // Check Server Error also
                int statuscode = response.getStatusLine().getStatusCode();

                // The 420 body is parsed as RestError, which consumes the entity, so it cannot be
                // read again.
                if (response.getStatusLine().getStatusCode() == 420) {

                    MPFPGlobals.lastErrMsg = "";

                    RestError restError = (RestError) parseResponse(response, RestError.class);

                    Log.d("MYPLACE4PARTSTAB", "Token Error: " + restError.toString());

                    // The server's message becomes lastErrMsg and is then tested for the two
                    // token-date phrases.
                    MPFPGlobals.lastErrMsg = restError.getMessage();
                    boolean isExpired = false;
                    if (MPFPGlobals.lastErrMsg.contains("Invalid token - date")
                            || MPFPGlobals.lastErrMsg.contains("Expired token - date")) {
                        isExpired = true;
                    }

                    if (isExpired) {

                        // Unlike aesUpdate, this path refreshes MPFPGlobals.aesResponse before
                        // requesting a new token.
                        MPFPGlobals.aesResponse = AesInstallApi.getResponse(context);

                        Log.d("MYPLACE4PARTSTAB", "Expired Token");
                        String oldToken = Globals.token;

                        String newToken = TokenRequest.getToken(context);

                        String newRestQuery = replaceToken(restApiPath, newToken, oldToken);

                        Log.d("MYPLACE4PARTSTAB", "New query built after renewing token");

                        String deviceId1 = Utils.getUniqueDeviceId(context);

                        // The retry goes through makeHttpQuery with the rewritten URL. It skips
                        // the forceUpd check and parses only on 200. Any other status returns null
                        // with the token message still in lastErrMsg.
                        response = makeHttpQuery(newRestQuery, deviceId1);

                        int status = response.getStatusLine().getStatusCode();

                        Log.d("MYPLACE4PARTSTAB", "status code" + status);
                        if (response.getStatusLine().getStatusCode() == 200) {
                            MPFPGlobals.lastErrMsg = "";
                            object = parseResponse(response, classOfT);
                        }
                    } else {

                        MPFPGlobals.lastErrMsg = restError.getMessage();

                        // A 420 that is not about the token date throws, with the server's message
                        // as the display text.
                        throw new MyPartsException(MPFPGlobals.lastErrMsg, MPFPConstants.SERVER_ERROR);

                    }
                } else if (response.getStatusLine().getStatusCode() == 401) {

                    // A 401 returns null and only sets the message. makeHttpPost has no such
                    // branch, so there a 401 throws.
                    MPFPGlobals.lastErrMsg = "Invalid Passcode";

                } else if (statuscode >= 500) {
                    throw new MyPartsException(MPFPConstants.WEBSERVICE_ERROR, MPFPConstants.SERVER_ERROR);
                } else if (statuscode >= 400 && statuscode < 500) {
                    MPFPGlobals.lastErrMsg = MPFPConstants.SERVER_NOT_REACHABLE;

                    throw new MyPartsException(MPFPConstants.WEBSERVICE_ERROR, MPFPConstants.SERVER_NOT_REACHABLE);
                }
            }
        } catch (UnknownHostException uh) {
            MPFPGlobals.lastErrMsg = MPFPConstants.DEVICE_CONNECTIVITY;

            throw uh;
        } catch (SocketTimeoutException st) {
            throw new MyPartsException(MPFPConstants.DEVICE_CONNECTIVITY, MPFPConstants.SERVER_NOT_REACHABLE);
        } catch (IllegalStateException ise) {
            if (ise != null) {
                MPFPGlobals.lastErrMsg = ise.getMessage();
            } else {
                MPFPGlobals.lastErrMsg = "Unknown error occurred";
            }
            throw ise;
        } catch (Exception ex) {
            if (ex != null) {
                MPFPGlobals.lastErrMsg = ex.toString();
            } else {
                MPFPGlobals.lastErrMsg = "Unknown error occurred";
            }
            throw ex;
        }

        return object;
    }


    /**
     * Method that executes a HTTP POST query to the specified REST URL. This
     * also returns the server response in an object format after parsing it.
     *
     * @param restAPIPath Requesting REST PATH
     * @param data        Values to be passed to the server
     * @param classOfT    Return object type
     * @return Converted server response in an object
     * @throws MyPartsException + UnknownHostException
     */
    public static Object makeHttpPost(String restAPIPath, List<NameValuePair> data,
                                      Class classOfT, Context context) throws MyPartsException, Exception {
        HttpPost httpPost = null;
        HttpResponse httpResponse = null;
        Log.d("MYPLACE4PARTSTAB", "REST Put URL: " + restAPIPath);

        try {

            String deviceId = Utils.getUniqueDeviceId(context);

            // In POSTs the token travels in the form body, so a retry rebuilds the body instead of
            // rewriting the URL.
            String query = Utils.getStringFromList(data);
            Log.d("MYPLACE4PARTSTAB", "Query prepared");

            // Storing the client in the static field lets cancelQuery abort this POST. Concurrent
            // POSTs overwrite each other here, so a cancel reaches only the latest one.
            httpclient = new DefaultHttpClient();

            Log.d("MYPLACE4PARTSTAB", "uri: " + restAPIPath);
            httpPost = new HttpPost(restAPIPath);
            httpPost.setHeader("Content-type", POST_CONTENT_TYPE);
            httpPost.setHeader("st", "B2B");
            // Asks for gzip. parseResponse unzips only when the reply's Content-Encoding says so.
            httpPost.addHeader("Accept-Encoding", "gzip");


            httpPost.setHeader("user-agent", "device=droidTab;make=" + MPFPGlobals.make + ";model=" + MPFPGlobals.model + ";screenResolution=" + Globals.screenDensity + ";version=" + MPFPGlobals.version);
            httpPost.addHeader("deviceUid", deviceId);
            // The form string is sent as UTF-8 bytes.
            httpPost.setEntity(new ByteArrayEntity(query.toString().getBytes("UTF8")));

            Log.d("MYPLACE4PARTSTAB", "Query time ");
            httpResponse = httpclient.execute(httpPost);
            Log.d("MYPLACE4PARTSTAB", "Response time");

            Log.d("MYPLACE4PARTSTAB", " Http Status Code : " + httpResponse.getStatusLine().getStatusCode());

            Object object = null;
            if (httpResponse.getStatusLine().getStatusCode() == 200) {

                //Verify for Force Upgrade
                Header header = httpResponse.getFirstHeader("forceUpd");

                if (header != null) {
                    String HeaderValue = header.getValue();

                    Utils.logD("Header Force Upd Value : " + HeaderValue);

                    if (HeaderValue != null && HeaderValue != String.valueOf(0)) {

                        if (HeaderValue.equalsIgnoreCase("1.1.1")) {

                            MPFPGlobals.lastErrMsg = "Force Upgrade";

                        } else {

                            object = parseResponse(httpResponse, classOfT);
                        }
                    } else {
                        object = parseResponse(httpResponse, classOfT);
                    }
                } else {
                    object = parseResponse(httpResponse, classOfT);
                }

            } // If status is not equals to 200 (which is a success one)
            else {
                // Check Server Error also
                int statuscode = httpResponse.getStatusLine().getStatusCode();

                //Token Expired
                if (statuscode == 420) {

                    // Same 420 handling as getDataObject, but a 420 that is not about the token
                    // date only sets lastErrMsg and returns null without throwing.
                    RestError restError = (RestError) parseResponse(httpResponse, RestError.class);

                    Log.d("MYPLACE4PARTSTAB", "Token Error: " + restError.toString());

                    MPFPGlobals.lastErrMsg = restError.getMessage();
                    boolean isExpired = false;
                    if (MPFPGlobals.lastErrMsg.contains("Invalid token - date")
                            || MPFPGlobals.lastErrMsg.contains("Expired token - date")) {
                        isExpired = true;
                    }

                    if (isExpired) {
                        Log.d("MYPLACE4PARTSTAB", "Expired Token");

                        // Passes null instead of the caller's context.
                        String newToken = TokenRequest.getToken(null);

                        // The form body is rebuilt with the new token in place of the old one.
                        String newquery = Utils.getStringFromListWithNewToken(data, newToken);

                        String deviceId1 = Utils.getUniqueDeviceId(context);

                        // The retry uses its own client, which is not stored in the static field,
                        // so cancelQuery cannot abort it.
                        HttpClient httpclient1 = new DefaultHttpClient();


                        Log.d("MYPLACE4PARTSTAB", "uri: " + restAPIPath);
                        HttpPost request = new HttpPost(restAPIPath);
                        request.setHeader("Content-type", POST_CONTENT_TYPE);
                        request.setHeader("st", "B2B");
                        request.addHeader("Accept-Encoding", "gzip");


                        request.setHeader("user-agent", "device=droidTab;make=" + MPFPGlobals.make + ";model=" + MPFPGlobals.model + ";screenResolution=" + Globals.screenDensity + ";version=" + MPFPGlobals.version);
                        request.addHeader("deviceUid", deviceId1);
                        request.setEntity(new ByteArrayEntity(newquery.toString().getBytes("UTF8")));

                        HttpResponse response = httpclient1.execute(request);

                        Log.d("MYPLACE4PARTSTAB", " Http Status Code : " + response.getStatusLine().getStatusCode());

                        int stcode = response.getStatusLine().getStatusCode();


                        // Only a 200 on the retry is parsed. Any other status returns null, and
                        // the forceUpd header is not checked on this response.
                        if (stcode == 200) {
                            MPFPGlobals.lastErrMsg = "";
                            object = parseResponse(response, classOfT);
                        }
                    }
                } else if (statuscode >= 500) {
                    // Unlike getDataObject and aesUpdate, the 5xx path also stores the
                    // server-error text in lastErrMsg.
                    MPFPGlobals.lastErrMsg = MPFPConstants.SERVER_ERROR;
                    throw new MyPartsException(MPFPConstants.WEBSERVICE_ERROR, MPFPConstants.SERVER_ERROR);
                } else if (statuscode >= 400 && statuscode < 500) {
                    MPFPGlobals.lastErrMsg = MPFPConstants.SERVER_NOT_REACHABLE;

                    throw new MyPartsException(MPFPConstants.WEBSERVICE_ERROR, MPFPConstants.SERVER_NOT_REACHABLE);
                }
            }

            // Null here means a force-upgrade notice, a non-token 420, a failed retry, or a status
            // outside the handled ranges.
            return object;

        } catch (ConnectTimeoutException ct) {

            // Connect timeouts and read timeouts both become MyPartsException with a fixed network
            // message.
            throw new MyPartsException("Please check the network connection", ct.toString());

        } catch (UnknownHostException e) {
            MPFPGlobals.lastErrMsg = MPFPConstants.DEVICE_CONNECTIVITY;
            throw e;
        } catch (SocketTimeoutException ste) {
            throw new MyPartsException("Please check the network connection", ste.toString());
        } catch (IllegalStateException ex) {
            if (ex != null) {
                MPFPGlobals.lastErrMsg = ex.getMessage();
            } else {
                MPFPGlobals.lastErrMsg = "Unknown error occurred";
            }
            throw ex;

        } catch (EOFException le) {
            // An early end of stream, for example a truncated reply, leaves its message in
            // lastErrMsg before being rethrown.
            if (le != null) {
                MPFPGlobals.lastErrMsg = le.getMessage();
            } else {
                MPFPGlobals.lastErrMsg = "Unknown error occurred";
            }

            throw le;
        } catch (SocketException ste) {
            // Socket errors and other IO errors propagate without setting lastErrMsg. These
            // catches must stay after their subclasses, such as the timeouts, EOFException and
            // UnknownHostException, or the compiler rejects the unreachable clauses.
            throw ste;
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception e) {
            // Any remaining exception records its message, which may be null, and is rethrown.
            if (e != null) {
                MPFPGlobals.lastErrMsg = e.getMessage();
            } else {
                MPFPGlobals.lastErrMsg = "Unknown error occurred";
            }
            throw e;
        }
    }

    private static String replaceToken(String restQuery, String newToken,
                                       String oldToken) {
        // Replaces every occurrence of the old token, encoded the way encodeForExpiredTokenRequest
        // does it, with the raw new token. For example, old token "a+b/c=" is looked for as
        // "a%2Bb%2Fc%3D". If the URL holds the old token in another form, nothing is replaced and
        // the retry is sent with the old token.
        return restQuery.replace(encodeForExpiredTokenRequest(oldToken), newToken);
    }

    public static String encodeForTokenRequest(String data) {
        // The order matters: '+' is escaped before spaces become '+', otherwise those new plus
        // signs would be escaped too. For example, "a b+c" becomes "a+b%2Bc". A '%' already in the
        // input is left as it is.
        return data.replaceAll("\\+", "%2B").replaceAll(" ", "+").replaceAll("/", "%2F").replaceAll("\\{", "%7B")
                .replaceAll("\\}", "%7D");
    }

    public static String encodeForExpiredTokenRequest(String data) {
        // Does the same as encodeForTokenRequest and also turns '=' into %3D, which is the form
        // replaceToken searches the URL for. For example, "k=v/" becomes "k%3Dv%2F".
        return data.replaceAll("\\+", "%2B").replaceAll(" ", "+").replaceAll("/", "%2F").replaceAll("\\{", "%7B")
                .replaceAll("\\}", "%7D").replaceAll("=", "%3D");
    }

    public static Map getPartList(String restApiPath, List<NameValuePair> data, Class classOfT, String tag, Context context) throws Exception {

        Log.d("MYPLACE4PARTSTAB", "REST Request URL: " + restApiPath);

        HttpPost httpPost = null;
        HttpResponse response = null;
        Map partList = null;

        ///////Get PartNumber List for Display
        try {

            String deviceId = Utils.getUniqueDeviceId(context);

            // The form body is built from the name-value pairs, which also carry the token.
            String query = Utils.getStringFromList(data);
            Log.d("MYPLACE4PARTSTAB", "Query prepared");
            // Sets a process-wide system property, so it stays in force for every later connection
            // that reads it, not only for this request.
            System.setProperty("http.keepAlive", "false");

            // The client is stored in the static field so cancelQuery can abort this part-list
            // request.
            httpclient = new DefaultHttpClient();

            httpPost = new HttpPost(restApiPath);
            httpPost.setHeader("Content-type", POST_CONTENT_TYPE);
            httpPost.setHeader("st", "B2B");

            httpPost.addHeader("Accept-Encoding", "gzip");

            httpPost.setHeader("user-agent", "device=droidTab;make=" + MPFPGlobals.make + ";model=" + MPFPGlobals.model + ";screenResolution=" + Globals.screenDensity + ";version=" + MPFPGlobals.version);
            httpPost.addHeader("deviceUid", deviceId);

            httpPost.setEntity(new ByteArrayEntity(query.toString().getBytes("UTF8")));

            Log.d("MYPLACE4PARTSTAB", "Query time ");
            response = httpclient.execute(httpPost);
            Log.d("MYPLACE4PARTSTAB", "Response time");

            try {
                // Only URLs containing "podv1/parts" read the x-total-parts header. The tag,
                // compared ignoring case, chooses which global counter stores it, and an unknown
                // tag stores nothing. tag must not be null when the URL matches.
                if (restApiPath.contains("podv1/parts")) {
                    Header h = null;
                    h = response.getFirstHeader("x-total-parts");

                    if (h != null) {
                        if (tag.equalsIgnoreCase("HARDPART_PARTLIST")) {
                            // For example, a header value of "250" sets numTotalHPParts to 250. A
                            // value such as " 250" or "" throws NumberFormatException, which is
                            // caught below.
                            Globals.numTotalHPParts = Integer.parseInt(response.getFirstHeader("x-total-parts").getValue());
                        } else if (tag.equalsIgnoreCase("SATPARTLIST")) {
                            Globals.numTotalSATParts = Integer.parseInt(response.getFirstHeader("x-total-parts").getValue());
                        } else if (tag.equalsIgnoreCase("INTERCHANGE_PARTLIST")) {
                            Globals.numTotalINTParts = Integer.parseInt(response.getFirstHeader("x-total-parts").getValue());
                        } else if (tag.equalsIgnoreCase("GSA_PART_LIST")) {
                            Globals.numTotalGSAParts = Integer.parseInt(response.getFirstHeader("x-total-parts").getValue());
                        }
                        Log.d("MYPLACE4PARTSTAB", " Headers : " + response.getFirstHeader("x-total-parts").getValue());
                    }
                }
            } catch (NumberFormatException ex) {
                // A malformed part count leaves the previous totals unchanged
            }
        } catch (UnknownHostException uh) {
            // Network failures are mapped here the same way makeHttpPost maps them.
            MPFPGlobals.lastErrMsg = MPFPConstants.DEVICE_CONNECTIVITY;
            throw uh;
        } catch (SocketTimeoutException st) {
            throw new MyPartsException("Please check the network connection", st.toString());

        } catch (ConnectTimeoutException ct) {

            throw new MyPartsException("Please check the network connection", ct.toString());

        } catch (SocketException ste) {
            throw ste;
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception e) {
            throw e;
        }

        // Status handling sits outside the try, so failures while parsing the body or during the
        // retry propagate as thrown, without the mapping above.
        Log.d("MYPLACE4PARTSTAB", " Http Status Code : " + response.getStatusLine().getStatusCode());

        if (response.getStatusLine().getStatusCode() == 200) {

            //Verify for Force Upgrade
            Header header = response.getFirstHeader("forceUpd");

            // As in the other methods, a forceUpd value of "1.1.1" returns null with "Force
            // Upgrade" in lastErrMsg, and anything else parses the body.
            if (header != null) {
                String HeaderValue = header.getValue();

                Utils.logD("Header Force Upd Value : " + HeaderValue);

                if (HeaderValue != null && HeaderValue != String.valueOf(0)) {

                    if (HeaderValue.equalsIgnoreCase("1.1.1")) {

                        MPFPGlobals.lastErrMsg = "Force Upgrade";

                    } else {

                        partList = parsePartList(response);
                    }
                } else {
                    partList = parsePartList(response);
                }
            } else {
                partList = parsePartList(response);
            }
        } // If status is not equals to 200 (which is a success one)
        else {
            // Check Server Error also
            int statuscode = response.getStatusLine().getStatusCode();

            if (statuscode == 420) {

                // The 420 body is parsed as RestError, and its message decides whether to retry.
                RestError restError = (RestError) parseResponse(response, RestError.class);

                Log.d("MYPLACE4PARTSTAB", restError.toString());

                MPFPGlobals.lastErrMsg = restError.getMessage();
                boolean isExpired = false;
                if (MPFPGlobals.lastErrMsg.contains("Invalid token - date")
                        || MPFPGlobals.lastErrMsg.contains("Expired token - date")) {
                    isExpired = true;
                }

                if (isExpired) {

                    Log.d("MYPLACE4PARTSTAB", "Expired Token");

                    // Passes null as the context, as makeHttpPost does.
                    String newToken = TokenRequest.getToken(null);

                    String newquery = Utils.getStringFromListWithNewToken(data, newToken);

                    String deviceId1 = Utils.getUniqueDeviceId(context);

                    Log.d("MYPLACE4PARTSTAB", "query prepared");

                    // The retry uses its own client rather than the static field.
                    HttpClient httpclient1 = new DefaultHttpClient();

                    HttpPost request = new HttpPost(restApiPath);
                    request.setHeader("Content-type", POST_CONTENT_TYPE);
                    request.setHeader("st", "B2B");
                    request.addHeader("Accept-Encoding", "gzip");

                    request.setHeader("user-agent", "device=droidTab;make=" + MPFPGlobals.make + ";model=" + MPFPGlobals.model + ";screenResolution=" + Globals.screenDensity + ";version=" + MPFPGlobals.version);
                    request.addHeader("deviceUid", deviceId1);
                    request.setEntity(new ByteArrayEntity(newquery.toString().getBytes("UTF8")));

                    HttpResponse httpresponse = httpclient1.execute(request);

                    int stcode = httpresponse.getStatusLine().getStatusCode();


                    if (stcode == 200) {
                        MPFPGlobals.lastErrMsg = "";

                        // The retried reply is parsed the same way as a first-attempt success.
                        partList = (Map) parsePartList(httpresponse);

                        // Shuts down the first attempt's client held in the static field, since
                        // the retry used its own, and also sets MPFPGlobals.isCancelled.
                        cancelQuery();
                    }
                } else {

                    MPFPGlobals.lastErrMsg = restError.getMessage();

                    // A 420 not about the token date throws, with the server's message as the
                    // detail.
                    throw new MyPartsException(MPFPConstants.WEBSERVICE_ERROR, restError.getMessage());

                }
            } else if (statuscode >= 500) {
                MPFPGlobals.lastErrMsg = MPFPConstants.SERVER_ERROR;
                throw new MyPartsException(MPFPConstants.WEBSERVICE_ERROR, MPFPConstants.SERVER_ERROR);
            } else if (statuscode >= 400 && statuscode < 500) {
                MPFPGlobals.lastErrMsg = MPFPConstants.SERVER_NOT_REACHABLE;

                throw new MyPartsException(MPFPConstants.WEBSERVICE_ERROR, MPFPConstants.SERVER_NOT_REACHABLE);
            }
        }


        // Null when a force upgrade was flagged, when the retry did not return 200, or when the
        // status falls outside the handled ranges.
        return partList;
    }


    public static Map parsePartList(HttpResponse response) throws Exception {
        try {
            // Decompresses and strips characters exactly as parseResponse does, so the same
            // character loss applies here.
            InputStream is = response.getEntity().getContent();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
            }
            String str = IOUtils.toString(is, "UTF-8");
            str = str.replaceAll("[\\x00-\\x1F\\x80-\\xFF]", "");
            Map<String, Object> partsList = new HashMap<String, Object>();
            // Jackson maps the body into a plain map, so nested JSON objects arrive as generic
            // maps and lists until they are converted below.
            partsList = mapper.readValue(str, partsList.getClass());

            // convertValue re-maps the raw nested map under each known key into its typed response
            // class.
            PODProductNavigationResponse podProdNavResponse = mapper.convertValue(partsList.get(MPFPConstants.PODProductNavigationResponse),
                    PODProductNavigationResponse.class);

            CODProductNavigationResponse codProdNavResponse = mapper.convertValue(partsList.get(MPFPConstants.CODProductNavigationResponse),
                    CODProductNavigationResponse.class);

            PODQuotesResponse podQuotesResponse = mapper.convertValue(partsList.get(MPFPConstants.PODQuoteResponseType),
                    PODQuotesResponse.class);

            // These two sections are converted only when their key is present. Otherwise they stay
            // null.
            CODListDetailResponse codListDetailResponse = null;
            Object obj = (Object) partsList.get(MPFPConstants.CODListDetailResponse);
            if (obj != null) {
                codListDetailResponse = mapper.convertValue(obj, CODListDetailResponse.class);
            }

            CODNavigationResponse codNavResponse = null;
            Object obj1 = (Object) partsList.get("CODNavigationResponse");
            if (obj1 != null) {
                codNavResponse = mapper.convertValue(obj1, CODNavigationResponse.class);
            }

            // The typed objects replace the raw maps under the same five keys, so callers can cast
            // those values directly. An absent optional section is stored as a null value under
            // its key, while every other key keeps its raw Jackson value.
            partsList.put(MPFPConstants.PODProductNavigationResponse, podProdNavResponse);
            partsList.put(MPFPConstants.CODProductNavigationResponse, codProdNavResponse);
            partsList.put(MPFPConstants.PODQuoteResponseType, podQuotesResponse);
            partsList.put(MPFPConstants.CODListDetailResponse, codListDetailResponse);
            partsList.put("CODNavigationResponse", codNavResponse);

            Log.d("MYPLACE4PARTSTAB", "Parsed Response time");

            return partsList;

        } catch (Exception exception) {
            // Every failure, including JSON and IO errors, propagates unchanged.
            throw exception;
        }
    }


    public static HttpURLConnection getCertificateHttp(String u, String deviceId) throws MyPartsException {
        HttpURLConnection httpConnection = null;
        try {
            // A malformed URL fails here and is reported through the generic catch below.
            URL url = new URL(u);

            if (url.getProtocol().toLowerCase().equals("https")) {
                // openConnection does not connect. The request is sent when the caller first reads
                // the response code or a stream.
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();

                // The same three request properties are set whether the URL uses http or https.
                https.setRequestProperty("Content-type", CONTENT_TYPE);
                https.setRequestProperty("st", "B2B");
                https.setRequestProperty("user-agent", "device=droidTab;make=" + MPFPGlobals.make + ";model=" + MPFPGlobals.model + ";screenResolution=" + Globals.screenDensity + ";version=" + MPFPGlobals.version);

                https.getRequestProperty("user-agent");

                httpConnection = https;

            } else {
                httpConnection = (HttpURLConnection) url.openConnection();

                httpConnection.setRequestProperty("Content-type", CONTENT_TYPE);
                httpConnection.setRequestProperty("st", "B2B");
                httpConnection.setRequestProperty("user-agent", "device=droidTab;make=" + MPFPGlobals.make + ";model=" + MPFPGlobals.model + ";screenResolution=" + Globals.screenDensity + ";version=" + MPFPGlobals.version);
            }

        } catch (ConnectTimeoutException ccp) {
            throw new MyPartsException("Please check the network connection", "Error : " + ccp.getMessage().toString());

        } catch (Exception e) {
            // Every other failure, including a malformed URL, becomes MyPartsException with the
            // network-unavailable text and an empty detail, without the original exception
            // attached.
            throw new MyPartsException(MPFPConstants.NETWORK_UNAVAILABLE, "");
        }

        // The connection is returned unconnected, with no method set, so it is sent as the default
        // GET.
        return httpConnection;

    }

}
