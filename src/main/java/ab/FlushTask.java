/*
 * Implements the kind-0 writeData hook. Under the stream's lock m it moves bytes out of stream.n
 * into a local buffer and clears a pending flag, then writes that buffer to stream.u outside the
 * lock. Mode 0 moves stream.n.f() bytes and later subtracts the y value it saw from stream.y; any
 * other mode moves all stream.n.n bytes. Calls on gb.b_2 and its token bracket each write, and
 * exceptions propagate to AsyncWriteTask.run, which hands them to the stream's handler.
 */
package ab;

import java.io.IOException;

/**
 * Moves the stream's buffered bytes into its sink. Mode 0 also settles the
 * stream's pending byte count; every other mode flushes the sink afterwards.
 */
public final class FlushTask extends AsyncWriteTask {
    public final int mode;
    public final d_2 stream;

    /**
     * Kind 0 is always passed to the base class, so run() checks for a sink before writeData; both
     * switch arms make the same gb.b_2.b() call.
     */
    public FlushTask(d_2 target, int kind) {
        super(0, target);
        this.mode = kind;
        stream = target;
        switch (kind) {
            case 1:
                gb.b_2.b();
                return;
            default:
                gb.b_2.b();
                return;
        }
    }

    @Override
    public void writeData() throws IOException {
        switch (mode) {
            case 0: {
                zd.i_2 source = new zd.i_2();
                gb.b_2.c();
                gb.a_2 token;
                try {
                    token = gb.b_2.a;
                    token.getClass();
                    int bytesBuffered;
                    synchronized (stream.m) {
                        // The lock is held only while copying out of stream.n, so the sink write
                        // below does not block other code that takes stream.m.
                        source.write(stream.n, stream.n.f());
                        stream.r = false;
                        // y is read together with the copy, and that snapshot is subtracted later
                        // rather than y being zeroed, which keeps any increase made between the
                        // two locked blocks. Example: y is 100 at copy time and rises to 140, so
                        // after the write it is 140 - 100 = 40.
                        bytesBuffered = stream.y;
                    }
                    stream.u.write(source, source.n);
                    synchronized (stream.m) {
                        stream.y -= bytesBuffered;
                    }
                } catch (Throwable th) {
                    // A throwable from the closing gb.b_2.a call is attached as suppressed, so the
                    // original exception is the one rethrown.
                    try {
                        gb.b_2.a.getClass();
                    } catch (Throwable suppressed) {
                        th.addSuppressed(suppressed);
                    }
                    throw th;
                }
                token.getClass();
                return;
            }
            default: {
                zd.i_2 source2 = new zd.i_2();
                gb.b_2.c();
                gb.a_2 token2;
                try {
                    token2 = gb.b_2.a;
                    token2.getClass();
                    synchronized (stream.m) {
                        // Moves the whole buffer, all n bytes, rather than the f() amount used in
                        // mode 0.
                        source2.write(stream.n, stream.n.n);
                        stream.s = false;
                    }
                    stream.u.write(source2, source2.n);
                    stream.u.flush();
                } catch (Throwable th) {
                    try {
                        gb.b_2.a.getClass();
                    } catch (Throwable suppressed) {
                        th.addSuppressed(suppressed);
                    }
                    throw th;
                }
                token2.getClass();
                return;
            }
        }
    }

    // The remaining hooks belong to other task kinds and are never reached from here.
    @Override
    public void runLocked() {
        throw new AbstractMethodError();
    }

    @Override
    public void onFinished() {
        throw new AbstractMethodError();
    }

    @Override
    public void onCompleted() {
        throw new AbstractMethodError();
    }
}
