/*
 * Orders Bluetooth protobuf messages by their RSSI in ascending order, so a sort puts the weakest
 * signal first and the strongest last.
 */
package net.pelvevik.androidcolocator.scan;

import java.util.Comparator;

import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

/**
 * Compares 2 Bluetooth Protobuf objects based on their Rssi
 */
public class BluetoothRssiComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        ClientMessagingProtocol.Bluetooth bluetooth1 = (ClientMessagingProtocol.Bluetooth)obj1;
        ClientMessagingProtocol.Bluetooth bluetooth2 = (ClientMessagingProtocol.Bluetooth)obj2;

        // Compares explicitly instead of subtracting; for example -70 against -50 returns -1, and
        // equal RSSI values return 0.
        return bluetooth1.getRssi() > bluetooth2.getRssi() ? 1 : bluetooth1.getRssi() < bluetooth2.getRssi() ? -1 : 0;
    }
}
