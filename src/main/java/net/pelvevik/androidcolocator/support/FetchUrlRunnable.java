/*
 * Performs one GET request with query parameters on whichever thread runs it. It then reports the
 * URL, response body and error message to a TaskResponseListener on that same thread.
 */
package net.pelvevik.androidcolocator.support;

import com.rfm.sdk.RFMPvtUtils;

import java.util.List;

import net.pelvevik.androidcolocator.http.UrlConnectionRequester;
import net.pelvevik.androidcolocator.http.UrlRequester;

import org.apache.http.NameValuePair;

public class FetchUrlRunnable implements Runnable {

    String url = null;
    List<NameValuePair> params = null;
    UrlConnectionRequester connection = null;
    String error;
    String response;
    TaskResponseListener listener = null;

    public  FetchUrlRunnable(String url, List<NameValuePair> params,
                           TaskResponseListener listener){
        this.url = url;
        this.params = params;

        this.listener = listener;
    }

    /**
     * The URL is decoded with RFMPvtUtils.decodeUrl before the request, so the listener receives
     * the decoded URL. When the request throws, response becomes null and error holds the
     * exception message. On success error keeps its previous value, which is null for a fresh
     * instance.
     */
    protected void fetchUrl(){

        if( (this.url == null) || (this.url.length() == 0) ){

            if(RfmLog.isDebugEnabled()){
                RfmLog.logDebug("FetchURLTask", "adRequestStatus", "Failed to fire URL, missing URL "+this.url);
            }
        }

        this.connection = null;
        try{

            this.connection = new UrlConnectionRequester(null);
            this.url = RFMPvtUtils.decodeUrl(this.url);
            this.response = connection.request(this.url, UrlRequester.HttpMethod.GET, params, null);

        }catch(Exception e){
            e.printStackTrace();
            this.response = null;
            this.error = e.getMessage();
        }
        finally{
            if(this.connection != null){
                this.connection.close();
                this.connection = null;
            }
        }

        // The listener is called on failure too, so it must check error or a null result rather
        // than assume success.
        if(this.listener != null){
            this.listener.sendTaskResponse(this.url, this.response, this.error);
        }

    }
    @Override
    public void run() {

        fetchUrl();
    }
}
