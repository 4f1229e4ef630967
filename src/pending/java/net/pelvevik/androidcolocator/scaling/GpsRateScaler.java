/*
 * Cycle listener that stretches the scan cycle interval when the GPS rate source reports a high
 * rate, and acts on every location event it receives.
 */
package net.pelvevik.androidcolocator.scaling;

import java.util.List;

import net.pelvevik.androidcolocator.positioning.ScanScheduler;
import net.pelvevik.androidcolocator.events.LocationEvent;
import net.pelvevik.androidcolocator.gps.GpsRateSource;
import net.pelvevik.androidcolocator.logging.Logger;
import net.pelvevik.androidcolocator.cycles.CycleController;
import net.pelvevik.androidcolocator.cycles.CycleListener;
import net.pelvevik.androidcolocator.cycles.ScanSample;

/**
 * A cycle listener that scales up the cycle interval when a high rate of locations
 * is received.
 */
public class GpsRateScaler implements CycleListener {
    public static final Logger logger = new Logger(GpsRateScaler.class.getName());

    public final GpsRateSource rateSource;
    public CycleController cycleController;

    public GpsRateScaler(GpsRateSource rateSource) {
        this.rateSource = rateSource;
    }

    /**
     * Must be set before the first location event, and to a ScanScheduler, because onLocationEvent
     * casts it to that type.
     */
    public void setCycleController(CycleController cycleController) {
        this.cycleController = cycleController;
    }

    @Override
    public boolean shouldProcess(LocationEvent location, List<ScanSample> samples) {
        return true;
    }

    @Override
    public void onLocationChanged(LocationEvent location) {
        this.onLocationEvent(location);
    }

    @Override
    public void onLocationEvent(LocationEvent location) {
        // The rate is divided by 60 and only a factor above 1 is applied. A rate of 90 scales the
        // interval by 1.5, while a rate of 60 or less leaves it unchanged.
        double scaleFactor = rateSource.getRate() / 60d;
        if (scaleFactor > 1d) {
            logger.debug("Scaling cycle interval by {} because of high GPS rate: {}", scaleFactor, rateSource.getRate());
            ((ScanScheduler) cycleController).scaleInterval(scaleFactor);
        }
    }
}
