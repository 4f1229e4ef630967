package net.pelvevik.androidcolocator.hd;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import net.pelvevik.androidcolocator.kc.x;
import net.pelvevik.androidcolocator.zc.o;
import net.pelvevik.androidcolocator.zc.p;

/**
 * Provides access to the shared {@link x} instances.
 */
public final class Schedulers {

    /**
     * Unlike the other three, this field is not passed through fd.a, and trampoline() returns it
     * unchanged.
     */
    static final x TRAMPOLINE = p.f();

    /**
     * Each Callable reads a nested holder, so its instance is built only when call() first runs
     * and not when Schedulers loads.
     */
    static final x SINGLE = net.pelvevik.androidcolocator.fd.a.h(new SingleCallable());

    static final x COMPUTATION = net.pelvevik.androidcolocator.fd.a.f(new ComputationCallable());

    static final x IO = net.pelvevik.androidcolocator.fd.a.e(new IoCallable());

    static {
        // The result of this hook is not kept in a field
        net.pelvevik.androidcolocator.fd.a.g(new TrampolineCallable());
    }

    /**
     * The JVM initializes a holder class once, on first access, so every call() returns the same
     * instance.
     */
    static final class SingleHolder {
        static final x instance = new o();
    }

    static final class SingleCallable implements Callable<x> {
        @Override public x call() throws Exception {
            return SingleHolder.instance;
        }
    }

    static final class ComputationHolder {
        static final x instance = new net.pelvevik.androidcolocator.zc.f();
    }

    static final class ComputationCallable implements Callable<x> {
        @Override public x call() throws Exception {
            return ComputationHolder.instance;
        }
    }

    static final class IoHolder {
        static final x instance = new net.pelvevik.androidcolocator.zc.b();
    }

    static final class IoCallable implements Callable<x> {
        @Override public x call() throws Exception {
            return IoHolder.instance;
        }
    }

    static final class TrampolineHolder {
        static final x instance = new net.pelvevik.androidcolocator.zc.g();
    }

    static final class TrampolineCallable implements Callable<x> {
        @Override public x call() throws Exception {
            return TrampolineHolder.instance;
        }
    }

    /**
     * Returns the shared computation {@link x} instance.
     *
     * @return the computation type {@link x} instance
     */
    public static x computation() {
        // The field goes through fd.a.t on every call, so this result is not read straight from
        // COMPUTATION.
        return net.pelvevik.androidcolocator.fd.a.t(COMPUTATION);
    }

    /**
     * Returns the shared IO {@link x} instance.
     *
     * @return the IO type {@link x} instance
     */
    public static x io() {
        return net.pelvevik.androidcolocator.fd.a.r(IO);
    }

    /**
     * Returns the shared trampoline {@link x} instance.
     *
     * @return the trampoline {@link x} instance
     */
    public static x trampoline() {
        return TRAMPOLINE;
    }

    /**
     * Returns the shared single {@link x} instance.
     *
     * @return the single {@link x} instance
     */
    public static x single() {
        return net.pelvevik.androidcolocator.fd.a.v(SINGLE);
    }

    /**
     * Wraps an {@link Executor} into a new {@link x} instance.
     *
     * @param executor the {@link Executor} to wrap
     * @return the new {@link x} wrapping the {@link Executor}
     */
    public static x from(Executor executor) {
        // Each call builds a new instance around the executor; unlike the methods above, nothing
        // is shared.
        return new net.pelvevik.androidcolocator.zc.d(executor, false);
    }
}
