/*
 * Buffers Android Handler messages in memory and persists them to a SQLite table, each row holding
 * Base64 text of a 4-byte little-endian type code followed by the protocol buffer bytes, plus a
 * sort timestamp. A chain of one-shot timers calls flush every batchDelay ms; flush drains
 * pendingMessages, trims old rows once the count reaches maxSize, and inserts in chunks.
 * addMessage flushes at once when the last flush is older than flushThreshold. nextBatch returns
 * up to 100 of the lowest-timestamp rows keyed by rowid and holds batchLocked until unlockBatch,
 * deleteRows(ids, false), an empty or failed read, or a BatchUnlockTask that runs backupDelay ms
 * after a call made while locked. countRows caches the row count in rowCount, which inserts and
 * deletes adjust.
 */
package net.pelvevik.androidcolocator.connection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.k.MessageType;
import net.pelvevik.androidcolocator.k.TimeUtils;

public class MessageCache {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String ID = ConfigKeys.CACHE.value;

    public final Context context;

    public final Handler handler;

    public final SQLiteDatabase database;
    /**
     * Starts true, so countRows answers 0 without querying until insertMessages succeeds; it goes
     * back to true only when a real count query returns 0.
     */
    public boolean tableEmpty = true;
    /**
     * Row count at which flush deletes up to 500 of the oldest evictable rows before inserting;
     * inserts can still push the table past it.
     */
    public int maxSize = 100000;

    /**
     * While true, countRows returns rowCount instead of querying; deleteRows with leaveLocked
     * false clears it so the next countRows recounts.
     */
    public boolean countCached = false;
    public AtomicInteger rowCount;

    /**
     * Set by nextBatch; while it is true, further nextBatch calls return an empty map.
     */
    public boolean batchLocked;

    /**
     * The list object is also the lock that addMessage and flush use for it.
     */
    public List<Message> pendingMessages = new ArrayList<>();
    /**
     * Milliseconds between a flush finishing and the next timed flush.
     */
    public int batchDelay = 5000;
    /**
     * Set in the constructor to batchDelay + 1000, i.e. 6000 ms; a timed flush that has not run by
     * then is treated as overdue by addMessage.
     */
    public int flushThreshold;
    /**
     * Wall-clock milliseconds of the latest flush start, including flushes that found nothing to
     * write.
     */
    public long lastFlushTime = new Date().getTime();
    public Timer batchTimer;
    public TimerTask batchTask;

    public int backupDelay = 15000;
    /**
     * Initial instances only; nextBatch builds a new Timer and task before each schedule, because
     * unlockBatch cancels backupTimer and a cancelled java.util.Timer accepts no further tasks.
     */
    public Timer backupTimer = new Timer();
    public TimerTask backupTask = new BatchUnlockTask(this);
    /**
     * Ensures that at most one unlock timer is pending, however many times nextBatch is called
     * while locked.
     */
    public boolean backupScheduled;

    /**
     * Calls flush on the batch timer's thread; flush itself schedules the next task, which keeps
     * the chain going.
     */
    private static class BatchTimerTask extends TimerTask {
        MessageCache cache;

        @Override
        public void run() {
            cache.flush();
        }
    }

    /**
     * Builds a fresh Timer and task each time because each schedule is one-shot; both are kept in
     * fields so addMessage can cancel them before an early flush.
     */
    public final void scheduleFlush() {
        batchTimer = new Timer();
        BatchTimerTask task = new BatchTimerTask();
        task.cache = this;
        batchTask = task;
        batchTimer.schedule(task, batchDelay);
    }

    public final void flush() {
        // Recorded before the empty check, so addMessage measures time since the last flush
        // attempt, not since the last write.
        lastFlushTime = new Date().getTime();

        // Check if there are any messages to flush
        if (pendingMessages.isEmpty()) {
            // Nothing to write; just keep the timer chain alive.
            scheduleFlush();
            return;
        }
        // Chunk size for insertMessages, so each INSERT has at most 400 SELECT terms, below
        // SQLite's default compound-select limit of 500.
        int max = 400;
        // Trimming considers only rows with Timestamp above 2, so ALIAS and MARKER (0), CLIENT and
        // CAPABILITY (1) and other messages stored with the default 2 are never evicted; the
        // lowest timestamps go first, 500 per flush. Passing leaveLocked true keeps any batch lock
        // and the cached count while decrementing the count.
        if (countRows() >= maxSize) {
            Logger.log(LogLevel.INFO, ID, "Database reached its maximum size. Old messages will be deleted");
            Cursor c = database.rawQuery("SELECT rowid, Message, Timestamp FROM SingleMessageStore WHERE Timestamp > 2 ORDER BY Timestamp LIMIT 500", null);
            int rows = c.getCount();
            c.moveToFirst();
            List<Integer> rowsToDelete = new ArrayList<>();
            for (int row = 0; row < rows; row++) {
                int rowId = c.getInt(0);
                rowsToDelete.add(rowId);
                c.moveToNext();
            }
            c.close();
            deleteRows(rowsToDelete, true);
        }

        // Create a local copy of the pending buffers to prevent incoming messages being lost
        Message[] messages;
        // Copy and clear in one synchronized block, so messages added by other threads during the
        // inserts land in the emptied list and are written by the next flush.
        synchronized (pendingMessages) {
            Message[] pendingMessagesArray = new Message[pendingMessages.size()];
            messages = pendingMessages.toArray(pendingMessagesArray);
            pendingMessages.clear();
        }

        int len = messages.length;
        // Full chunks first, then the remainder. For len 1000: i runs 0 and 400 (the test is i <
        // 601), r = 200 covers 800..1000. For len 800: i is 0 and 400, r = 0. For len 300 the loop
        // never runs and r = 300 inserts the whole array.
        for (int i = 0; i < len - max + 1; i += max) {
            Message[] messageArray = Arrays.copyOfRange(messages, i, i + max);

            // Insert the messages into the database in chunks of at most 400
            insertMessages(messageArray);


        }
        int r = len % max;
        if (r != 0) {
            insertMessages(Arrays.copyOfRange(messages, len - r, len));
        }

        // Each flush, whether it wrote anything or not, hands off to a new timer for the next run.
        scheduleFlush();
    }

    public MessageCache(Context context, Handler handler) {
        Logger.log(LogLevel.INFO, ID, "Message Cache Init");
        this.context = context;
        this.handler = handler;

        // Private database file for this app; the table relies on SQLite's implicit rowid, which
        // nextBatch and deleteRows use as the message key.
        database = context.openOrCreateDatabase("coloDatabase", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS SingleMessageStore(Message NVARCHAR, Timestamp INTEGER);");
        // Write-ahead logging lets nextBatch read while the flush thread writes.
        database.enableWriteAheadLogging();
        batchLocked = false;
        backupScheduled = false;

        rowCount = new AtomicInteger();

        // flushThreshold is still 0 here, but the first timed flush runs only after batchDelay,
        // once it has been set below.
        scheduleFlush();

        flushThreshold = batchDelay + 1000;

    }

    /**
     * Synchronized on the cache. When unlocked, it takes the lock, reads up to 100 rows ordered by
     * Timestamp, decodes each, and returns them keyed by rowid. The lock stays held for a
     * non-empty result until the caller releases it through unlockBatch or deleteRows(ids, false),
     * or until the backup timer fires. A call made while locked returns an empty map and starts
     * the backup timer if none is pending. Because of getMessageTimeStamp, rows stamped 0, 1 or 2
     * come out before those carrying real timestamps.
     */
    public synchronized Map<Integer, Message> nextBatch() {
        Map<Integer, Message> nextBatch = new HashMap<>();

        boolean acquired;
        if (batchLocked) {
            acquired = false;

            if (!backupScheduled) {
                backupTimer = new Timer();
                backupTask = new BatchUnlockTask(this);
                backupTimer.schedule(backupTask, backupDelay);
                backupScheduled = true;
            }

        } else {
            acquired = true;
            batchLocked = true;
        }

        if (!acquired) {
            return nextBatch;
        }

        Cursor cursor = null;
        try {
            // countRows returns 0 without a query while tableEmpty is true, so an empty table
            // costs no SELECT.
            if (countRows() > 0) {
                int batchSize = 100;

                String query = "SELECT rowid, Message, Timestamp FROM SingleMessageStore ORDER BY Timestamp LIMIT " + batchSize;
                cursor = database.rawQuery(query, null);

                int rows = cursor.getCount();
                cursor.moveToFirst();
                List<Integer> rowsToDelete = new ArrayList<>();
                for (int row = 0; row < rows; row++) {
                    int rowId = cursor.getInt(0);
                    String messageString = cursor.getString(1);
                    long timestamp = cursor.getLong(2);
                    // Rows whose message could not be rebuilt, such as those with an unknown type,
                    // data shorter than 4 bytes, or a parse failure, decode to null and are
                    // removed below with leaveLocked true.
                    byte[] data = Base64.decode(messageString, Base64.NO_WRAP);
                    Message message = decodeMessage(data);
                    if (message == null) {
                        rowsToDelete.add(rowId);
                        cursor.moveToNext();
                        continue;
                    }
                    Logger.log(LogLevel.VERBOSE, ID, "Timestamp: " + timestamp + "   Message: " + message.toString());
                    nextBatch.put(rowId, message);
                    cursor.moveToNext();
                }
                deleteRows(rowsToDelete, true);
            }
        } catch (Exception exception) {
            // Releases the lock held for this call; rows decoded before the failure are still
            // returned.
            unlockBatch();
            Logger.log(LogLevel.ERROR, ID, "Get Next Batch Failed", exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Nothing to hand out, so release the lock at once rather than waiting for backupDelay.
        if (nextBatch.isEmpty()) {
            unlockBatch();
            Logger.log(LogLevel.VERBOSE, ID, "Batch returned with no entries. Unlocking next batch");
        } else {
            Logger.log(LogLevel.INFO, ID, "Batch returned with " + nextBatch.size() + " entries");
        }
        return nextBatch;
    }

    /**
     * Three tiers: tableEmpty gives 0 with no query, countCached gives rowCount, and otherwise a
     * count(*) query refreshes both flags and the cache. tableEmpty becomes false only when
     * insertMessages succeeds.
     */
    public int countRows() {
        if (tableEmpty) {
            return 0;
        } else if (countCached) {
            return rowCount.get();
        }
        Cursor cursor = null;
        int count = 0;
        try {
            String countQuery = "Select count(*) from SingleMessageStore";
            cursor = database.rawQuery(countQuery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);

            // Lets later calls skip the query until the next successful insert.
            if (count == 0) {
                tableEmpty = true;
            }

            // From here on, inserts add to rowCount and deletes subtract from it, until deleteRows
            // with leaveLocked false forces a recount.
            countCached = true;
            rowCount.set(count);

            Logger.log(LogLevel.VERBOSE, ID, "Table Size is: " + count);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Reverses the row format written by insertMessages. The first 4 bytes are read little-endian
     * as the type code, so bytes 03 00 00 00 give 3; the rest is parsed as the protocol buffer for
     * that type. The result is a Message bound to handler, with what set to the code and obj set
     * to the parsed object. It returns null for empty data, for a type with no case, and for any
     * exception, such as data shorter than 4 bytes, where copyOfRange(data, 4, length) throws.
     */
    public final Message decodeMessage(byte[] data) {
        try {
            Message message = null;
            if (data.length == 0) {
                return message;
            }

            byte[] typeBytes = Arrays.copyOfRange(data, 0, 4);
            ByteBuffer buffer = ByteBuffer.wrap(typeBytes);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int typeId = buffer.getInt();

            MessageType msgType = MessageType.fromCode(typeId);
            byte[] messageBytes = Arrays.copyOfRange(data, 4, data.length);
            ClientMessagingProtocol.LocationMessage locationMessage;
            ClientMessagingProtocol.Bluetooth beaconUpdate;
            ClientMessagingProtocol.WifiMessage wifiUpdate;
            ClientMessagingProtocol.ClientMessage clientMessage;
            ClientMessagingProtocol.Capability capability;
            ClientMessagingProtocol.IBeacon iBeaconMessage;
            ClientMessagingProtocol.MarkerMessage markerMessage;
            ClientMessagingProtocol.AliasMessage aliasMessage;
            ClientMessagingProtocol.UserInputLocationMessage userInputLocation;
            ClientMessagingProtocol.WifiRTTMessage wifiRTTMessage;
            ClientMessagingProtocol.EddystoneBeacon eddyBeaconMessage;
            ClientMessagingProtocol.ContactMessage contactMessage;
            ClientMessagingProtocol.Step step;
            // The cases here must stay in step with those in insertMessages and
            // getMessageTimeStamp; a type handled only on the write side is never read back.
            switch (msgType) {
                case LOCATION:
                    locationMessage = ClientMessagingProtocol.LocationMessage.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get location message from database");
                    message = Message.obtain(handler, msgType.code, locationMessage);
                    break;
                case BLUETOOTH:
                    beaconUpdate = ClientMessagingProtocol.Bluetooth.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get bluetooth message from database");
                    message = Message.obtain(handler, msgType.code, beaconUpdate);
                    break;
                case WIFI:
                    wifiUpdate = ClientMessagingProtocol.WifiMessage.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get wifi message from database");
                    message = Message.obtain(handler, msgType.code, wifiUpdate);
                    break;
                case CLIENT:
                    clientMessage = ClientMessagingProtocol.ClientMessage.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get client message from database");
                    message = Message.obtain(handler, msgType.code, clientMessage);
                    break;
                case CAPABILITY:
                    capability = ClientMessagingProtocol.Capability.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get capability message from database");
                    message = Message.obtain(handler, msgType.code, capability);
                    break;
                case IBEACON:
                    iBeaconMessage = ClientMessagingProtocol.IBeacon.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get iBeacon message from database");
                    message = Message.obtain(handler, msgType.code, iBeaconMessage);
                    break;
                case EDDYSTONE:
                    eddyBeaconMessage = ClientMessagingProtocol.EddystoneBeacon.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get eddystone message from database");
                    message = Message.obtain(handler, msgType.code, eddyBeaconMessage);
                    break;
                case CONTACT:
                    contactMessage = ClientMessagingProtocol.ContactMessage.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get contact request message from database");
                    message = Message.obtain(handler, msgType.code, contactMessage);
                    break;
                case STEP:
                    step = ClientMessagingProtocol.Step.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get step message from database");
                    message = Message.obtain(handler, msgType.code, step);
                    break;
                case MARKER:
                    markerMessage = ClientMessagingProtocol.MarkerMessage.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get marker message from database");
                    message = Message.obtain(handler, msgType.code, markerMessage);
                    break;
                case ALIAS:
                    aliasMessage = ClientMessagingProtocol.AliasMessage.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get alias message from database");
                    message = Message.obtain(handler, msgType.code, aliasMessage);
                    break;
                case USER_LOCATION:
                    userInputLocation = ClientMessagingProtocol.UserInputLocationMessage.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get user location message from database");
                    message = Message.obtain(handler, msgType.code, userInputLocation);
                    break;
                case WIFI_RTT:
                    wifiRTTMessage = ClientMessagingProtocol.WifiRTTMessage.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get wifi rtt message from database");
                    message = Message.obtain(handler, msgType.code, wifiRTTMessage);
                    break;
                case LOCATION_REQUEST: {
                    ClientMessagingProtocol.ClientLocationRequest clientLocationRequest = ClientMessagingProtocol.ClientLocationRequest.parseFrom(messageBytes);
                    Logger.log(LogLevel.VERBOSE, ID, "Get location request message from database");
                    message = Message.obtain(handler, msgType.code, clientLocationRequest);
                    break;
                }
                // message stays null, so nextBatch deletes the row.
                default:
                    break;
            }
            return message;
        } catch (Exception exception) {
            Logger.log(LogLevel.ERROR, ID, "Failed byte read", exception);
            return null;
        }

    }

    /**
     * Returns the sort key stored in the Timestamp column. ALIAS and MARKER get 0, CLIENT and
     * CAPABILITY get 1, and any type without a case keeps 2, so these sort ahead of real
     * timestamps and are never evicted by flush. The other types use the timestamp inside their
     * payload, and WIFI_RTT uses its nested access point's. Each cast assumes obj matches the type
     * code in what.
     */
    private long getMessageTimeStamp(Message inMessage) {
        long timestamp = 2;
        switch (MessageType.fromCode(inMessage.what)) {
            case ALIAS:
                timestamp = 0;
                break;
            case USER_LOCATION:
                ClientMessagingProtocol.UserInputLocationMessage userInputLocation = (ClientMessagingProtocol.UserInputLocationMessage) inMessage.obj;
                timestamp = userInputLocation.getTimestamp();
                break;
            case MARKER:
                timestamp = 0;
                break;
            case CLIENT:
            case CAPABILITY:
                timestamp = 1;
                break;
            case LOCATION:
                ClientMessagingProtocol.LocationMessage locationMessage = (ClientMessagingProtocol.LocationMessage) inMessage.obj;
                timestamp = locationMessage.getTimestamp();
                break;
            case BLUETOOTH:
                ClientMessagingProtocol.Bluetooth beaconUpdate = (ClientMessagingProtocol.Bluetooth) inMessage.obj;
                timestamp = beaconUpdate.getTimestamp();
                break;
            case WIFI:
                ClientMessagingProtocol.WifiMessage wifiUpdate = (ClientMessagingProtocol.WifiMessage) inMessage.obj;
                timestamp = wifiUpdate.getTimestamp();
                break;
            case CONTACT:
                ClientMessagingProtocol.ContactMessage contactMessage = (ClientMessagingProtocol.ContactMessage) inMessage.obj;
                timestamp = contactMessage.getTimestamp();
                break;
            case IBEACON:
                ClientMessagingProtocol.IBeacon iBeaconMessage = (ClientMessagingProtocol.IBeacon) inMessage.obj;
                timestamp = iBeaconMessage.getTimestamp();
                break;
            case EDDYSTONE:
                ClientMessagingProtocol.EddystoneBeacon eddyBeaconMessage = (ClientMessagingProtocol.EddystoneBeacon) inMessage.obj;
                timestamp = eddyBeaconMessage.getTimestamp();
                break;
            case LOCATION_REQUEST:
                // For this time to be ready immediately in the next batch
                timestamp = TimeUtils.getTrueTime(context) - 10000000;
                break;
            case STEP:
                ClientMessagingProtocol.Step step = (ClientMessagingProtocol.Step) inMessage.obj;
                timestamp = step.getTimestamp();
                break;
            case WIFI_RTT:
                ClientMessagingProtocol.WifiRTTMessage wifiRTTMessage = (ClientMessagingProtocol.WifiRTTMessage) inMessage.obj;
                ClientMessagingProtocol.WifiMessage accessPoint = wifiRTTMessage.getAccessPoint();
                timestamp = accessPoint.getTimestamp();
                break;
            default:
                break;
        }
        return timestamp;
    }


    /**
     * Builds a single INSERT ... SELECT ... UNION ALL SELECT statement for every non-null message,
     * so a whole chunk is written by one execSQL. For two messages the statement reads: INSERT
     * INTO SingleMessageStore(Message, Timestamp), then SELECT 'A' AS Message, t1 AS Timestamp,
     * then UNION ALL SELECT 'B', t2. A serialization failure, or a type with no case, stores an
     * empty payload, which nextBatch later purges.
     */
    public void insertMessages(Message[] msgArray) {
        boolean firstRun = true;
        String statement = "";
        for (Message inMessage : msgArray) {
            if (inMessage == null) {
                continue;
            }

            // Computed before serialization; any exception it throws is not caught here.
            long timestamp = getMessageTimeStamp(inMessage);

            byte[] data;
            try {
                ByteArrayOutputStream inOutputStream = new ByteArrayOutputStream();

                MessageType msgType = MessageType.fromCode(inMessage.what);

                byte[] message = new byte[0];
                switch (msgType) {
                    case ALIAS:
                        ClientMessagingProtocol.AliasMessage aliasMessage = (ClientMessagingProtocol.AliasMessage) inMessage.obj;
                        message = aliasMessage.toByteArray();
                        break;
                    case USER_LOCATION:
                        ClientMessagingProtocol.UserInputLocationMessage userInputLocation = (ClientMessagingProtocol.UserInputLocationMessage) inMessage.obj;
                        message = userInputLocation.toByteArray();
                        break;
                    case CAPABILITY:
                        ClientMessagingProtocol.Capability capability = (ClientMessagingProtocol.Capability) inMessage.obj;
                        message = capability.toByteArray();
                        break;
                    case LOCATION:
                        ClientMessagingProtocol.LocationMessage locationMessage = (ClientMessagingProtocol.LocationMessage) inMessage.obj;
                        message = locationMessage.toByteArray();
                        break;
                    case BLUETOOTH:
                        ClientMessagingProtocol.Bluetooth beaconUpdate = (ClientMessagingProtocol.Bluetooth) inMessage.obj;
                        message = beaconUpdate.toByteArray();
                        break;
                    case CLIENT:
                        ClientMessagingProtocol.ClientMessage clientMessage = (ClientMessagingProtocol.ClientMessage) inMessage.obj;
                        message = clientMessage.toByteArray();
                        break;
                    case LOCATION_REQUEST:
                        ClientMessagingProtocol.ClientLocationRequest clientLocationRequest = (ClientMessagingProtocol.ClientLocationRequest) inMessage.obj;
                        message = clientLocationRequest.toByteArray();
                        break;
                    case WIFI:
                        ClientMessagingProtocol.WifiMessage wifiUpdate = (ClientMessagingProtocol.WifiMessage) inMessage.obj;
                        message = wifiUpdate.toByteArray();
                        break;
                    case IBEACON:
                        ClientMessagingProtocol.IBeacon iBeaconMessage = (ClientMessagingProtocol.IBeacon) inMessage.obj;
                        message = iBeaconMessage.toByteArray();
                        break;
                    case CONTACT:
                        ClientMessagingProtocol.ContactMessage contactMessage = (ClientMessagingProtocol.ContactMessage) inMessage.obj;
                        message = contactMessage.toByteArray();
                        break;
                    case STEP:
                        ClientMessagingProtocol.Step step = (ClientMessagingProtocol.Step) inMessage.obj;
                        message = step.toByteArray();
                        break;
                    case WIFI_RTT:
                        ClientMessagingProtocol.WifiRTTMessage wifiRTTMessage = (ClientMessagingProtocol.WifiRTTMessage) inMessage.obj;
                        message = wifiRTTMessage.toByteArray();
                        break;
                    case EDDYSTONE:
                        ClientMessagingProtocol.EddystoneBeacon eddyBeaconMessage = (ClientMessagingProtocol.EddystoneBeacon) inMessage.obj;
                        message = eddyBeaconMessage.toByteArray();
                        break;
                    case MARKER:
                        ClientMessagingProtocol.MarkerMessage markerMessage = (ClientMessagingProtocol.MarkerMessage) inMessage.obj;
                        message = markerMessage.toByteArray();
                        break;
                    default:
                        break;
                }

                // Prefix the message bytes with the message type id
                if (message.length != 0) {
                    // msgType
                    ByteBuffer b = ByteBuffer.allocate(4);
                    b.order(ByteOrder.LITTLE_ENDIAN);
                    b.putInt(msgType.code);
                    inOutputStream.write(b.array());

                    // message
                    inOutputStream.write(message);
                }
                data = inOutputStream.toByteArray();
            } catch (Exception exception) {
                Logger.log(LogLevel.ERROR, ID, "Failed byte write", exception);
                data = new byte[0];
            }
            // NO_WRAP keeps the Base64 text on one line inside the single-quoted SQL literal, and
            // it matches the flag nextBatch decodes with.
            String encodedData = Base64.encodeToString(data, Base64.NO_WRAP);

            if (firstRun) {
                statement += "INSERT INTO SingleMessageStore(Message, Timestamp)\n";
                statement += "SELECT '" + encodedData + "' AS Message, " + (timestamp) + " AS Timestamp\n";
                firstRun = false;
            } else {
                statement += "UNION ALL SELECT '" + encodedData + "', " + (timestamp) + "\n";
            }
        }

        try {
            database.execSQL(statement);
            Logger.log(LogLevel.VERBOSE, ID, "Added " + msgArray.length + " buffer messages into database ");
            tableEmpty = false;
            // The cached count grows by the full array length, and tableEmpty is cleared only
            // after the statement succeeds.
            if (countCached) {
                rowCount.set(rowCount.get() + msgArray.length);
            }
        } catch (Exception exception) {
            // The whole chunk is lost when the statement fails, since flush has already cleared
            // these messages from pendingMessages.
            Logger.log(LogLevel.WARN, ID, "A message was dropped. " +
                    "this is probably due to a high rate of adds", exception);
        }
    }

    /**
     * Deletes rows by rowid with one OR-joined statement. For ids [7, 9] the builder holds "
     * rowid=7 OR rowid=9 OR"; cutting the last two characters leaves " rowid=7 OR rowid=9 ",
     * giving DELETE FROM SingleMessageStore WHERE rowid=7 OR rowid=9 ;. An empty list runs no SQL.
     */
    public void deleteRows(List<Integer> rowIdsToDelete, boolean leaveLocked) {
        if (!rowIdsToDelete.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Integer rowId : rowIdsToDelete) {
                sb.append(" rowid=");
                sb.append(rowId);
                sb.append(" OR");
            }
            String idsToDelete = sb.toString();
            idsToDelete = idsToDelete.substring(0, idsToDelete.length() - 2);
            database.execSQL("DELETE FROM SingleMessageStore WHERE" + idsToDelete + ";");
            if (countCached) {
                rowCount.set(rowCount.get() - rowIdsToDelete.size());
            }
            Logger.log(LogLevel.VERBOSE, ID, "Deleted messages from database. Ids list  " + rowIdsToDelete.toString());
        }
        // Both callers in this class pass true, so the lock held by the current batch survives
        // trimming and purging. false releases the lock and forces countRows to recount.
        if (!leaveLocked) {
            unlockBatch();
            countCached = false;
        }
    }


    /**
     * Adds under the pendingMessages lock, since flush also reads and clears it on the timer thread.
     */
    public void addMessage(Message inMessage) {
        synchronized (pendingMessages) {
            pendingMessages.add(inMessage);
        }

        // If no flush has run for flushThreshold ms (6000 by default), the timed flush is overdue.
        // For example, a flush at t followed by a call at t + 6500 gives 6500 >= 6000, so the
        // pending timer is cancelled and the flush runs on the caller's thread. Cancelling first
        // stops two timer chains from both calling flush.
        if (new Date().getTime() - lastFlushTime >= flushThreshold) {
            if (batchTimer != null) {
                batchTimer.cancel();
                batchTimer = null;
            }
            if (batchTask != null) {
                batchTask.cancel();
                batchTask = null;
            }
            flush();
        }
    }

    /**
     * Cancels any pending backup timer so it cannot clear a lock taken later by a new nextBatch
     * call; the cancelled Timer is replaced the next time nextBatch needs one.
     */
    public void unlockBatch() {
        if (backupScheduled) {
            backupTimer.cancel();
            backupScheduled = false;
        }
        batchLocked = false;
    }
}
