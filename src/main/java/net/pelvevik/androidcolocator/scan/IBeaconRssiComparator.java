/*
 * Sorts iBeacon protobuf messages by RSSI in ascending order, so a more negative value (a weaker
 * signal) comes first.
 */
package net.pelvevik.androidcolocator.scan;

import java.util.Comparator;

import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

/**
 * Compares 2 iBeacon Protobuf objects based on their Rssi
 */
public class IBeaconRssiComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        ClientMessagingProtocol.IBeacon iBeacon1 = (ClientMessagingProtocol.IBeacon)obj1;
        ClientMessagingProtocol.IBeacon iBeacon2 = (ClientMessagingProtocol.IBeacon)obj2;

        // For example, -80 against -60 gives -1, so the -80 beacon sorts before the -60 one.
        return iBeacon1.getRssi() > iBeacon2.getRssi() ? 1 : iBeacon1.getRssi() < iBeacon2.getRssi() ? -1 : 0;
    }
}
