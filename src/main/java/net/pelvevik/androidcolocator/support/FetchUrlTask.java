/*
 * AsyncTask that GETs one URL in the background and passes the URL, response body and error to a
 * TaskResponseListener on the UI thread. execute takes the URL first and, optionally, a List of
 * NameValuePair query parameters second. doInBackground calls fetch and onPostExecute calls
 * deliverResult. cancel clears the listener so a later result goes nowhere.
 */
package net.pelvevik.androidcolocator.support;

import android.os.AsyncTask;

import com.rfm.sdk.RFMPvtUtils;

import java.util.ArrayList;
import java.util.List;

import net.pelvevik.androidcolocator.http.UrlConnectionRequester;
import net.pelvevik.androidcolocator.http.UrlRequester;

import org.apache.http.NameValuePair;

public class FetchUrlTask extends AsyncTask {

    public FetchUrlTask(TaskResponseListener listener){
        super();
        this.listener = listener;

    }

    private Boolean running = false;
    private TaskResponseListener listener = null;
    private String error = null;
    private String url = null;

    private UrlConnectionRequester connection = null;

    /**
     * Returns an empty string when no arguments are given, and also when the URL is null or empty,
     * in which case error is set to "INVALID_REQUEST". When the request throws it returns null
     * with error set to the exception message; otherwise it returns the response content. The
     * second argument is used only when exactly two arguments are passed and it is non-null.
     */
    protected String fetch(Object... params){
        String response = new String();
        if((params == null) || (params.length) == 0){
            return response;
        }
        this.url = (String) params[0];
        running = true;
        List<NameValuePair> nvp = new ArrayList<NameValuePair>();
        if((params.length == 2) && (params[1] != null)){
            if(RfmLog.isTraceEnabled()){
                String paramsStr = "URL, "+url+" Params length = "+params.length;
                paramsStr += " Params Second param,"+params[1];
            }
            nvp = (List<NameValuePair>) params[1];
        }
        if((this.url == null) || (this.url.length() == 0) ){
            error = "INVALID_REQUEST";
            return response;
        }
        this.connection = null;
        String content = null;
        try{

            this.connection = new UrlConnectionRequester(null);
            this.url = RFMPvtUtils.decodeUrl(this.url);
            content = connection.request(this.url, UrlRequester.HttpMethod.GET, nvp, null);

            return content;
        }catch (Exception e){
            e.printStackTrace();
            this.error = e.getMessage();
            return null;
        }
        finally {
            if(this.connection != null){
                this.connection.close();
                this.connection = null;
            }
        }
    }

    /**
     * Clearing the listener afterwards means each task notifies its listener at most once.
     */
    protected void deliverResult(String response){
        if(this.listener != null){
            this.listener.sendTaskResponse(this.url, response, this.error);
        }
        else{
            RfmLog.isDebugEnabled();
        }
        this.listener = null;
    }

    public void cancel(){

        synchronized (this.running){
            this.running = false;
            this.listener = null;
            this.error = null;
        }
    }
    @Override
    protected String doInBackground(Object[] params) {

        return fetch(params);
    }

    @Override
    protected void onPostExecute(Object response) {

        deliverResult((String) response);
    }
}
