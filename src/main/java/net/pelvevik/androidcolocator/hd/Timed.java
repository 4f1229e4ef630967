package net.pelvevik.androidcolocator.hd;

import java.util.concurrent.TimeUnit;

/** Represents a timed value.
 *
 * @param <T> the value type 
 */
public final class Timed<T> {

    final T value;

    final long time;

    final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        // unit must not be null, because hashCode() calls unit.hashCode() without a check; value
        // may be null.
        this.unit = io.reactivex.internal.functions.ObjectHelper.requireNonNull(unit, "unit is null");
    }

    /**
     * Retrieves the time represented by this {@link Timed}, expressed in its unit.
     * @return the time represented by this {@link Timed}
     */
    public long time() {
        return time;
    }

    /**
     * Returns the value represented by this {@link Timed}.
     * @return the value represented by this {@link Timed}
     */
    public T value() {
        return value;
    }

    @Override 
    public boolean equals(Object o) {
        if (o instanceof Timed) {
            Timed<?> s = (Timed<?>) o;
            // Value, time and unit must all match, so 1 SECONDS and 1000 MILLISECONDS are not
            // equal.
            return io.reactivex.internal.functions.ObjectHelper.equals(value, s.value) && time == s.time
                    && io.reactivex.internal.functions.ObjectHelper.equals(unit, s.unit);
        }
        return false;
    }

    @Override 
    public int hashCode() {
        T value = this.value;
        int h = value != null ? value.hashCode() : 0;
        long time = this.time;
        h = h * 31 + (int)(time ^ (time >>> 31));
        h = h * 31 + unit.hashCode();
        return h;
    }

    @Override 
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }
}
