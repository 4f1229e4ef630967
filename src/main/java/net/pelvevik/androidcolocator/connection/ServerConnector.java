/*
 * Keeps a WebSocket link to a server on its own looper thread and sends the sensor, scanner and
 * user data it is handed as protobuf ClientMessage frames. After start(), onLooperPrepared builds
 * the scanners, loads the device id and server URI from shared preferences, creates the message
 * cache and reconnector, and connects. Every Message handed to the handler goes to enqueueMessage,
 * which either caches it for a batch or, with a zero batch interval and a live link, sends it
 * alone through sendImmediately. sendBatch and sendMessage call each other, so one call keeps
 * draining the cache until a batch comes back empty or a write fails. disconnect tears all of this
 * down and nulls the parts, so most methods here expect to run between onLooperPrepared and
 * disconnect.
 */
package net.pelvevik.androidcolocator.connection;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.LocationCallback;
import com.neovisionaries.ws.client.WebSocket;
import net.pelvevik.androidcolocator.common.TimeConstants;
import net.pelvevik.androidcolocator.k.AdvertiserMessage;
import net.pelvevik.androidcolocator.k.BroadcastAction;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.k.MessageType;
import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.ClientLocationRequest;
import net.pelvevik.androidcolocator.geo.WifiScanner;
import net.pelvevik.androidcolocator.wifi.WifiWorker;
import net.pelvevik.androidcolocator.scan.BeaconScanner;
import net.pelvevik.androidcolocator.scan.BeaconScanHelper;
import net.pelvevik.androidcolocator.location.LocationProvider;
import net.pelvevik.androidcolocator.advertiser.BluetoothAdvertiser;
import net.pelvevik.androidcolocator.contact.ContactManager;
import net.pelvevik.androidcolocator.listener.ConnectionListener;
import net.pelvevik.androidcolocator.notification.NotificationInfo;

/**
 * The connector passes itself to every scanner, receiver and helper it creates, so its public
 * fields are state shared with those classes.
 */
public class ServerConnector extends HandlerThread {
    public final Context context;
    public final PowerManager powerManager;
    /**
     * Null before connect, after disconnect, or when ConnectionHelper could not build a socket;
     * isConnectionActive treats null as a lost link and reconnects.
     */
    public WebSocket tcpClient;
    /**
     * Created in onLooperPrepared; enqueueMessage, sendBatch and sendMessage use it without a null
     * check, so they rely on the looper having been prepared.
     */
    public MessageCache messageCache;
    public WifiWorker wifiWorker;
    /**
     * Set in onLooperPrepared and nulled by disconnect; while it is null, isConnectionActive
     * cannot schedule a reconnect.
     */
    public Reconnector reconnectTimer;
    /**
     * Bound to this thread's looper; plain Messages sent to it end in enqueueMessage, while posted
     * Runnables run directly on the thread.
     */
    public Handler messageHandler;
    public BeaconScanner beaconScanner;
    public BluetoothAdvertiser bluetoothAdvertiser;
    public LocationProvider locationProvider;
    public WifiScanner wifiScanner;
    public ContactManager contactTracer;
    public ConnectorSettings settings;
    public NotificationInfo serviceBridge;
    public SettingsHandler messageSender;
    /**
     * Null when no id is stored in preferences.
     */
    public UUID deviceId;
    public Uri serverUri;
    public final Set<ConnectionListener> connectionListeners = new HashSet<>();

    public BroadcastReceiver idleModeReceiver;
    /**
     * The doze state seen on the last isConnectionActive call, kept so that only a change triggers
     * a disconnect flag or a reconnect.
     */
    public boolean deviceIdle = false;

    /**
     * sendMessage reads this as the base of the debug count and increments only a local copy, so
     * with a value of 5 every debug broadcast reports 6.
     */
    public int messagesSentCount = 0;
    /**
     * Cleared here on entering doze, on a closed or missing socket and on a failed write; connect
     * itself does not set it.
     */
    public boolean connected = false;
    /**
     * Filled in the constructor with every entry of the preference file, each value turned into
     * its string form.
     */
    public final Map<String, String> aliases = new HashMap<>();
    /**
     * Cache keys gathered by sendBatch; sendMessage deletes those rows after a good write and
     * clears the list after every attempt, good or failed.
     */
    public List<Integer> sentMessageIds = new ArrayList<>();

    //Backup timer to close down connector
    public boolean backupTimerScheduled = false;
    /**
     * One minute in milliseconds.
     */
    public int backupTimeoutMs = 1000 * 60;
    public Timer backupTimer = new Timer();
    /**
     * disconnect cancels backupTimer only while this is set; the task clears it when it fires.
     */
    public boolean backupTimerActive;
    /**
     * Runs on the Timer's own thread, so disconnect can be called here off the connector's looper.
     */
    public TimerTask backupTask = new TimerTask() {
        @Override
        public void run() {
            backupTimerActive = false;
            disconnect();
            Logger.log(LogLevel.VERBOSE, ConfigKeys.CONN_TAG.value, "BackUp timer for destroying library" +
                    " - execute task");
        }
    };

    /**
     * One Intent is reused by sendMessage and broadcastConnected, so extras accumulate and each
     * broadcast also carries the extras set by earlier ones.
     */
    public final Intent statsIntent = new Intent(BroadcastAction.BROADCAST_ACTION_STATS.action);
    public LocationCallback locationCallback;
    //Default to a 2 minute send time
    public Long batchIntervalMs = 2 * TimeConstants.ONE_MINUTE_MILLIS;
    /**
     * The last request that was not STOP; a STOP request clears it.
     */
    public ClientLocationRequest locationRequest;
    /**
     * Copied into every outgoing ClientMessage by sendBatch and sendImmediately.
     */
    public boolean surveyMode = false;

    /**
     * Runs on the caller's thread and only builds the settings, notification bridge and
     * SettingsHandler and loads aliases; scanners, cache and socket wait for onLooperPrepared
     * after start().
     */
    public ServerConnector(Context context, Service service) {
        super("Server_Connector");
        this.context = context;
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        settings = new ConnectorSettings(context);

        serviceBridge = new NotificationInfo(service,
                context, settings.getNotificationChannelId(), settings.getNotificationText(), settings.getNotificationIcon());
        messageSender = new SettingsHandler(context, this, serviceBridge);

        // Try to load the aliases from memory
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "net.pelvevik.androidcolocator", Context.MODE_PRIVATE);

            // Any failure while reading is logged and keeps whichever aliases were already copied.
            Map<String, ?> tmpAliases = sharedPref.getAll();

            if (tmpAliases != null) {
                for (Map.Entry<String, ?> entry : tmpAliases.entrySet()) {
                    aliases.put(entry.getKey(), entry.getValue().toString());
                }
            }

        } catch (Exception e) {
            Logger.log(LogLevel.WARN, ConfigKeys.CONN_TAG.value, "Failed to load aliases");
        }
    }

    /**
     * Reconciles the doze state and the socket state, schedules a reconnect when the link is down,
     * then returns the connected flag as it stands; connect does not set that flag, so a call that
     * triggers a reconnect still returns false.
     */
    public final boolean isConnectionActive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // isDeviceIdleMode exists only from API 23, hence the version check.
            final boolean idleMode = powerManager.isDeviceIdleMode();
            // Acting only on a change means leaving doze reconnects once, not on every call while
            // awake.
            if (deviceIdle != idleMode) {
                deviceIdle = idleMode;
                if (idleMode) {
                    connected = false;
                } else {
                    connect();
                }
            }
        }

        // A missing socket triggers connect right away, in addition to the reconnect scheduled
        // below.
        if (tcpClient == null) {
            Logger.log(LogLevel.ERROR, ConfigKeys.CONN_TAG.value, "Connection lost completely.");
            connected = false;
            connect();
        } else if (!tcpClient.isOpen()) {
            connected = false;
        }

        // The reconnectScheduled check keeps repeated calls from stacking reconnect attempts.
        if (reconnectTimer != null) {
            if (!connected && !reconnectTimer.reconnectScheduled) {
                reconnectTimer.scheduleReconnect();
            }
        }

        return connected;
    }

    /**
     * Updates the security provider, builds the socket through ConnectionHelper, attaches a
     * SocketListener and hands the rest to a ConnectTask on a new thread, so this returns before
     * the connection state changes. A null socket schedules a reconnect; a bad URI is only logged,
     * with no retry.
     */
    public void connect() {
        try {
            //secure the connection to the server if possible
            try {
                // ProviderInstaller blocks while it updates the security provider through Play
                // Services; when that fails the error is logged and the connection still goes
                // ahead.
                ProviderInstaller.installIfNeeded(this.context);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                Logger.log(LogLevel.ERROR, "SecurityException", "Google Play Services not available" );
            }

            // serverUri is assigned from a parsed preference in onLooperPrepared, so this mainly
            // stops calls made before that point.
            if(serverUri == null) {
                return;
            }

            Logger.log(LogLevel.INFO, ConfigKeys.CONN_TAG.value, "Connecting to " +
                    Logger.buildSocketUri(serverUri, deviceId, context));

            tcpClient = ConnectionHelper.connectWebSocket(serverUri, deviceId, context);

            if (tcpClient == null) {
                reconnectTimer.scheduleReconnect();
                return;
            }
            // The listener is attached before the socket goes to the background task, so it is in
            // place for whatever that task triggers.
            tcpClient.addListener(new SocketListener(this));

            new Thread(new ConnectTask(this)).start();
        } catch (URISyntaxException ex) {
            Logger.log(LogLevel.ERROR, ConfigKeys.CONN_TAG.value, "Application passed a bad URL", ex);
        }
    }

    /**
     * Cancels the backup and reconnect timers, closes the socket, quits the looper (which ends
     * this thread), destroys every scanner, unregisters the doze receiver and nulls those parts;
     * settings, messageCache, serverUri and deviceId are kept. An exception in any step is logged
     * and skips the steps after it.
     */
    public final void disconnect() {
        try {
            // -- Stop the backup timer --
            if (backupTimerActive) {
                // A cancelled java.util.Timer drops its pending task and can't schedule again.
                backupTimer.cancel();
                backupTimerActive = false;
            }
            backupTimerScheduled = false;
            // -- End of stop backup timer --

            if (reconnectTimer != null) {
                reconnectTimer.cancelReconnect();
            }

            if (tcpClient != null) {
                tcpClient.disconnect();
            }
            // Quitting the looper discards its pending messages and posted Runnables, including
            // the next scheduled send, and lets the thread finish.
            if (messageHandler != null && messageHandler.getLooper() != null)
                messageHandler.getLooper().quit();
            if (wifiScanner != null)
                wifiScanner.destroy();
            if (beaconScanner != null)
                beaconScanner.destroy();
            if (wifiWorker != null)
                wifiWorker.destroy();
            if (bluetoothAdvertiser != null)
                bluetoothAdvertiser.destroy();
            if (locationProvider != null)
                locationProvider.destroy();
            // ContactManager is only created on Lollipop and above, matching the check in
            // onLooperPrepared.
            if (contactTracer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                contactTracer.destroy();
            }

            // The receiver exists only if onLooperPrepared registered it on API 23 or above, so
            // this never unregisters a receiver that was not registered.
            if (idleModeReceiver != null && context != null)
                context.unregisterReceiver(idleModeReceiver);
            // After this, null checks elsewhere treat the parts as absent; for example
            // isConnectionActive sees no socket and calls connect again.
            idleModeReceiver = null;
            reconnectTimer = null;
            tcpClient = null;
            messageHandler = null;
            wifiScanner = null;
            beaconScanner = null;
            wifiWorker = null;
            bluetoothAdvertiser = null;
            locationProvider = null;
            contactTracer = null;
            serviceBridge = null;
            messageSender = null;
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, ConfigKeys.CONN_TAG.value, "Failed to stop", e);
        }
    }

    /**
     * Sends one cached batch as a single ClientMessage; after a good write sendMessage calls back
     * here, so one call drains the cache batch by batch. With the backup timer scheduled, a dead
     * link or an empty cache ends the connector. With a zero interval only the flag is read, so
     * isConnectionActive's reconnect work is skipped.
     */
    public void sendBatch() {
        if (batchIntervalMs == 0 ? !connected : !isConnectionActive()) {
            if (backupTimerScheduled) {
                disconnect();
            }
            return;
        }

        // The batch stays held until sendMessage either deletes its rows or calls unlockBatch.
        Map<Integer, Message> messages = messageCache.nextBatch();
        if (messages.isEmpty()) {
            if (backupTimerScheduled) {
                disconnect();
            }
            return;
        }

        List<ClientMessagingProtocol.LocationMessage> locationMessages = new ArrayList<>();
        List<ClientMessagingProtocol.Bluetooth> bluetoothMessages = new ArrayList<>();
        List<ClientMessagingProtocol.IBeacon> ibeaconMessages = new ArrayList<>();
        List<ClientMessagingProtocol.WifiMessage> wifiMessages = new ArrayList<>();
        List<ClientMessagingProtocol.AliasMessage> aliasMessages = new ArrayList<>();
        List<ClientMessagingProtocol.UserInputLocationMessage> userInputLocationMessages = new ArrayList<>();
        List<ClientMessagingProtocol.WifiRTTMessage> wifiRTTMessages = new ArrayList<>();
        List<ClientMessagingProtocol.EddystoneBeacon> eddystoneBeacons = new ArrayList<>();
        List<ClientMessagingProtocol.Step> steps = new ArrayList<>();
        List<ClientMessagingProtocol.ContactMessage> contactMessages = new ArrayList<>();
        ClientLocationRequest requestMessage = null;

        // Each entry is sorted into the list for its type and its key recorded for deletion; a
        // code that MessageType rejects skips the key, so that row stays in the cache.
        for (Map.Entry<Integer, Message> message : messages.entrySet()) {
            try {
                Message msg = message.getValue();
                if (msg == null) {
                    continue;
                }

                switch (MessageType.fromCode(msg.what)) {
                    case BLUETOOTH:
                        bluetoothMessages.add((ClientMessagingProtocol.Bluetooth) msg.obj);
                        break;
                    case IBEACON:
                        ibeaconMessages.add((ClientMessagingProtocol.IBeacon) msg.obj);
                        break;
                    case WIFI:
                        wifiMessages.add((ClientMessagingProtocol.WifiMessage) msg.obj);
                        break;
                    case LOCATION:
                        locationMessages.add((ClientMessagingProtocol.LocationMessage) msg.obj);
                        break;
                    case ALIAS:
                        aliasMessages.add((ClientMessagingProtocol.AliasMessage) msg.obj);
                        break;
                    case USER_LOCATION:
                        userInputLocationMessages.add((ClientMessagingProtocol.UserInputLocationMessage) msg.obj);
                        break;
                    // Only the last location request in a batch is kept, yet every such entry's
                    // key is recorded, so earlier requests are deleted unsent.
                    case LOCATION_REQUEST:
                        requestMessage = ((ClientLocationRequest) msg.obj);
                        break;
                    case WIFI_RTT:
                        wifiRTTMessages.add((ClientMessagingProtocol.WifiRTTMessage) msg.obj);
                        break;
                    case EDDYSTONE:
                        eddystoneBeacons.add((ClientMessagingProtocol.EddystoneBeacon) msg.obj);
                        break;
                    case STEP:
                        steps.add((ClientMessagingProtocol.Step) msg.obj);
                        break;
                    case CONTACT:
                        contactMessages.add((ClientMessagingProtocol.ContactMessage) msg.obj);
                        break;

                    default:
                        break;
                }

                // Store the key for the messages to flag it has sent
                sentMessageIds.add(message.getKey());
            } catch (IllegalArgumentException e) {
                Logger.log(LogLevel.ERROR, ConfigKeys.CONN_TAG.value, "Unknown field number", e);
            }
        }

        // Local copies used while the message is built below.
        Context context = this.context;
        boolean surveyMode = this.surveyMode;
        ClientMessagingProtocol.ClientMessage.Builder messageBuilder =
                ClientMessagingProtocol.ClientMessage.newBuilder();

        // The location request is not counted, so a batch holding only a request has a total of 0.
        int totalMessages = locationMessages.size() + bluetoothMessages.size() +
                ibeaconMessages.size() + wifiMessages.size() + aliasMessages.size() +
                userInputLocationMessages.size() + wifiRTTMessages.size() +
                eddystoneBeacons.size() + steps.size() + contactMessages.size();

        // Sent time and survey mode are set only when data is present; a batch of just a location
        // request goes out without them.
        if (totalMessages > 0) {
            messageBuilder
                    .addAllLocationMessage(locationMessages)
                    .addAllBluetoothMessage(bluetoothMessages)
                    .addAllIbeaconMessage(ibeaconMessages)
                    .addAllWifiMessage(wifiMessages)
                    .addAllUserInputLocationMessage(userInputLocationMessages)
                    .addAllAlias(aliasMessages)
                    .addAllWifiRttMessage(wifiRTTMessages)
                    .addAllEddystonemessage(eddystoneBeacons)
                    .addAllStep(steps)
                    .addAllContactMessage(contactMessages)
                    .setSentTime(TimeUtils.getTrueTime(context))
                    .setSurveryMode(surveyMode);
        }

        if (requestMessage != null) {
            messageBuilder.setLocationRequest(requestMessage);
        }

        //Add the device status
        messageBuilder = ConnectionHelper.addDeviceStatus(messageBuilder, settings, context);

        // false because a failed batch is still in the cache and only needs unlocking; adding it
        // back would duplicate its rows.
        sendMessage(messageBuilder.build(), false);
    }

    /**
     * Runs once on the connector thread after start(), before the loop begins. The handler has to
     * exist before the cache and scanners are built, and the reconnector before connect, which may
     * schedule a reconnect.
     */
    @Override
    public void onLooperPrepared() {
        final Context context = this.context;
        Logger.log(LogLevel.INFO, ConfigKeys.CONN_TAG.value, "Connector thread run");

        messageHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The connector's own dispatchMessage; Handler's would call back here without end
                ServerConnector.this.dispatchMessage(msg);
            }
        };

        wifiScanner = new WifiScanner(context, this);
        locationProvider = new LocationProvider(context, this);
        bluetoothAdvertiser = new BluetoothAdvertiser(context, this);
        beaconScanner = new BeaconScanner(context, this);
        wifiWorker = new WifiWorker(context, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contactTracer = new ContactManager(context, this);
        }

        // WifiWorker runs as a Runnable on its own named thread; disconnect stops it through
        // destroy.
        Thread wifiWorkerThread = new Thread(wifiWorker);
        wifiWorkerThread.setName("Colocator_WIFI");
        wifiWorkerThread.start();

        SharedPreferences sharedPref = context.getSharedPreferences(ConfigKeys.PREFERENCE_FILE.value,
                Context.MODE_PRIVATE);
        // messageSender is null only after disconnect has run.
        if (messageSender != null) {
            messageSender.loadSettings(sharedPref);
        }

        // Register the doze listener from API M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            idleModeReceiver = new DozeReceiver(this);
            context.registerReceiver(idleModeReceiver, filter);
        }

        // Initialise the connection to the server
        String storedId = sharedPref.getString(ConfigKeys.COLOCATOR_ID.value, "");
        // An empty string gives a null device id; a stored value that isn't a UUID makes
        // fromString throw on this thread.
        UUID savedColocatorId = storedId.isEmpty() ? null : UUID.fromString(storedId);
        Logger.log(LogLevel.INFO, ConfigKeys.CONN_TAG.value,
                "Connecting using existing device id " + savedColocatorId);
        deviceId = savedColocatorId;
        // An empty stored string still parses to a Uri, not null, so connect goes on to try it.
        serverUri = Uri.parse(sharedPref.getString(ConfigKeys.URI.value, ""));

        messageCache = new MessageCache(context, messageHandler);
        reconnectTimer = new Reconnector(this, context);
        connect();
    }

    /**
     * Every plain Message the handler receives passes through here into enqueueMessage.
     */
    private void dispatchMessage(Message msg) {
        enqueueMessage(msg);
    }

    /**
     * With a zero interval, cached rows are flushed first so older data goes out ahead of this
     * message, which is then sent alone if connected. Otherwise, or while disconnected, the
     * message is cached; for example, a message arriving while the link is down is cached and goes
     * out in the flush that the next message triggers.
     */
    public final void enqueueMessage(Message msg) {
        if (msg == null) {
            Logger.log(LogLevel.ERROR, ConfigKeys.CONN_TAG.value, "Message cache was null. Should be an" +
                    " edge case...");
            return;
        }

        // Send immediately if batch window is 0
        if (batchIntervalMs == 0) {
            if (messageCache != null && messageCache.countRows() > 0) {
                sendBatch();
            }
            if (connected) {
                sendImmediately(msg);
                return;
            }
        }
        // Default to batch send
        messageCache.addMessage(msg);
    }

    /**
     * Writes the frame, then deletes the rows sendBatch recorded and calls sendBatch for the next
     * batch. On any exception the link is marked down, the batch is unlocked and, when
     * addBackToQueue is set, every part of the frame is split back into one cached Message per
     * item. A null frame only unlocks the batch.
     */
    public final void sendMessage(ClientMessagingProtocol.ClientMessage clientMessage, boolean addBackToQueue) {
        // Starts from the shared count; only this local copy is incremented.
        int testDataMessageSentCount = messagesSentCount;
        if (clientMessage != null) {
            try {
                // Report the number of messages sent while debugging
                if (CoLocator.isDebugging()) {
                    testDataMessageSentCount++;
                    statsIntent.putExtra("messagesSent", testDataMessageSentCount);
                    context.sendBroadcast(statsIntent);
                }

                // A null socket throws NullPointerException here, which the catch below handles
                // like a closed socket.
                tcpClient.sendBinary(clientMessage.toByteArray());
                Logger.log(LogLevel.INFO, ConfigKeys.CONN_TAG.value, "Send Message Binary");

                Logger.log(LogLevel.VERBOSE, ConfigKeys.SOCKET_TAG.value, "Added sent messages in " +"delete queue");
                // Only ids gathered by sendBatch are deleted here. The list is cleared after
                // every write, whether it succeeds or fails.
                messageCache.deleteRows(sentMessageIds, false);
                sentMessageIds.clear();

                // Also runs after an immediate send, so any cached rows follow it out.
                sendBatch();
            } catch (Exception ex) {
                // The socket must have been closed for some reason
                connected = false;
                messageCache.unlockBatch();
                sentMessageIds.clear();
                Logger.log(LogLevel.ERROR, ConfigKeys.CONN_TAG.value,
                        "ERROR - Socket closed during method", ex);

                // Add messages back to cache
                if (!addBackToQueue) {
                    // A failed batch is not re-added: its rows stayed in the cache and were just
                    // unlocked.
                    return;
                }

                // Items go back under the same type codes sendBatch sorts on; sent time and device
                // status are not kept, because each later send rebuilds them.
                List<ClientMessagingProtocol.AliasMessage> aliases;
                Message msg;

                if (clientMessage.getAliasList().size() > 0) {
                    aliases = clientMessage.getAliasList();
                    for (int i = 0; i < aliases.size(); i++) {
                        ClientMessagingProtocol.AliasMessage message = aliases.get(i);
                        msg = Message.obtain(messageHandler, MessageType.ALIAS.code,
                                message);
                        messageCache.addMessage(msg);
                    }
                }

                if (clientMessage.getLocationMessageList().size() > 0) {
                    List<ClientMessagingProtocol.LocationMessage> locationList = clientMessage
                            .getLocationMessageList();
                    for (int i = 0; i < locationList.size(); i++) {
                        ClientMessagingProtocol.LocationMessage message = locationList.get(i);
                        msg = Message.obtain(messageHandler, MessageType.LOCATION.code,
                                message);
                        messageCache.addMessage(msg);
                    }
                }

                if (clientMessage.getBluetoothMessageList().size() > 0) {
                    List<ClientMessagingProtocol.Bluetooth> bluetoothList = clientMessage
                            .getBluetoothMessageList();
                    for (int i = 0; i < bluetoothList.size(); i++) {
                        ClientMessagingProtocol.Bluetooth message = bluetoothList.get(i);
                        msg = Message.obtain(messageHandler, MessageType.BLUETOOTH.code,
                                message);
                        messageCache.addMessage(msg);
                    }
                }

                if (clientMessage.getIbeaconMessageList().size() > 0) {
                    List<ClientMessagingProtocol.IBeacon> beaconList = clientMessage.getIbeaconMessageList();
                    for (int i = 0; i < beaconList.size(); i++) {
                        ClientMessagingProtocol.IBeacon message = beaconList.get(i);
                        msg = Message.obtain(messageHandler, MessageType.IBEACON.code,
                                message);
                        messageCache.addMessage(msg);
                    }
                }

                if (clientMessage.getEddystonemessageList().size() > 0) {
                    List<ClientMessagingProtocol.EddystoneBeacon> beaconList = clientMessage
                            .getEddystonemessageList();
                    for (int i = 0; i < beaconList.size(); i++) {
                        ClientMessagingProtocol.EddystoneBeacon message = beaconList.get(i);
                        msg = Message.obtain(messageHandler, MessageType.EDDYSTONE.code,
                                message);
                        messageCache.addMessage(msg);
                    }
                }

                if (clientMessage.getWifiMessageList().size() > 0) {
                    List<ClientMessagingProtocol.WifiMessage> wifiList = clientMessage.getWifiMessageList();
                    for (int i = 0; i < wifiList.size(); i++) {
                        ClientMessagingProtocol.WifiMessage message = wifiList.get(i);
                        msg = Message.obtain(messageHandler, MessageType.WIFI.code,
                                message);
                        messageCache.addMessage(msg);
                    }
                }

                if (clientMessage.getWifiRttMessageList().size() > 0) {
                    List<ClientMessagingProtocol.WifiRTTMessage> wifiList = clientMessage.getWifiRttMessageList();
                    for (int i = 0; i < wifiList.size(); i++) {
                        ClientMessagingProtocol.WifiRTTMessage message = wifiList.get(i);
                        msg = Message.obtain(messageHandler, MessageType.WIFI_RTT.code,
                                message);
                        messageCache.addMessage(msg);
                    }
                }

                if (clientMessage.getStepList().size() > 0) {
                    List<ClientMessagingProtocol.Step> stepList = clientMessage.getStepList();
                    for (int i = 0; i < stepList.size(); i++) {
                        ClientMessagingProtocol.Step message = stepList.get(i);
                        msg = Message.obtain(messageHandler, MessageType.STEP.code,
                                message);
                        messageCache.addMessage(msg);
                    }
                }

                if (clientMessage.getUserInputLocationMessageList().size() > 0) {
                    List<ClientMessagingProtocol.UserInputLocationMessage> locationList =
                            clientMessage.getUserInputLocationMessageList();

                    for (int i = 0; i < locationList.size(); i++) {
                        ClientMessagingProtocol.UserInputLocationMessage message =
                                locationList.get(i);

                        msg = Message.obtain(messageHandler, MessageType.USER_LOCATION.code,
                                message);
                        messageCache.addMessage(msg);
                    }
                }

                // A frame holds at most one location request, so at most one Message is re-added
                // for it.
                if (clientMessage.hasLocationRequest()) {
                    ClientLocationRequest message = clientMessage.getLocationRequest();
                    msg = Message.obtain(messageHandler, MessageType.LOCATION_REQUEST.code,
                            message);
                    messageCache.addMessage(msg);
                }

                if (clientMessage.getContactMessageList().size() > 0) {
                    List<ClientMessagingProtocol.ContactMessage> contactList =
                            clientMessage.getContactMessageList();

                    for (int i = 0; i < contactList.size(); i++) {
                        ClientMessagingProtocol.ContactMessage message =
                                contactList.get(i);
                        msg = Message.obtain(messageHandler, MessageType.CONTACT.code,
                                message);
                        messageCache.addMessage(msg);
                    }
                }
            }
        } else {
            // A null frame still releases the batch lock so the next nextBatch can hand it out
            // again.
            messageCache.unlockBatch();
        }
    }

    /**
     * Stops every observer on its own thread, then sends what the cache holds; with the backup
     * timer scheduled, the empty batch that follows ends the connector.
     */
    public void shutdown() {
        if (messageSender != null) {
            messageSender.dispatchMessage(AdvertiserMessage.STOP_ALL.code, null);
        }
        // Posting puts sendBatch behind whatever is already in the looper's queue; after
        // disconnect the handler is null and nothing is sent.
        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendBatch();
                }
            });
        }
    }

    /**
     * Uses beaconScanner and, on Lollipop and above, contactTracer without null checks, so it
     * expects onLooperPrepared to have run. Scanning restarts only with valid beacon settings, and
     * contact tracing only after its settings arrived.
     */
    public void onBluetoothStateChanged(boolean enabled) {
        if (enabled) {
            if(BeaconScanHelper.validateSettings(beaconScanner.beaconSettings))
                beaconScanner.startScan();
        } else {
            beaconScanner.stop();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (enabled) {
                if (contactTracer.settingsReceived) {
                    Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value,
                            "Bluetooth state changed to " + enabled + ". Restarting contact tracing... ");
                    contactTracer.stopContactTracing();
                    contactTracer.start();
                }
            } else {
                contactTracer.onBluetoothDisabled();
            }
        }
    }

    /**
     * Entries with a null key or value are skipped; each pair goes through enqueueMessage on its
     * own and the aliases field is not changed.
     */
    public void sendAliases(Map<String, String> aliases) {
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                ClientMessagingProtocol.AliasMessage am = ClientMessagingProtocol.AliasMessage
                        .newBuilder().setKey(entry.getKey()).setValue(entry.getValue()).build();

                Message msg = Message.obtain(messageHandler, MessageType.ALIAS.code, am);

                enqueueMessage(msg);
            }
        }
    }

    /**
     * Builds one UserInputLocationMessage and routes it like any other message, batched or sent at
     * once by the interval rule.
     */
    public void sendUserLocation(double latitude, double longitude, double altitude, long timestamp) {
        ClientMessagingProtocol.UserInputLocationMessage.Builder uilmb =
                ClientMessagingProtocol.UserInputLocationMessage.newBuilder();
        uilmb.setLatitude(latitude);
        uilmb.setLongitude(longitude);
        uilmb.setAltitude(altitude);
        uilmb.setTimestamp(timestamp);

        ClientMessagingProtocol.UserInputLocationMessage uilm = uilmb.build();

        Message msg;
        msg = Message.obtain(messageHandler, MessageType.USER_LOCATION.code, uilm);

        enqueueMessage(msg);
    }

    /**
     * Stores the request and callback, or clears both on STOP; the request itself, STOP included,
     * is still sent. Before the handler exists it goes straight into the cache; otherwise it is
     * posted to the looper and sent immediately, skipping the cache and being re-cached if the
     * write fails.
     */
    public void requestLocation(final ClientLocationRequest request, LocationCallback callback) {
        if (request.getType().equals(ClientLocationRequest.Type.STOP)) {
            locationCallback = null;
            locationRequest = null;
        } else {
            locationRequest = request;
            locationCallback = callback;
        }

        if (messageHandler == null) {
            if (messageCache != null) {
                // messageHandler is null here, so the Message has no target and only serves as a
                // carrier for the cache.
                Message msg = Message.obtain(messageHandler, MessageType.LOCATION_REQUEST.code,
                        request);
                messageCache.addMessage(msg);
            }
        } else {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain(messageHandler, MessageType.LOCATION_REQUEST.code,
                            request);
                    sendImmediately(msg);
                }
            });
        }
    }

    /**
     * The flag is sent as the string "true" or "false", together with any messagesSent extra left
     * on the shared intent.
     */
    public void broadcastConnected(boolean connected) {
        statsIntent.putExtra("connected", connected ? "true" : "false");
        context.sendBroadcast(statsIntent);
    }

    /**
     * Wraps one Message in its own ClientMessage; unlike sendBatch, sent time and survey mode are
     * always set. addBackToQueue is true because this message was never cached, so a failed write
     * would otherwise lose it.
     */
    public final void sendImmediately(Message msg) {
        ClientMessagingProtocol.ClientMessage.Builder messageBuilder;

        if (msg == null) {
            return;
        }

        MessageType messageType = MessageType.fromCode(msg.what);
        messageBuilder = ClientMessagingProtocol.ClientMessage.newBuilder();

        switch (messageType) {
            case BLUETOOTH:
                messageBuilder.addBluetoothMessage((ClientMessagingProtocol.Bluetooth) msg.obj);
                break;
            case IBEACON:
                messageBuilder.addIbeaconMessage((ClientMessagingProtocol.IBeacon) msg.obj);
                break;
            case WIFI:
                messageBuilder.addWifiMessage((ClientMessagingProtocol.WifiMessage) msg.obj);
                break;
            case LOCATION:
                messageBuilder.addLocationMessage((ClientMessagingProtocol.LocationMessage) msg.obj);
                break;
            case ALIAS:
                messageBuilder.addAlias((ClientMessagingProtocol.AliasMessage) msg.obj);
                break;
            case USER_LOCATION:
                messageBuilder.addUserInputLocationMessage((ClientMessagingProtocol.UserInputLocationMessage) msg.obj);
                break;
            case LOCATION_REQUEST:
                messageBuilder.setLocationRequest((ClientLocationRequest) msg.obj);
                break;
            case WIFI_RTT:
                messageBuilder.addWifiRttMessage((ClientMessagingProtocol.WifiRTTMessage) msg.obj);
                break;
            case EDDYSTONE:
                messageBuilder.addEddystonemessage((ClientMessagingProtocol.EddystoneBeacon) msg.obj);
                break;
            case STEP:
                messageBuilder.addStep((ClientMessagingProtocol.Step) msg.obj);
                break;
            case CONTACT:
                messageBuilder.addContactMessage((ClientMessagingProtocol.ContactMessage) msg.obj);
                break;
        }

        messageBuilder
                .setSentTime(TimeUtils.getTrueTime(this.context))
                .setSurveryMode(this.surveyMode);

        messageBuilder = ConnectionHelper.addDeviceStatus(messageBuilder, settings, this.context);
        sendMessage(messageBuilder.build(), true);
    }

    /**
     * Clears every pending callback and message on the handler, so only one periodic chain exists,
     * then posts a send that re-arms itself. With 120000 ms the cache is flushed about every two
     * minutes; a zero interval leaves the chain stopped.
     */
    public void scheduleSend() {
        messageHandler.removeCallbacksAndMessages(null);
        if (batchIntervalMs == 0) {
            return;
        }
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendBatch();
                scheduleSend();
            }
        }, batchIntervalMs);
    }
}
