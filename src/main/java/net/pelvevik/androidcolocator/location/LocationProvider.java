package net.pelvevik.androidcolocator.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.k.AdvertiserMessage;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.k.MessageType;
import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.listener.ConnectionListener;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

/**
 * The inertial observer: while inertial settings are in force, every step the step detector
 * reports goes to the hub as a STEP message.
 */
public class LocationProvider implements ConnectionListener, SensorEventListener {

    public final Context context;
    public final ServerConnector hub;
    public final Handler handler = new Handler(this);
    public final SensorManager sensorManager;
    public boolean listening = false;

    public LocationProvider(Context context, ServerConnector hub) {
        this.context = context;
        this.hub = hub;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        hub.connectionListeners.add(this);
        Logger.log(LogLevel.VERBOSE, ConfigKeys.INERTIAL_TAG.value, "Inertial Observer Initialized");
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == AdvertiserMessage.INERTIAL_SETTINGS_MESSAGE.code) {
            Logger.log(LogLevel.VERBOSE, ConfigKeys.INERTIAL_TAG.value, "InertialSettings received");
            if (!listening && sensorManager != null) {
                Sensor stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
                // Devices without a step detector send no steps
                if (stepDetector != null) {
                    listening = sensorManager.registerListener(this, stepDetector, SensorManager.SENSOR_DELAY_NORMAL, handler);
                }
            }
        } else if (msg.what == AdvertiserMessage.STOP_INERTIAL.code || msg.what == AdvertiserMessage.STOP_ALL.code) {
            stop();
        }
        return true;
    }

    @Override
    public void stop() {
        Logger.log(LogLevel.INFO, ConfigKeys.INERTIAL_TAG.value, "Inertial Observer Stop Called");
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    public void destroy() {
        Logger.log(LogLevel.INFO, ConfigKeys.INERTIAL_TAG.value, "Inertial Observer Destroy Called");
        stop();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Handler messageHandler = hub.messageHandler;
        if (messageHandler == null) {
            return;
        }
        // The event time is on the elapsedRealtime clock in ns, so its age is taken off true time
        long age = (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1000000L;
        ClientMessagingProtocol.Step step = ClientMessagingProtocol.Step.newBuilder()
                .setTimestamp(TimeUtils.getTrueTime(context) - age)
                .build();
        messageHandler.dispatchMessage(Message.obtain(messageHandler, MessageType.STEP.code, step));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
