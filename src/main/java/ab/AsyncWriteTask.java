/*
 * Provides a Runnable whose final run() dispatches on kind to one of four wrappers around an
 * abstract hook, and casts target to a different type for each. Kind 0 checks for a sink and
 * routes errors from writeData to a handler. Kind 1 reports the outcome of onFinished. Kind 2 runs
 * runLocked under a lock with an interrupt check. Any other kind saves and restores a context
 * value around onCompleted. The static cancelWorkChain walks a work id and its dependents
 * breadth-first, cancels unfinished ones in the database, then tells the processor and each entry
 * of workManager.q about the root id.
 */
package ab;

import androidx.work.impl.WorkDatabase;

import com.google.android.gms.common.api.internal.zaaw;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/** Base for several background tasks; {@code kind} selects how {@link #run()} wraps the subclass hook. */
public abstract class AsyncWriteTask implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * run() calls this only for kind 0, and only after the sink check passes.
     */
    public abstract void writeData() throws IOException;

    public abstract void runLocked();

    public abstract void onFinished();

    public abstract void onCompleted();

    public AsyncWriteTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Defaults to kind 1 with a fresh sb.r target, so run() calls onFinished and reports the
     * result to that object.
     */
    public AsyncWriteTask() {
        kind = 1;
        target = new sb.r();
    }

    @Override
    public final void run() {

        if (kind != 0) {
            if (kind != 1) {
                if (kind == 2) {
                    zaaw connectionTask = (zaaw) target;
                    // The lock is taken before the interrupt check and released in finally on
                    // every path, including when a RuntimeException is posted as message code 2 on
                    // connectionTask.a.q.
                    connectionTask.b.lock();
                    try {
                        // Thread.interrupted() also clears the thread's interrupt flag, and an
                        // interrupted thread skips runLocked entirely.
                        if (!Thread.interrupted()) {
                            runLocked();
                        }
                        return;
                    } catch (RuntimeException e) {
                        connectionTask.a.q.sendMessage(connectionTask.a.q.obtainMessage(2, e));
                        return;
                    } finally {
                        connectionTask.b.unlock();
                    }
                } else {
                    ya.q_2 context = (ya.q_2) target;
                    // The value returned by a() is handed back to c() in finally, so it is
                    // restored even when onCompleted throws.
                    ya.q_2 previous = context.a();
                    try {
                        onCompleted();
                    } finally {
                        context.c(previous);
                    }
                }
            } else {
                sb.r operation = (sb.r) target;
                // A throwable from onFinished, or from the success report itself, goes to the same
                // object wrapped in t2.w_2, and nothing is rethrown.
                try {
                    onFinished();
                    operation.b(t2.z_2.k);
                } catch (Throwable th) {
                    operation.b(new t2.w_2(th));
                }
            }
        } else {
            d_2 socket = (d_2) target;
            try {
                // A missing sink becomes an IOException so it takes the same path as a failed
                // write: the catch passes any Exception to the handler in socket.p instead of
                // letting it escape run().
                if (socket.u == null) {
                    throw new IOException("Unable to perform write due to unavailable sink.");
                }
                writeData();
            } catch (Exception ex) {
                u_2 handler = (u_2) socket.p;
                handler.q(ex);
            }
        }
    }

    /**
     * Only the root id reaches the processor and the listeners; descendants are changed in the
     * database alone.
     */
    public static void cancelWorkChain(u2.r workManager, String str) {
        WorkDatabase workDatabase = workManager.o;
        c3.q_2 workSpecs = workDatabase.u();
        c3.c_2 dependencies = workDatabase.f();
        LinkedList<String> queue = new LinkedList<>();
        queue.add(str);
        while (true) {
            if (queue.isEmpty()) {
                break;
            }
            String str2 = queue.remove();
            t2.e0_2 state = workSpecs.g(str2);
            // Finished work keeps its state, but its dependents are still enqueued below, so the
            // walk continues past it.
            if (state != t2.e0_2.SUCCEEDED && state != t2.e0_2.FAILED) {
                WorkDatabase workDatabase2 = workSpecs.a_3;
                workDatabase2.b();
                c2.o_2 cancelQuery = workSpecs.e;
                h2.k_2 statement = cancelQuery.a();
                // Parameter 1 is bound to NULL when the id is null, otherwise to the id string.
                if (str2 == null) {
                    statement.Q(1);
                } else {
                    statement.j(1, str2);
                }
                // p() is reached only if the statement executes without throwing; k() and
                // returning the statement to cancelQuery happen on every path.
                workDatabase2.c();
                try {
                    statement.c();
                    workDatabase2.p();
                } finally {
                    workDatabase2.k();
                    cancelQuery.t(statement);
                }
            }
            // No visited set is kept, so an id reachable along two paths is dequeued once per
            // path.
            queue.addAll(dependencies.g(str2));
        }
        u2.e_2 processor = workManager.r;
        u2.t_2 workWrapper;
        // Only logging, recording the id in processor.i and fetching its wrapper happen under
        // processor.k; u2.e_2.e runs after the lock is released.
        synchronized (processor.k) {
            t2.t_2.d().a(u2.e_2.l, "Processor cancelling " + str);
            processor.i.add(str);
            workWrapper = processor.b(str);
        }
        u2.e_2.e(str, workWrapper, 1);
        Iterator<u2.g_2> it = workManager.q.iterator();
        while (it.hasNext()) {
            it.next().d(str);
        }
    }
}
