/*
 * Tracks a send window for one stream and splits outgoing data into frames no larger than the
 * writer's maxDataLength. writeBuffered sends as much of the local buffer as byteCount, this
 * window and the connection-level window allow; the connection-level window is another
 * StreamWindow held in connection.p. Each piece goes to writeChunks, which debits both windows and
 * writes a data frame through connection.o. It then lowers the allocation's queued count and calls
 * e() when that count drops below 32768.
 */
package ab;

import java.io.IOException;

public final class StreamWindow {

    public final g0_2 connection;
    public final int streamId;
    public final zd.i_2 buffer = new zd.i_2();
    public final c0_2 allocation;
    public boolean endOfStream = false;
    public int windowSize;
    public int pendingBytes;

    public StreamWindow(g0_2 connection, int streamId, int streamWindowSize, c0_2 streamAllocation) {
        this.connection = connection;

        this.streamId = streamId;
        windowSize = streamWindowSize;
        allocation = streamAllocation;
    }

    public final int increaseWindow(int additionalWindowSize) {
        // Only positive increments are checked. With windowSize 2147483000 and an increment of
        // 1000, MAX_VALUE - 1000 = 2147482647 is below the window, so it throws. The negative
        // deltas from writeChunks pass unchecked.
        if (additionalWindowSize > 0 && ((Integer.MAX_VALUE - additionalWindowSize) < windowSize)) {
            throw new IllegalArgumentException("Window size overflow for stream: " + streamId);
        }

        windowSize += additionalWindowSize;

        return windowSize;
    }

    public final void writeChunks(int byteCount, boolean endOfStream2, zd.i_2 data) {

        do {
            // Each frame is capped by the writer's limit, so a large byteCount loops; the do-while
            // sends at least one frame even when byteCount is 0.
            int chunkSize = Math.min(byteCount, ((bb.b_2) connection.o).maxDataLength());
            StreamWindow connectionWindow = (StreamWindow) connection.p;
            int delta = -chunkSize;
            connectionWindow.increaseWindow(delta);
            increaseWindow(delta);

            boolean becameReady = false;
            try {
                long size = data.n;
                // The end-of-stream flag is set only on the frame that drains data completely,
                // that is, when the remaining size equals this chunk.
                boolean finished = size == chunkSize && endOfStream2;
                ((bb.b_2) connection.o).data(finished, streamId, data, chunkSize);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // Notify the stream once its queued byte count drops below the ready threshold.
            za.b_2 stream = (za.b_2) allocation;
            synchronized (stream.n) {
                t2.f0_2.n("onStreamAllocated was not called, but it seems the stream is active", stream.r);
                int queued = stream.q;
                // becameReady is set only when the count crosses from at least 32768 to below it,
                // so e() fires once per crossing rather than on every chunk, and it is called
                // after the lock is released.
                boolean wasBelow = queued < 32768;
                boolean isBelow = (stream.q = queued - chunkSize) < 32768;
                if (!wasBelow && isBelow) {
                    becameReady = true;
                }
            }
            if (becameReady) {
                stream.e();
            }
            byteCount -= chunkSize;
        } while (byteCount > 0);
    }

    public final void writeBuffered(int byteCount, f0_2 framesPending) {

        int numBytes = 0;
        int calculatedWindowDelta;

        // Example: byteCount 50000, stream window 30000 and connection window 20000 give 20000 for
        // the first pass.
        calculatedWindowDelta = Math.min(byteCount, Math.min(windowSize, ((StreamWindow) connection.p).windowSize));
        do {

            // Stops when the buffer is empty or any limit is used up; each writeChunks call lowers
            // both windows, so the recomputed delta shrinks.
            if (buffer.n <= 0 || calculatedWindowDelta <= 0) {
                return;
            }

            if (calculatedWindowDelta >= buffer.n) {
                numBytes += (int) buffer.n;
                writeChunks((int) buffer.n, endOfStream, buffer);
            } else {
                numBytes += calculatedWindowDelta;
                writeChunks(calculatedWindowDelta, false, buffer);
            }

            // Counts one per writeChunks call, even though that call may emit several frames.
            framesPending.m++;
            calculatedWindowDelta = Math.min(byteCount - numBytes, Math.min(windowSize, ((StreamWindow) connection.p).windowSize));
        } while (true);
    }
}
