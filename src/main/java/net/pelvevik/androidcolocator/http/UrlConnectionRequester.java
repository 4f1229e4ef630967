/*
 * Sends HTTP requests through HttpURLConnection and returns response bodies as text. request
 * stores the URL and parameters in fields. openResponseStream then builds the connection from
 * those fields, writes any parameters form-encoded by encodeParams, and keeps the response stream,
 * which readResponse then drains. A finally block disconnects the connection afterwards. A busy
 * flag makes a call that arrives during another request return null instead of sending.
 * postDataToServer is a separate path that posts a JSON or string body on its own connection, and
 * isNetworkConnected is a static check of device connectivity.
 */
package net.pelvevik.androidcolocator.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.pelvevik.androidcolocator.support.RfmLog;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class UrlConnectionRequester
  implements UrlRequester
{
  private String url = null;
  private HttpURLConnection connection = null;
  private InputStream responseStream = null;
  List<NameValuePair> postParams = null;
  /**
   * Static, so each constructor call replaces the user agent for every instance and for
   * getUserAgent.
   */
  private static String userAgent;
  /**
   * Set while request is between opening and reading; it is checked on entry so an overlapping
   * call returns null.
   */
  boolean busy = false;

  public UrlConnectionRequester(String userAgent)
  {
	  UrlConnectionRequester.userAgent = userAgent;
  }

  /**
   * Opens the connection for the stored url, applies timeouts, user agent and method, writes
   * postParams as the body when there are any, and connects. If the URL is malformed or opening
   * fails, it logs the url and error and returns null without throwing. Later failures propagate
   * after the writer and stream are closed.
   */
  private InputStream openResponseStream(UrlRequester.HttpMethod method)
    throws Exception
  {
    java.io.BufferedWriter writer = null;
    OutputStream outputStream = null;
    try {
		this.connection = ((java.net.HttpURLConnection)new java.net.URL(this.url).openConnection());
    } catch (Exception e) {
    	Map<String, String> map = new WeakHashMap<String, String>();
        map.put("url", this.url);
        map.put("error",  e.toString());
    	RfmLog.logMap("RFMUrlConnection", "networkerror", map,  1);
    	return null;
    }
    try
    {
      // On platform versions before Honeycomb, output is enabled for every request, with or
      // without parameters.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
          this.connection.setDoOutput(true);
           // Connect and read each time out after 3000 ms, so a slow server raises an exception
           // that request logs and rethrows.
           this.connection.setConnectTimeout(3000);
           this.connection.setReadTimeout(3000);

            if ((userAgent != null) && (userAgent.length() > 0))
              this.connection.setRequestProperty("User-Agent", userAgent);
  
      // Any method other than POST, including GET, is sent as GET.
      if (method.toString().equalsIgnoreCase(UrlRequester.HttpMethod.POST.toString()))
		  this.connection.setRequestMethod("POST");
        else if (method.toString().equalsIgnoreCase(UrlRequester.HttpMethod.GET.toString()))
    	  this.connection.setRequestMethod("GET");
        else
    		  this.connection.setRequestMethod("GET");
      
      // Parameters go in the request body as UTF-8 form encoding, even for GET; a null or empty
      // list sends no body.
      if ((this.postParams != null) && (this.postParams.size() > 0))
      {
        outputStream = new BufferedOutputStream(connection.getOutputStream());
        writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        writer.write(encodeParams(postParams));
        writer.flush();
      }

      this.connection.connect();
      // Kept in a field so readResponse reads this stream instead of opening another.
      this.responseStream = this.connection.getInputStream();
    } finally
    		{
    		if (writer != null)
    			writer.close();
    		if (outputStream != null)
    			outputStream.close();
    		}

    	return this.responseStream;
  }

  /**
   * Returns the body only for status 200 or 201, with a newline appended after each line, so a
   * one-line body ok becomes ok followed by a newline. Any other status returns null, and so does
   * a missing connection. Exceptions are rethrown after the finally block closes the reader.
   */
  private String readResponse()
    throws IOException
  {
	  
	  // Also covers the case where openResponseStream never assigned a connection.
	  if (connection == null)
		      return null;
		    StringBuilder builder = new StringBuilder();
		    BufferedReader reader = null;
		    try
		    {
			
		      int responseCode = connection.getResponseCode();
		      if (200 == responseCode)
		      {
		        // Falls back to a fresh input stream when openResponseStream left none.
		        if (this.responseStream != null)
		        	reader = new BufferedReader(new InputStreamReader(this.responseStream));
		          else
		        	  reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		        
		        String line;
		        while ((line = reader.readLine()) != null)
		          builder.append(line + "\n");

		        reader.close();
		        reader = null;
		        return builder.toString();
		      }
		      if (201 == responseCode)
		      {
		        if (this.responseStream != null)
		        	reader = new BufferedReader(new InputStreamReader(this.responseStream));
		          else
		        	  reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		        String line;
		        while ((line = reader.readLine()) != null)
		        {
		          builder.append(line);
		          builder.append("\n");
		        }
		        reader.close();
		        reader = null;
		        return builder.toString();
		      }
		    } catch (Exception e)
		    {
		    	if (RfmLog.isTraceEnabled())
		    		e.toString();

		    	throw e;
		    } finally
		    {
		      if (reader != null)
		        reader.close();
		    }
		    return null;
	  
  }

  /**
   * Joins pairs as name=value with & between them, URL-encoding both parts as UTF-8; for example
   * (a,1) and (b,x y) give a=1&b=x+y. Null or empty input yields an empty string.
   */
  private String encodeParams(List<NameValuePair> params)
    throws UnsupportedEncodingException
  {
    StringBuilder builder = new StringBuilder();
    
    if (params == null || params.size() == 0)
    	return builder.toString();
    
    boolean first = true;
    for (NameValuePair pair : params)
    {
      if (first)
        first = false;
      else
        builder.append("&");

      builder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
      builder.append("=");
      builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
    }

    return builder.toString();
  }

  public static String getUserAgent() {
	  return userAgent;
  }

  /**
   * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. Returns false
   * when the service or the list is null, or when no network is connected.
   */
  public static boolean isNetworkConnected(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    
    if (connectivityManager != null)
    {
      NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
      if (networkInfos != null)
      {
        for (NetworkInfo networkInfo : networkInfos)
        {
          if (networkInfo.getState() != NetworkInfo.State.CONNECTED)
            continue;
          return true;
        }
      }
    }

    return false;
  }

  
  @Override
  public String request(String url, UrlRequester.HttpMethod method, List<NameValuePair> params, String extra) throws Exception
    {
	  // Stored before the busy check; openResponseStream reads the url and parameters from these
	  // fields, not from arguments.
	  this.url = url;
	  this.postParams = params;
	  
	  if (this.busy)
		  return null;
	  
	  if (RfmLog.isVerboseEnabled()) {
		// Builds url?name=value&... for the log with values unencoded, then drops the last
		// character. With params (q,1) that gives url?q=1; with no params the trailing ? is
		// removed.
		String logUrl = this.url + "?";
		if (params != null) {
			java.util.Iterator<NameValuePair> i = params.iterator();
		            while(i.hasNext())
		            {
		            	NameValuePair pair = i.next();
		            	logUrl = logUrl + pair.getName() + "=" + pair.getValue() + "&"; 
		            }
		}
		logUrl = logUrl.substring(0, logUrl.length() -1);  
		if (RfmLog.isVerboseEnabled())
			RfmLog.logVerbose("RFMUrlConnection", "networkrequest", "url:" + logUrl);
	  }
	  String response;
	    try
	    {
	      // Set just before opening, so overlapping calls are refused until the finally block
	      // clears it.
	      this.busy = true;
	      openResponseStream(method);
	      response = readResponse();
	    } catch (Exception e)
	    {
	    	if (RfmLog.isTraceEnabled())
	    		e.printStackTrace();
	            // Failures are logged at info level with the url, then rethrown to the caller.
	            if (RfmLog.isInfoEnabled()) {
	            	Map<String, String> map = new WeakHashMap<String, String>();
	            	map.put("desc", "Failed to request data from network, check network connectivity / url validity ");
	            	map.put("url", this.url);
	            	map.put("error",  e.toString());
	            	RfmLog.logMap("RFMUrlConnection", "networkerror", map,  1);
	            }
	    	throw e;
	    } finally
	    {
	      if (this.connection != null)
	        this.connection.disconnect();
	      // Cleared after a failed request too, so the next call is tried.
	      this.busy = false;
	      }
	  return response;
  }

  /**
   * Disconnects any held connection and clears the field, so a second close does nothing.
   */
  @Override
  public synchronized void close()
  {
    if (this.connection != null)
    {
      this.connection.disconnect();
      this.connection = null;
    }
  }
  
/**
 * Posts postObject as the body on its own connection with 30000 ms timeouts, using
 * JSONObject.toString for JSON and toString otherwise. Returns the body with newline-terminated
 * lines on status 200. On any other status it returns an empty string, or the empty-request
 * message when postObject was null; in that case the request is still sent with no body.
 */
public String postDataToServer(String urlString, Object postObject)
    throws Exception
  {
    try
    {
      if (RfmLog.isTraceEnabled()) 
    	  RfmLog.logTrace("RFMUrlConnection", "network", "Into postDataToServer - for URL =  " + urlString);
      
      URL server = new URL(urlString);
      HttpURLConnection conn = (HttpURLConnection)server.openConnection();
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setRequestProperty("Content-Type", "application/json;");
      conn.setRequestProperty("Accept", "application/json");
      conn.setRequestProperty("Method", "POST");
      conn.setRequestMethod("POST");
      conn.setConnectTimeout(30000);
      conn.setReadTimeout(30000);
      BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
      String err = "";
      if (postObject != null) {
        if (RfmLog.isTraceEnabled())
      	  RfmLog.logTrace("RFMUrlConnection", "network", "Writing postObject to OutputStreamWriter");
        if ((postObject instanceof JSONObject))
        	wr.write(((JSONObject)postObject).toString());
        else {
        	wr.write(postObject.toString());
        }
    
        wr.flush();
      } else {
        err = "INVALID REQUEST, EMPTY REQUEST";
      }

      StringBuilder sb = new StringBuilder();
      // Reading the response code sends the request and waits for the server's reply.
      int HttpResult = conn.getResponseCode();
      if (HttpResult == HttpURLConnection.HTTP_OK) {
        BufferedReader br = new BufferedReader(
         new InputStreamReader(conn.getInputStream(), "utf-8"));
        String line = null;  
           while ((line = br.readLine()) != null) {  
             sb.append(line);
             sb.append("\n");
        }  
        br.close();
        return sb.toString();
       } else {
    	 if (RfmLog.isTraceEnabled()) {
    		 RfmLog.logTrace("RFMUrlConnection", "network", "Response Code is = " + HttpResult + " Message = " + conn.getResponseMessage());
    	 }
       }
      return err;
    } catch (Exception e) {
      throw e;
    }
  } 
  
}
