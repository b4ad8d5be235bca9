package app.rx.internal;

import java.util.concurrent.atomic.AtomicInteger;

import disposables.Disposable;
import helpers.DrainUtils;
import observers.Observer;
import publishers.Publisher;
import queues.SimpleQueue;
import reactive.Subscriber;

/**
 * Base class with shared infrastructure to support queue-drain or drain-only
 * operations with fast-path emission.
 */
public abstract class QueueDrainSubscriber extends android.support.v4.media.session.a_2 implements Subscriber {
    /**
     * Receives values either directly through accept on the fast path or through the drain loop;
     * both paths are serialized by wip.
     */
    public final Subscriber downstream;

    public final SimpleQueue queue;

    /** Work-in-progress counter guarding the drain loop. */
    public final AtomicInteger wip = new AtomicInteger();

    public volatile boolean cancelled;

    public volatile boolean done;
    public Throwable error;

    public QueueDrainSubscriber(Observer actual, Publisher queue) {
        this.downstream = actual;
        this.queue = queue;
    }

    /**
     * Increments the work-in-progress counter.
     * @return true if the counter was zero, i.e. the caller has to drain
     */
    public final boolean enter() {
        // The previous value is returned, so only the caller that lifts the counter from zero owns
        // the drain. Every later caller only adds work for it.
        return wip.getAndIncrement() == 0;
    }

    /**
     * Tries to take the fast path by moving the counter from zero to one.
     * @return true if managed to fast-path
     */
    public final boolean tryEnter() {
        // The plain read first skips the compare-and-set when the counter is already busy.
        return wip.get() == 0 && wip.compareAndSet(0, 1);
    }

    /**
     * Delivers the value directly when uncontended, otherwise queues it and drains.
     */
    public final void emit(Object v, Disposable dispose) {
        AtomicInteger wip = this.wip;
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {

            accept((Observer) downstream, v);

            // A non-zero result means another thread queued a value while accept ran. That value
            // is not lost, because control falls through to the drain below.
            if (wip.addAndGet(-1) == 0) {
                return;
            }
        } else {
            // The value is queued before entering, so whichever thread owns the drain finds it.
            queue.offer(v);
            if (!enter()) {
                return;
            }
        }

        DrainUtils.drainLoop((Publisher) queue, (Observer) downstream, dispose, this);
    }

    /**
     * Like {@link #emit(Object, Disposable)}, but delivers directly only while the queue
     * is empty, so queued values keep their order.
     */
    public final void emitIfEmpty(Object v, Disposable dispose) {
        AtomicInteger wip = this.wip;
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            // Even with the counter won, earlier queued values must go out first. The new value
            // joins the queue, and the drain below delivers them all in order.
            if (queue.isEmpty()) {
                accept((Observer) downstream, v);

                if (wip.addAndGet(-1) == 0) {
                    return;
                }
            } else {
                queue.offer(v);
            }
        } else {
            queue.offer(v);
            if (!enter()) {
                return;
            }
        }

        DrainUtils.drainLoop((Publisher) queue, (Observer) downstream, dispose, this);
    }

    /** Hook for subclasses; does nothing by default. */
    public void accept(Observer downstream, Object v) { }

}
