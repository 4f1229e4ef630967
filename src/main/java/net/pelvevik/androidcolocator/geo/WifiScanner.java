package net.pelvevik.androidcolocator.geo;

import static net.pelvevik.androidcolocator.k.AdvertiserMessage.GEO_SETTINGS_MESSAGE;
import static net.pelvevik.androidcolocator.k.AdvertiserMessage.STOP_ALL;
import static net.pelvevik.androidcolocator.k.AdvertiserMessage.STOP_GEO;
import static net.pelvevik.androidcolocator.k.LogLevel.INFO;
import static net.pelvevik.androidcolocator.k.LogLevel.VERBOSE;
import static net.pelvevik.androidcolocator.k.LogLevel.WARN;
import static net.pelvevik.androidcolocator.k.ConfigKeys.GPS_TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import net.pelvevik.androidcolocator.listener.ConnectionListener;
import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.k.BroadcastAction;
import net.pelvevik.androidcolocator.k.MessageType;
import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.LocationMessage;

/**
 * Requests fused location updates once valid geo settings arrive, and forwards each delivered fix
 * to the hub as a LOCATION message.
 */
public class WifiScanner implements Handler.Callback, ConnectionListener {
	public final Handler handler = new Handler(this);

	public final ServerConnector hub;
	public final Context context;

	public PendingIntent pendingIntent;
	public LocationReceiver locationReceiver;

	public final FusedLocationProviderClient locationClient;

	public AndroidGeoSettings settings;

	public WifiScanner(Context context, ServerConnector hub) {
		this.hub = hub;
		this.context = context;
		this.hub.connectionListeners.add(this);

		locationClient = LocationServices.getFusedLocationProviderClient(context);
		// On API 31 and later a PendingIntent must declare mutability; it has to be mutable so the
		// location provider can add its results to the intent.
		pendingIntent = PendingIntent.getBroadcast(
				context,
				0,
				new Intent(BroadcastAction.GEO.action),
				PendingIntent.FLAG_UPDATE_CURRENT
						| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
		locationReceiver = new LocationReceiver();

		// settings is still null here, so this returns early; updates only begin when a
		// GEO_SETTINGS_MESSAGE arrives.
		startLocationUpdates();

		Logger.log(VERBOSE, GPS_TAG.value, "Geo Observer Initialized");
	}

	@Override
	public void stop() {
		Logger.log(INFO, GPS_TAG.value, "Geo Observer Stop Called");
		stopLocationUpdates();
		handler.removeCallbacksAndMessages(null);
		locationReceiver = null;
		pendingIntent = null;
	}

	@SuppressLint("MissingPermission")
	public final void stopLocationUpdates() {
		// Removal needs the permission, but the receiver below is unregistered either way.
		if (pendingIntent != null && hasLocationPermission()) {
			Logger.log(INFO, GPS_TAG.value, "Cancelling Geo Callback");
			locationClient.removeLocationUpdates(pendingIntent);
		}
		if (locationReceiver != null) {
			// unregisterReceiver throws if the receiver is not registered, such as on the first
			// start; swallowing it lets this run at any time.
			try {
				context.unregisterReceiver(locationReceiver);
			} catch(Exception e) {
				// No Op
			}
		}
	}

	public void destroy() {
		Logger.log(INFO, GPS_TAG.value, "Geo Observer Destroy Called");
		stop();
	}

	@SuppressLint("MissingPermission")
	public final void startLocationUpdates() {
		if (!hasLocationPermission()) {
			return;
		}
		// createLocationRequest switches on the priority, so settings without one are rejected
		// here.
		if (settings == null || !settings.hasPriority()) {
			Logger.log(
					VERBOSE, GPS_TAG.value, "Geo Observer Settings not valid");
			return;
		}

		try {
			// Clears any earlier request and registration first, so new settings replace the old
			// request instead of registering the receiver twice.
			stopLocationUpdates();
			IntentFilter filter = new IntentFilter(BroadcastAction.GEO.action);
			// Not exported, so only the app's own location updates reach it, as in Reconnector.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(locationReceiver, filter);
			}
			Logger.log(INFO, GPS_TAG.value, "Geo Observer starting Location Updates");
			locationClient.requestLocationUpdates(createLocationRequest(), pendingIntent)
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							Logger.log(INFO, GPS_TAG.value, "Location Updates Request Complete");
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Logger.log(INFO, GPS_TAG.value, "Location Updates Request Failure", e);
						}
					})
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void unused) {
							Logger.log(INFO, GPS_TAG.value, "Location Updates Request Success");
						}
					});
		} catch (SecurityException e) {
			Logger.log(WARN, GPS_TAG.value, "Location Permission missing");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every new settings message rebuilds and restarts the request. All messages return true,
		// including unrecognised ones.
		if (msg.what == GEO_SETTINGS_MESSAGE.code) {
			Logger.log(VERBOSE, GPS_TAG.value, "GeoSettings received");
			settings = (AndroidGeoSettings) msg.obj;
			startLocationUpdates();
		} else if (msg.what == STOP_GEO.code || msg.what == STOP_ALL.code) {
			stop();
		}
		return true;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	public final LocationRequest createLocationRequest() {
		LocationRequest locationRequest = new LocationRequest();

		// Without minDistance the library default displacement applies. Without minTime the
		// interval is 0, the fastest rate.
		if (settings.hasMinDistance()) {
			locationRequest.setSmallestDisplacement(settings.getMinDistance());
		}
		locationRequest.setInterval(settings.hasMinTime() ? settings.getMinTime() : 0);

		if (settings.hasBatchTime()) {
			locationRequest.setMaxWaitTime(settings.getBatchTime());
		}

		// A priority not listed here leaves the request's default priority.
		switch (settings.getPriority()) {
			case HIGH_ACCURACY:
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				break;
			case BALANCED_POWER_ACCURACY:
				locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				break;
			case LOW_POWER:
				locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
				break;
			case NO_POWER:
				locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
				break;
		}

		return locationRequest;
	}

	public final boolean hasLocationPermission() {
		// Both permissions are required; holding only coarse location means no updates are ever
		// requested.
		return ContextCompat.checkSelfPermission(
				context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(
				context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Posting runs the work on the handler's thread, the same one that runs handleMessage
			// and stop.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (intent == null) {
						Logger.log(WARN, GPS_TAG.value, "Intent was null");
						return;
					}
					if (!LocationResult.hasResult(intent)) {
						return;
					}
					LocationResult result = LocationResult.extractResult(intent);
					if (result == null) {
						return;
					}

					for (Location location : result.getLocations()) {
						// Fixes that arrive while the hub has no messageHandler are dropped, not
						// queued.
						if (hub.messageHandler != null && location != null) {
							// Calculate age of Location
							long locationAge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
									? (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000
									: System.currentTimeMillis() - location.getTime();

							// Create message for hub
							LocationMessage.Builder msg = LocationMessage.newBuilder()
									.setLatitude(location.getLatitude())
									.setLongitude(location.getLongitude())
									.setAltitude(location.getAltitude())
									.setHorizontalAccuracy(location.getAccuracy())
									.setSpeed(location.getSpeed())
									.setTimestamp(TimeUtils.getTrueTime(WifiScanner.this.context) - locationAge)
									.setCourse(location.getBearing());

							// isFromMockProvider exists from API 18 only; older devices leave the
							// field unset.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
								msg.setIsMockLocation(location.isFromMockProvider());
							}

							// Attempt to send message
							hub.messageHandler.dispatchMessage(Message.obtain(hub.messageHandler, MessageType.LOCATION.code, msg.build()));
						}
					}
				}
			});
		}
	}
}
