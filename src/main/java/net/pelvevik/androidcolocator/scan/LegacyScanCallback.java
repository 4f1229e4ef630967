/*
 * Receives legacy LE scan callbacks and hands each raw scan record, with its RSSI, to the owning
 * scanner to be parsed as an iBeacon. The device address is not passed on.
 */
package net.pelvevik.androidcolocator.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import net.pelvevik.androidcolocator.k.TimeUtils;

/**
 * Legacy scan callback that passes each scan record to the scanner to be parsed as an iBeacon
 * */
public class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

    public final BeaconScanner observer;

    public LegacyScanCallback(BeaconScanner observer) {
        this.observer = observer;
    }

    @Override
    public void onLeScan(final BluetoothDevice device,
                         final int rssi,
                         final byte[] scanRecord) {
        // Posting to the scanner's handler moves parsing onto that handler's thread. Because the
        // time is read inside run, a task that waits in the queue records when it ran rather than
        // when the advertisement was received.
        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                observer.handleIBeacon(
                        rssi,
                        scanRecord,
                        TimeUtils.getTrueTime(observer.context));
            }
        });
    }
}
