package net.pelvevik.androidcolocator.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.util.List;

import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.k.TimeUtils;

/**
 * <p>Manages the low level communication with the Bluetooth service while running a scan. It handles the
 * results of the scans and passes them to the BeaconScanner managing it so they can be processed
 * </p>
 */
public class ScanResultCallback extends ScanCallback {

    public final BeaconScanner observer;

    //region CONSTRUCTORS
    /**
     * Creates the ScanResultCallback
     * @param observer The scanner that controls this callback so it can pass the results back to it
     */
    public ScanResultCallback(BeaconScanner observer) {
        this.observer = observer;
    }
    //endregion

    //region PUBLIC METHODS
    /**
     * When the Bluetooth adapter delivers a batch of results we create a task in
     * the Looper of the listener to save each of the scan results for later processing
     * @param results A list of the results found by the Bluetooth adapter
     */
    @Override
    public void onBatchScanResults(final List<ScanResult> results) {
        // Results are posted to the scanner's handler so parsing and storage run on its Looper
        // thread rather than the Bluetooth binder thread that delivers the batch.
        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                for (ScanResult result : results) {
                    // Entries without a scan record are skipped individually so one bad result
                    // does not drop the rest of the batch.
                    if (result == null || result.getScanRecord() == null) {
                        continue;
                    }

                    // The result timestamp is in elapsed-realtime nanoseconds; its age is
                    // subtracted from the epoch-millisecond reference. Example: a result
                    // 2,500,000,000 ns old gives reference minus 2500 ms.
                    long timestamp = TimeUtils.getTrueTime(observer.context) -
                            ((SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos() ) / 1000000);

                    observer.handleBluetoothDevice(
                            result.getRssi(),
                            result.getScanRecord().getBytes(),
                            result.getDevice().getAddress(),
                            timestamp);
                }
            }
        });
    }

    /**
     * Displays a warning log message if the Bluetooth adapter fails to execute the scan
     * @param errorCode The error code sent by the Bluetooth adapter
     */
    @Override
    public void onScanFailed(int errorCode) {
        Logger.log(
                LogLevel.WARN,
                ConfigKeys.BT_OBSERVER_TAG.value,
                "Bluetooth scan callback failed. Error Code: " + errorCode);
    }

    @Override
    public void onScanResult(int callbackType, final ScanResult result) {
        // Null results are rejected before posting so the posted task never dereferences a missing
        // scan record.
        if (result == null || result.getScanRecord() == null) {
            return;
        }

        observer.handler.post(new Runnable() {
            @Override
            public void run() {
                // Age is computed when the task runs, not when the result arrived, using the same
                // elapsed-realtime conversion as batch results.
                long timestamp = TimeUtils.getTrueTime(observer.context) -
                        ((SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos() ) / 1000000);

                observer.handleBluetoothDevice(
                        result.getRssi(),
                        result.getScanRecord().getBytes(),
                        result.getDevice().getAddress(),
                        timestamp);
            }
        });
    }
    //endregion
}
