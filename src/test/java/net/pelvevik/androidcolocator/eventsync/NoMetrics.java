package net.pelvevik.androidcolocator.eventsync;

import com.welredor.android.metrics.Metric;
import com.welredor.android.metrics.MetricTracker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Drops the SDK's own metrics; the metrics pipeline is not under test here. */
class NoMetrics implements MetricTracker {
    @Override
    public void trackMetric(Metric metric) {
    }

    @Override
    public <T> T trackTime(Function0<? extends T> block, Function1<? super Long, Metric> metric) {
        return block.invoke();
    }

    @Override
    public void sendMetrics() {
    }
}
