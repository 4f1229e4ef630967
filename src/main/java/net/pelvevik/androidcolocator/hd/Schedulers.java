package net.pelvevik.androidcolocator.hd;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Provides access to the shared {@link Scheduler} instances.
 */
public final class Schedulers {

    /**
     * Unlike the other three, this field is not passed through RxJavaPlugins, and trampoline()
     * returns it unchanged.
     */
    static final Scheduler TRAMPOLINE = TrampolineScheduler.instance();

    /**
     * Each Callable reads a nested holder, so its instance is built only when call() first runs
     * and not when Schedulers loads.
     */
    static final Scheduler SINGLE = RxJavaPlugins.initSingleScheduler(new SingleCallable());

    static final Scheduler COMPUTATION = RxJavaPlugins.initComputationScheduler(new ComputationCallable());

    static final Scheduler IO = RxJavaPlugins.initIoScheduler(new IoCallable());

    static {
        // The result of this hook is not kept in a field
        RxJavaPlugins.initNewThreadScheduler(new TrampolineCallable());
    }

    /**
     * The JVM initializes a holder class once, on first access, so every call() returns the same
     * instance.
     */
    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();
    }

    static final class SingleCallable implements Callable<Scheduler> {
        @Override public Scheduler call() throws Exception {
            return SingleHolder.instance;
        }
    }

    static final class ComputationHolder {
        static final Scheduler instance = new io.reactivex.internal.schedulers.ComputationScheduler();
    }

    static final class ComputationCallable implements Callable<Scheduler> {
        @Override public Scheduler call() throws Exception {
            return ComputationHolder.instance;
        }
    }

    static final class IoHolder {
        static final Scheduler instance = new io.reactivex.internal.schedulers.IoScheduler();
    }

    static final class IoCallable implements Callable<Scheduler> {
        @Override public Scheduler call() throws Exception {
            return IoHolder.instance;
        }
    }

    static final class TrampolineHolder {
        static final Scheduler instance = new io.reactivex.internal.schedulers.NewThreadScheduler();
    }

    static final class TrampolineCallable implements Callable<Scheduler> {
        @Override public Scheduler call() throws Exception {
            return TrampolineHolder.instance;
        }
    }

    /**
     * Returns the shared computation {@link Scheduler} instance.
     *
     * @return the computation type {@link Scheduler} instance
     */
    public static Scheduler computation() {
        // The field goes through RxJavaPlugins.onComputationScheduler on every call, so this result
        // is not read straight from COMPUTATION.
        return RxJavaPlugins.onComputationScheduler(COMPUTATION);
    }

    /**
     * Returns the shared IO {@link Scheduler} instance.
     *
     * @return the IO type {@link Scheduler} instance
     */
    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(IO);
    }

    /**
     * Returns the shared trampoline {@link Scheduler} instance.
     *
     * @return the trampoline {@link Scheduler} instance
     */
    public static Scheduler trampoline() {
        return TRAMPOLINE;
    }

    /**
     * Returns the shared single {@link Scheduler} instance.
     *
     * @return the single {@link Scheduler} instance
     */
    public static Scheduler single() {
        return RxJavaPlugins.onSingleScheduler(SINGLE);
    }

    /**
     * Wraps an {@link Executor} into a new {@link Scheduler} instance.
     *
     * @param executor the {@link Executor} to wrap
     * @return the new {@link Scheduler} wrapping the {@link Executor}
     */
    public static Scheduler from(Executor executor) {
        // Each call builds a new instance around the executor; unlike the methods above, nothing
        // is shared.
        return new io.reactivex.internal.schedulers.ExecutorScheduler(executor, false);
    }
}
