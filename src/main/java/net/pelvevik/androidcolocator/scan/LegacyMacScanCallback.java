/*
 * Receives legacy LE scan callbacks and forwards each raw scan record to the owning scanner as a
 * Bluetooth device. The RSSI, device address and a timestamp go with it.
 */
package net.pelvevik.androidcolocator.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import net.pelvevik.androidcolocator.k.TimeUtils;

public class LegacyMacScanCallback implements BluetoothAdapter.LeScanCallback {

    public final BeaconScanner observer;

    public LegacyMacScanCallback(BeaconScanner observer) {
        this.observer = observer;
    }

    @Override
    public void onLeScan(final BluetoothDevice device,
                         final int rssi,
                         final byte[] scanRecord) {
        // The work is posted to the scanner's handler, so handleBluetoothDevice runs on that
        // handler's thread. The timestamp is read when the task runs, not when the packet arrived.
        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                observer.handleBluetoothDevice(
                        rssi,
                        scanRecord,
                        device.getAddress(),
                        TimeUtils.getTrueTime(observer.context));
            }
        });
    }
}
