/*
 * Answers shouldSkipWifiCheck for each location event, using a random draw, recent movement and a
 * comparison of the current Wi-Fi scan with the injected HotspotCache. The checks run in order,
 * and the first one that fires returns true. False comes only when the scan matches the cache and
 * either the cache or lastCheckTime changed within the last eight minutes. updateLastFix feeds
 * lastDistance for the movement test. Both a match and a miss can rewrite cache entries, so each
 * call may change the cache's state.
 */
package net.pelvevik.androidcolocator.positioning;

import static java.util.concurrent.TimeUnit.MINUTES;

import net.pelvevik.androidcolocator.events.LocationEvent;
import net.pelvevik.androidcolocator.geo.DistanceCalculator;
import net.pelvevik.androidcolocator.location.CycleListener;
import net.pelvevik.androidcolocator.location.FixStrategy;
import net.pelvevik.androidcolocator.location.HotspotMatchListener;
import net.pelvevik.androidcolocator.location.LocationFix;
import net.pelvevik.androidcolocator.location.ScanSample;
import net.pelvevik.androidcolocator.logging.Logger;
import net.pelvevik.androidcolocator.time.Clock;
import net.pelvevik.androidcolocator.wifi.Hotspot;
import net.pelvevik.androidcolocator.wifi.HotspotCache;
import net.pelvevik.androidcolocator.wifi.PlaceMonitor;
import net.pelvevik.androidcolocator.wifi.SamplingConfig;
import net.pelvevik.androidcolocator.wifi.WifiHotspotProvider;

import java.util.Collections;
import java.util.List;

public class WifiFixStrategy implements CycleListener, FixStrategy {
    public static final Logger LOG = new Logger(WifiFixStrategy.class.getName());

    /**
     * Used only after casts to WifiHotspotProvider and PlaceMonitor, so the objects passed in must
     * be those types or the casts throw ClassCastException.
     */
    public final com.gimbal.sdk.a2.h hotspotsProvider;
    public final HotspotCache hotspotCache;
    public final SamplingConfig samplingConfig;
    public final DistanceCalculator distanceCalculator;
    public final com.gimbal.sdk.a2.e placeProvider;
    public final Clock clock;

    public LocationFix lastFix;
    /**
     * Starts at Float.MAX_VALUE, so until two fixes have arrived the movement test always counts
     * as travelling.
     */
    public float lastDistance = Float.MAX_VALUE;

    /**
     * Stays 0 until the first stale-match reset, so cache.lastUpdateTime alone decides the first
     * staleness test.
     */
    public long lastCheckTime;

    public WifiFixStrategy(com.gimbal.sdk.a2.h hotspotsProvider,
                           HotspotCache hotspotCache,
                           SamplingConfig samplingConfig,
                           DistanceCalculator distanceCalculator,
                           com.gimbal.sdk.a2.e placeProvider,
                           Clock clock) {
        this.hotspotsProvider = hotspotsProvider;
        this.hotspotCache = hotspotCache;
        this.samplingConfig = samplingConfig;
        this.distanceCalculator = distanceCalculator;
        this.placeProvider = placeProvider;
        this.clock = clock;
    }

    @Override
    public void onScanStarted(LocationEvent locationEvent) {}

    @Override
    public void onScanStopped(LocationEvent locationEvent) {}

    @Override
    public void updateLastFix(LocationFix fix) {
        if (fix != null) {
            if (lastFix != null) {
                // Only the distance between the two latest fixes is kept. A null fix changes
                // nothing, and the first fix only sets lastFix.
                lastDistance = distanceCalculator.distanceBetween(lastFix, fix);
            }
            lastFix = fix;
        }
    }

    @Override
    public boolean shouldSkipWifiCheck(LocationEvent locationEvent, List<ScanSample> wifiSamples) {
        // Math.random() lies in [0, 1), so an ignoreProbability of 0.25 skips about a quarter of
        // the calls.
        if (Math.random() <= samplingConfig.ignoreProbability) {
            LOG.info("Randomly ignoring wifi hotspot checking");
            return true;
        }

        LOG.debug("Distance between last two fixes: {}", lastDistance);
        // Both thresholds are in whatever units the two calculators return.
        if (lastDistance > 20 && ((PlaceMonitor) placeProvider).distanceToNearestPlace(locationEvent) < 30) {
            LOG.info("Bypassing Wifi because we are travelling and close to a place");
            return true;
        }

        HotspotCache cache = hotspotCache;
        List<Hotspot> hotspots = ((WifiHotspotProvider) hotspotsProvider).getHotspots();
        HotspotCache.LOG.trace("Matching incoming hotspots: ");
        boolean noMatch = true;
        // With an empty cache, noMatch stays true and the cache is filled from this scan below.
        if (!cache.entries.isEmpty()) {
            long now = cache.clock.now();
            // cached hotspots seen more than 15 minutes ago no longer count as a match
            long oldestAllowed = now - 900000L;
            int matched = 0;
            for (Hotspot hotspot : hotspots) {
                Hotspot previous = cache.entries.get(hotspot.bssid);
                if (previous != null) {
                    long previousTime = previous.timestamp;
                    // A changed signal strength matches at any age and refreshes the entry, while
                    // an unchanged one matches only if recent. Example: entry cached at 0 and now
                    // 1,000,000 ms gives oldestAllowed 100,000. The same strength is then ignored,
                    // but a new strength matches.
                    if (hotspot.signalStrength != previous.signalStrength) {
                        matched++;
                        cache.entries.put(hotspot.bssid, hotspot);
                        HotspotCache.LOG.trace("     * {} UPDATED - new SS: {} ", previous, hotspot.signalStrength);
                    } else if (previousTime >= oldestAllowed) {
                        matched++;
                        HotspotCache.LOG.trace("     = {} MATCHED - age: {}", hotspot,
                                (now - previousTime) / 1000.0);
                    } else {
                        HotspotCache.LOG.trace("     - {} ignoring - prev too old - age: {}", hotspot,
                                (now - previousTime) / 1000.0);
                    }
                } else {
                    HotspotCache.LOG.trace("     - {} not found", hotspot);
                }
            }
            if (matched > 0) {
                HotspotCache.LOG.debug("Found {} matching wifi hotpots, skip location fix", matched);
                // Notified while holding the cache's monitor. An exception from one listener is
                // logged and the others still run.
                synchronized (cache) {
                    for (HotspotMatchListener listener : cache.listeners) {
                        try {
                            listener.onHotspotsMatched();
                        } catch (Exception e) {
                            HotspotCache.LISTENER_LOG.logger.error("Listener failed {}", new Object[]{listener, e});
                        }
                    }
                }
                noMatch = false;
            }
        }

        if (noMatch) {
            // no match: replace the cache with the strongest incoming hotspots
            cache.lastUpdateTime = cache.clock.now();
            int previousSize = cache.entries.size();
            cache.entries.clear();
            Collections.sort(hotspots, cache.new HotspotComparator());
            // Keeps at most ten entries. Fourteen hotspots cache the first 10 after sorting, and
            // six cache all 6.
            int count = 10;
            if (hotspots.size() < 10) {
                count = hotspots.size();
            }
            for (int index = 0; index < count; index++) {
                Hotspot hotspot = hotspots.get(index);
                cache.entries.put(hotspot.bssid, hotspot);
                HotspotCache.LOG.trace("     Cached {}", hotspot);
            }
            // Traces only losses greater than two. Going from 10 entries to 7 logs 3 lost, while
            // going from 10 to 8 logs nothing.
            if (cache.entries.size() < previousSize - 2) {
                HotspotCache.LOG.trace("Lost {} hotspots - old count: {}", previousSize - cache.entries.size(),
                        previousSize);
            }
            LOG.info("No matching wifi signature found, enabling lastFixWasRecent strategy");
            return true;
        }

        // Reached only after a match. If neither lastCheckTime nor the cache has changed in over
        // 8 minutes, lastCheckTime is moved to now and true is returned, so a fresh fix is taken.
        long lastUpdated = Math.max(lastCheckTime, hotspotCache.lastUpdateTime);

        // Example: lastCheckTime 0, cache updated at 100,000 ms and now 600,000 gives 500,000 >
        // 480,000. The method returns true and sets lastCheckTime to 600,000, so a matching call
        // at 700,000 returns false.
        if (clock.now() - lastUpdated > MINUTES.toMillis(8)) {
            lastCheckTime = clock.now();
            return true;
        }

        return false;
    }
}
