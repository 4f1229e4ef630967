/*
 * Looks up the device's advertising identifier through Google Play services on a background
 * AsyncTask and hands the result to a listener. start creates and launches the task.
 * doInBackground calls collectInfo, which runs the static fetchAdvertisingInfo and stores its map
 * in the info field. onPostExecute then calls deliverInfo, which passes that map with the stored
 * context and tag to the listener. When no advertising info is obtained, the map falls back to the
 * Android ID under "DeviceId". cancel clears the listener and info, so a delivery after it reaches
 * no listener.
 */
package net.pelvevik.androidcolocator.support;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class AdvertisingInfoTask extends AsyncTask {

    /**
     * Set true when collectInfo starts and false again in deliverInfo or cancel.
     */
    private Boolean running = false;
    private AdvertisingInfoListener listener = null;

    private Context context = null;
    private String tag = null;
    /**
     * Holds the result of fetchAdvertisingInfo between the worker thread and deliverInfo;
     * collectInfo replaces it and it may be null.
     */
    private HashMap<String,String> info = new HashMap<String, String>();

    public AdvertisingInfoTask(AdvertisingInfoListener listener, Context context, String tag){
        super();
        this.listener = listener;
        this.context = context;
        this.tag = tag;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's content resolver; this can be null if
     * the setting is absent.
     */
    protected static String getAndroidId(Context ctx){

        return Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns a map with "AdvertisingId" and "LimitedAdTracking" when Play services reports
     * SUCCESS and supplies info. Otherwise it returns a map with only "DeviceId", or null at API 8
     * and below or when reading the Android ID throws. getAdvertisingIdInfo blocks and throws
     * IllegalStateException on the main thread, which is why collectInfo runs this from
     * doInBackground.
     */
    @SuppressLint("UseValueOf")
    public static HashMap<String,String> fetchAdvertisingInfo(Context ctx){

        // API level 8 and below return null without trying either source, so the listener then
        // receives a null map.
        if(android.os.Build.VERSION.SDK_INT <= 8){
            return null;
        }

        AdvertisingIdClient.Info advtInfo = null;
        // Every catch below logs a desc/error map at level 1 and leaves advtInfo null, so any
        // failure here falls through to the Android ID fallback.
        try {
            int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
            // Any status other than SUCCESS skips the lookup and leaves advtInfo null.
            if(isAvailable == ConnectionResult.SUCCESS){
                advtInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            }
            else{
                if(RfmLog.isDebugEnabled()){
                    RfmLog.logDebug("GooglePlayServicesTask","fetchadvertizingInfo",
                            "GooglePlayServices is not Available"); }
            }

        } catch (IOException e) {
            if(RfmLog.isTraceEnabled()){
                e.printStackTrace();
            }
            Map<String, String> error = new WeakHashMap<String, String>();
            error.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+android.os.Build.VERSION.SDK_INT);
            error.put("error", e.getMessage());
            RfmLog.logMap("GooglePlayServicesTask", "error", error, 1);
        } catch (GooglePlayServicesNotAvailableException e) {
            if(RfmLog.isTraceEnabled()){
                e.printStackTrace();
            }
            Map<String, String> error = new WeakHashMap<String, String>();
            error.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+android.os.Build.VERSION.SDK_INT);
            error.put("error", e.getMessage());
            RfmLog.logMap("GooglePlayServicesTask", "error", error, 1);
        }catch(IllegalStateException e){
            if(RfmLog.isTraceEnabled()){
                e.printStackTrace();
            }
            Map<String, String> error = new WeakHashMap<String, String>();
            error.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+android.os.Build.VERSION.SDK_INT);
            error.put("error", e.getMessage());
            RfmLog.logMap("GooglePlayServicesTask", "error", error, 1);
        } catch (GooglePlayServicesRepairableException e) {
            if(RfmLog.isTraceEnabled()){
                e.printStackTrace();
            }
            Map<String, String> error = new WeakHashMap<String, String>();
            error.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+android.os.Build.VERSION.SDK_INT);
            error.put("error", e.getMessage());
            RfmLog.logMap("GooglePlayServicesTask", "error", error, 1);
        }catch(Exception e){
            if(RfmLog.isTraceEnabled()){
                e.printStackTrace();
            }
            Map<String, String> error = new WeakHashMap<String, String>();
            error.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+android.os.Build.VERSION.SDK_INT);
            error.put("error", e.getMessage());
            RfmLog.logMap("GooglePlayServicesTask", "error", error, 1);
        }

        if(advtInfo != null){
            String advtId = advtInfo.getId();
            // The flag is stored as the string "true" or "false" because the map holds only
            // strings.
            boolean isLATEnabled = advtInfo.isLimitAdTrackingEnabled();
            String isLatEnabledStr =  Boolean.toString(isLATEnabled);

            HashMap<String, String> deviceInfo = new HashMap<String, String>();
            deviceInfo.put("AdvertisingId", advtId);
            deviceInfo.put("LimitedAdTracking", isLatEnabledStr);

            if(RfmLog.isDebugEnabled()){
                RfmLog.logMap("GooglePlayServicesTask","deviceInfo", deviceInfo, 3);
            }
            return deviceInfo;
        }

        // Reached when Play services was unavailable, failed, or returned no info.
        try{
            HashMap<String, String> deviceInfo = new HashMap<String, String>();
            String deviceId = AdvertisingInfoTask.getAndroidId(ctx);

            if(RfmLog.isDebugEnabled()){
                RfmLog.logDebug("GooglePlayServicesTask","deviceInfo",
                        "Failed to obtain device info from GooglePlayServerice, using device Id" + deviceId);
            }
            deviceInfo.put("DeviceId", deviceId);

            return deviceInfo;
        }catch(Exception e){

            if(RfmLog.isTraceEnabled()){
                e.printStackTrace();
            }

            Map<String, String> error = new WeakHashMap<String, String>();
            error.put("desc", "Failed to device Id on device with Andorid version:"+android.os.Build.VERSION.SDK_INT);
            error.put("error", e.getMessage());
            RfmLog.logMap("GooglePlayServicesTask", "error", error, 1);
        }

        // Reached only when building the Android ID map throws.
        return null;
    }

    /**
     * Creates and launches a task on API 8 and above and returns it so the caller can cancel it;
     * on older levels it returns null. On API 11 and above THREAD_POOL_EXECUTOR lets it run in
     * parallel with other AsyncTasks instead of on the serial default executor. A launch exception
     * is logged at level 1 and the unlaunched task is still returned.
     */
    @TargetApi(11)
    public static AdvertisingInfoTask start(AdvertisingInfoListener listener, Context ctx, String tag){

        AdvertisingInfoTask task = null;

        if(android.os.Build.VERSION.SDK_INT >= 8){
            task = new AdvertisingInfoTask( listener,  ctx,  tag);
            try{

                if(android.os.Build.VERSION.SDK_INT >= 11){
                    task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new String[0] );
                }
                else{
                    task.execute(new String[0]);
                }

            }catch(Exception e){
                if(RfmLog.isTraceEnabled()){
                    e.printStackTrace();
                }

                Map<String, String> error = new WeakHashMap<String, String>();
                error.put("desc", "Failed to fetch Advertizing info from GooglePlayServices on device with Andorid version:"+android.os.Build.VERSION.SDK_INT);
                error.put("error", e.getMessage());
                RfmLog.logMap("GooglePlayServicesTask", "error", error, 1);
            }
        }
        return task;
    }

    /**
     * Runs on the worker thread and returns null, so onPostExecute always receives a null
     * response; the real result travels through the info field.
     */
    protected String collectInfo(String... params){
        this.running = true;
        this.info = AdvertisingInfoTask.fetchAdvertisingInfo(this.context);

        return null;
    }

    /**
     * Runs on the UI thread via onPostExecute; response is ignored and the listener gets the info
     * map, which may be null.
     */
    protected void deliverInfo(String response){
        synchronized (this.running){
            this.running = false;
            if(this.listener != null){
                this.listener.sendAdvertisingInfo(info, this.context, this.tag);
            }
        }
    }
    /**
     * Overloads rather than overrides AsyncTask.cancel(boolean) and does not interrupt the lookup;
     * it only ensures deliverInfo finds no listener to call.
     */
    public void cancel(){

        synchronized (this.running){
            this.running = false;
            this.listener = null;
            this.info = null;
        }
    }

    /**
     * The cast to String[] holds because start passes a String[], which keeps that runtime type as
     * the varargs array; an array of another type would throw ClassCastException.
     */
    @Override
    protected String doInBackground(Object[] params) {

        return collectInfo((String[])params);
    }

    @Override
    protected void onPostExecute(Object response) {

        deliverInfo((String) response);
    }
}
