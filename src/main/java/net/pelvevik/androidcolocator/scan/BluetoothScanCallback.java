/*
 * Receives scan results from the Android LE scanner and passes them to
 * BeaconScanner.handleScanResult on the scanner's handler thread. There they are processed in turn
 * with settings messages, timeouts and flushes. Because results travel as posted Runnables, a
 * BeaconScanner.stop that clears the handler discards any not yet run.
 */
package net.pelvevik.androidcolocator.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.List;

import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;

import static net.pelvevik.androidcolocator.connection.Logger.log;

public class BluetoothScanCallback extends ScanCallback {

    public final BeaconScanner observer;

    public BluetoothScanCallback(BeaconScanner observer) {
        this.observer = observer;
    }

    @Override
    public void onScanResult(int callbackType, final ScanResult result) {
        // handleScanResult reads getScanRecord without a check, so results lacking a record are
        // dropped here before posting.
        if (result == null || result.getScanRecord() == null) {
            return;
        }

        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                BeaconScanner.handleScanResult(observer, result);
            }
        });
    }

    @Override
    public void onBatchScanResults(final List<ScanResult> results) {
        // The whole batch travels in one Runnable; null entries and entries without a scan record
        // are skipped inside it.
        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                for (ScanResult result : results) {
                    if (result == null || result.getScanRecord() == null) {
                        continue;
                    }

                    BeaconScanner.handleScanResult(observer, result);
                }
            }
        });
    }

    @Override
    public void onScanFailed(int errorCode) {
        // Only logged and never retried here. The timeout posted by startScan still stops the
        // scan and schedules a restart.
        log(LogLevel.WARN, ConfigKeys.BT_OBSERVER_TAG.value,
                "Bluetooth scan callback failed. Error Code: " + errorCode);
    }
}
