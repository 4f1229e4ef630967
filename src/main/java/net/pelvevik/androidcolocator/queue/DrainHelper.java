/*
 * Drains a single-producer queue into an RxJava Observer while honouring the cancellation and
 * termination state held by an ObservableQueueDrain. drain emits values through state.accept until
 * the queue is empty, calling checkTerminated before the inner loop and after every poll. It uses
 * the state's work-in-progress counter to loop again when more work was signalled meanwhile.
 * createQueue picks a queue implementation from the sign of prefetch.
 */
package net.pelvevik.androidcolocator.queue;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.fuseable.SimplePlainQueue;
import io.reactivex.internal.fuseable.SimpleQueue;
import io.reactivex.internal.queue.SpscArrayQueue;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;
import io.reactivex.internal.util.ObservableQueueDrain;

public final class DrainHelper {

    public static <T, U> void drain(SimplePlainQueue<T> queue,
                                    Observer<? super U> observer,
                                    boolean delayError,
                                    Disposable dispose,
                                    ObservableQueueDrain<T, U> state) {

        // missed is the number of drain requests this pass accounts for, and leave(-missed)
        // subtracts them from the shared counter. Example: entering with 1 while two more requests
        // arrive makes leave return 2, so the loop repeats with missed 2 and exits once leave
        // returns 0.
        int missed = 1;

        for (; ; ) {

            if (checkTerminated(state.done(), queue.isEmpty(), observer, delayError, queue, dispose, state)) {
                return;
            }

            for (; ; ) {
                // done is read before polling, so a null poll seen after done means the queue
                // really is finished, not that an item arrived after the check.
                boolean done = state.done();
                T value = queue.poll();
                boolean empty = value == null;

                if (checkTerminated(done, empty, observer, delayError, queue, dispose, state)) {
                    return;
                }

                if (empty) {
                    break;
                }

                state.accept(observer, value);
            }

            missed = state.leave(-missed);
            if (missed == 0) {
                break;
            }
        }
    }

    public static <T, U> boolean checkTerminated(boolean done, boolean empty, Observer<?> observer,
                                                 boolean delayError, SimpleQueue<?> queue, Disposable disposable,
                                                 ObservableQueueDrain<T, U> state) {
        // Cancellation outranks everything: pending items are discarded and no terminal event is
        // sent.
        if (state.cancelled()) {
            queue.clear();
            disposable.dispose();
            return true;
        }

        if (done) {
            // With delayError, an error waits until every queued item has been emitted. Without
            // it, a stored error clears the queue and is delivered at once, while completion still
            // waits for an empty queue.
            if (delayError) {
                if (empty) {
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    Throwable err = state.error();
                    if (err != null) {
                        observer.onError(err);
                    } else {
                        observer.onComplete();
                    }
                    return true;
                }
            } else {
                Throwable err = state.error();
                if (err != null) {
                    queue.clear();
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    observer.onError(err);
                    return true;
                } else
                    if (empty) {
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    observer.onComplete();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The sign of prefetch picks the queue type: -16 gives SpscLinkedArrayQueue(16), while 16
     * gives SpscArrayQueue(16).
     */
    public static <T> SimpleQueue<T> createQueue(int prefetch) {
        if (prefetch < 0) {
            // SpscLinkedArrayQueue is unbounded and grows in chunks of -prefetch, whereas
            // SpscArrayQueue has a fixed capacity.
            return new SpscLinkedArrayQueue<>(-prefetch);
        }
        return new SpscArrayQueue<>(prefetch);
    }
}
