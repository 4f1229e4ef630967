package net.pelvevik.androidcolocator.subscriber;

import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.fuseable.QueueSubscription;

/**
 * Wraps one downstream; upstream is set only by onSubscribe, and queue only when that upstream is
 * also a QueueSubscription, so clear and isEmpty need such an upstream.
 */
public abstract class BaseFlowableSubscriber<T, R> implements FlowableSubscriber<T>, QueueSubscription<R> {

    protected final org.reactivestreams.Subscriber<? super R> downstream;

    protected org.reactivestreams.Subscription upstream;

    protected QueueSubscription<T> queue;

    protected boolean done;

    protected int sourceMode;

    /**
     * Constructs an instance by wrapping the given actual Subscriber.
     *
     * @param downstream the actual Subscriber, not null (not verified)
     */
    public BaseFlowableSubscriber(org.reactivestreams.Subscriber<? super R> downstream) {
        this.downstream = downstream;
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    @Override
    public void clear() {
        queue.clear();
    }

    protected final void fail(Throwable t) {

        io.reactivex.exceptions.Exceptions.throwIfFatal(t);
        // Upstream is cancelled before onError passes the error on.
        upstream.cancel();
        onError(t);
    }

    /**
     * Returns 0 without a queue, and a refused request leaves sourceMode unchanged. Example: mode
     * 3 reaches requestFusion, mode 7 does not.
     */
    protected final int establishFusion(int mode) {
        QueueSubscription<T> fusionQueue = queue;
        if (fusionQueue != null) {
            // No fusion is attempted when bit 4 is set in the requested mode
            if ((mode & 4) == 0) {
                int m = fusionQueue.requestFusion(mode);
                if (m != 0) {
                    sourceMode = m;
                }
                return m;
            }
        }
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public final boolean offer(R v) {
        // Items are never pushed into this subscriber; offer always throws.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        // done lets at most one terminal signal reach downstream; a later error goes to
        // RxJavaPlugins.onError instead.
        if (done) {
            io.reactivex.plugins.RxJavaPlugins.onError(t);
        } else {
            done = true;
            downstream.onError(t);
        }
    }

    @Override
    public final void onSubscribe(org.reactivestreams.Subscription s) {
        if (io.reactivex.internal.subscriptions.SubscriptionHelper.validate(upstream, s)) {
            this.upstream = s;
            if (s instanceof QueueSubscription) {
                this.queue = (QueueSubscription<T>) s;
            }
            // If this returns false, downstream never receives onSubscribe and afterSubscribe is
            // skipped.
            if (shouldEmitSubscribe()) {
                downstream.onSubscribe(this);
                afterSubscribe();
            }
        }
    }

    protected boolean shouldEmitSubscribe(){
        return true;
    }

    protected void afterSubscribe(){
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }
}
