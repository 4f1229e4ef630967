/*
 * Holds one scheduled beacon advertisement: the transmitter and beacon built for it, its on and
 * off periods, its sync start time and the settings entry it came from. Only the advertising flag
 * changes after construction.
 */
package net.pelvevik.androidcolocator.advertiser;

import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconTransmitter;

public class AdvertisementState {

    public final Long startTime;
    public final Long offPeriod;
    public final Long onPeriod;
    public final ClientMessagingProtocol.BeaconAdvertisement advertisement;
    public final BeaconTransmitter transmitter;
    public final Beacon beacon;
    /**
     * Set true when the transmitter starts and false when it stops, so ON and OFF triggers never
     * act twice in a row.
     */
    public boolean advertising = false;

    public AdvertisementState(BeaconTransmitter transmitter,
                              Beacon beacon,
                              Long onPeriod,
                              Long offPeriod,
                              Long startTime,
                              ClientMessagingProtocol.BeaconAdvertisement advertisement) {

        this.transmitter = transmitter;
        this.beacon = beacon;
        this.onPeriod = onPeriod;
        this.offPeriod = offPeriod;
        this.startTime = startTime;
        this.advertisement = advertisement;
    }

    public boolean isAdvertising() {
        return advertising;
    }

}
