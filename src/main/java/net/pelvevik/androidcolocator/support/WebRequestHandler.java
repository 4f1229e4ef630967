/*
 * Bridges a WebView page and native code. handleUrl parses an intercepted URL into a command,
 * which is its path minus the leading slash, plus query parameters. handleCommand dispatches
 * "getDeviceInfo" to the DeviceInfoCallback. buildEventScript turns a device-info map with the
 * keys AdvertisingInfoTask produces into a javascript: URL that calls the page's rfm_js.sdkBridge
 * object with the identifier or with an error event. The static helpers wrap content as a
 * WebResourceResponse, and createInterceptedResponse substitutes a script that only logs the
 * intercepted URL to the console.
 */
package net.pelvevik.androidcolocator.support;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebRequestHandler {


    /**
     * Receives the parsed query parameters of a getDeviceInfo request; handleCommand does not use
     * its boolean result.
     */
    public static interface DeviceInfoCallback{
        public boolean processGetDeviceInfo(HashMap<String, String> params);
    }

    public WebRequestHandler(DeviceInfoCallback listener){
        super();

        this.listener = listener;
    }

    protected DeviceInfoCallback listener = null;





    /**
     * Returns true for "getDeviceInfo" even with no listener set, and false for null or any other
     * command. The String switch compares with equals, so matching is case-sensitive and
     * "GetDeviceInfo" returns false.
     */
    @SuppressLint("NewApi")
    private boolean handleCommand(String commandType, HashMap<String, String> params){

        // A null commandType is not a command and is not processed.
        if(commandType == null){
            return false;
        }
        switch(commandType){
        case "getDeviceInfo":
            if(listener != null){
                listener.processGetDeviceInfo(params);
            }
            return true;
        default:{
            if(RfmLog.isInfoEnabled()){
                String errorMsg = "cannot process rfmjs command:"+commandType;
            }
        }
        }
        return false;
    }
    /**
     * Labels the stream as a text/css response in UTF-8; this WebResourceResponse constructor
     * exists only from API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static WebResourceResponse createResponse(InputStream in){
        WebResourceResponse resourceResponse = null;
        resourceResponse = new WebResourceResponse("text/css", "UTF-8", in);
        return resourceResponse;
    }
    /**
     * Returns a response whose body is the console.log call with the URL appended. It returns null
     * only if UTF-8 is unsupported, which every Java platform must support.
     */
    public static WebResourceResponse createInterceptedResponse(String url){

        InputStream is;
        try {
            is = new ByteArrayInputStream(new String("console.log('intercepted rfm js url,"+url+"')").getBytes("UTF-8"));
            return  WebRequestHandler.createResponse(is);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Prefers "AdvertisingId" (type gaid) over "DeviceId" (type udid). For example, a map with
     * AdvertisingId "abc" and LimitedAdTracking "false" gives
     * javascript:if(rfm_js.sdkBridge){rfm_js.sdkBridge.nativeCallComplete(eval({id:'abc',type:'gaid',limittrack:'false'}));}.
     * A fallback map with only DeviceId "d1" gives id:'d1',type:'udid',limittrack:''.
     */
    public String buildEventScript(HashMap<String, String> deviceInfo, String error){

        String deviceId = "";
        String deviceType = "";
        String limitedTracking = "";
        if(deviceInfo != null){
            if(deviceInfo.containsKey("AdvertisingId")){
                deviceId = deviceInfo.get("AdvertisingId");
                deviceType = "gaid";
            }
            else if(deviceInfo.containsKey("DeviceId")){
                deviceId = deviceInfo.get("DeviceId");
                deviceType = "udid";
            }

            if(deviceInfo.containsKey("LimitedAdTracking")){
                limitedTracking = deviceInfo.get("LimitedAdTracking");
            }
        }
        StringBuilder sb = new StringBuilder();
        // A key present with a null or empty value counts as no id and takes the error branch,
        // which fires 'error' with the given message or the default text.
        if((deviceId != null) && (deviceId.length() > 0) ){
            sb.append("javascript:if(rfm_js.sdkBridge){");
            sb.append("rfm_js.sdkBridge.nativeCallComplete(eval({");
            sb.append("id:'");
            sb.append(deviceId);
            sb.append("',");
            sb.append("type:'");
            sb.append(deviceType);
            sb.append("',");
            sb.append("limittrack:'");
            sb.append(limitedTracking);
            sb.append("'}));");
            sb.append("}");
        }
        else{
            String errorMsg = error;
            if((errorMsg == null) || (errorMsg.length() == 0) ){
                errorMsg = "Device Information not available";
            }
            sb.append("javascript:if(rfm_js.sdkBridge){");
            sb.append("rfm_js.sdkBridge.nativeFireEvent('error',");
            sb.append("'");
            sb.append(errorMsg);
            sb.append("'");
            sb.append(");");
            sb.append("}");
        }

        return sb.toString();
    }

    public boolean handleUrl(String url){
        java.net.URI uri = null;
        try{
            uri = java.net.URI.create(url);
        }catch(Exception e){
            String error = " Could not create URI object of request URL "+url;
            e.printStackTrace();

        }

        // Retry with spaces replaced by %20, since URI.create rejects a literal space; other
        // illegal characters still make both attempts fail.
        if (uri == null) {
            try {
                url = url.replace(" ", "%20");
                uri = java.net.URI.create(url);
            } catch (Exception ex) {
                ex.printStackTrace();
                if(RfmLog.isInfoEnabled()){
                    String error = " Could not create URI object of encoded request URL "+url;
                }
            }
        }

        if (uri == null) {
            if(RfmLog.isInfoEnabled()){
                String easeMessage = "Could not process mraid request Url = "+url;
            }
            return false;
        }

        String commandType = uri.getPath();
        if((commandType != null) ){
            if(commandType.indexOf("/") == 0){
                commandType = commandType.substring(1);
            }
        }

        HashMap<String, String> params = new HashMap<String, String>();

        if(RfmLog.isTraceEnabled()){
            String msg = "rfmjs command uri:"+url+" commandType = "+commandType;
        }
        // Decodes the query as UTF-8 form data; for a repeated name, the last value wins because
        // later puts overwrite earlier ones.
        List<NameValuePair> plist = URLEncodedUtils.parse(uri, "UTF-8");
        for(NameValuePair p:plist){

            params.put(p.getName(), p.getValue());

            if(RfmLog.isTraceEnabled()){
                String msg = "mrd param key:"+p.getName()+":val:"+p.getValue();
            }

        }

        return handleCommand(commandType, params);
    }
}
