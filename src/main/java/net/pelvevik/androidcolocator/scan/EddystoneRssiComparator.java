/*
 * Ranks Eddystone beacon messages by RSSI, from lowest to highest, so the strongest beacon ends up
 * last after sorting.
 */
package net.pelvevik.androidcolocator.scan;

import java.util.Comparator;

import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

/**
 * Compares 2 Eddystone beacon Protobuf objects based on their Rssi
 */
public class EddystoneRssiComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        // Raw Comparator, so passing anything other than an Eddystone message throws
        // ClassCastException at these casts.
        ClientMessagingProtocol.EddystoneBeacon iBeacon1 = (ClientMessagingProtocol.EddystoneBeacon)obj1;
        ClientMessagingProtocol.EddystoneBeacon iBeacon2 = (ClientMessagingProtocol.EddystoneBeacon)obj2;

        return iBeacon1.getRssi() > iBeacon2.getRssi() ? 1 : iBeacon1.getRssi() < iBeacon2.getRssi() ? -1 : 0;
    }
}
