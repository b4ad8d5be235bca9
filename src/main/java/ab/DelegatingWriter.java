/*
 * Wraps another frame writer and passes each call straight through, returning the delegate's
 * result unchanged. The only added effect is the increment of owner.x for the three counted frame
 * types, which happens before the delegate call.
 */
package ab;

import java.io.IOException;
import java.util.ArrayList;

/** Forwards every frame to the delegate; reset, settings-ack and ping-ack frames also bump the owner's counter. */
public final class DelegatingWriter implements bb.b_2 {

    public final bb.b_2 delegate;
    /**
     * Only reset (M), settings-ack (T) and ping-ack frames increment owner.x.
     */
    public final d_2 owner;

    /**
     * The delegate must be a bb.j, which this assignment shows is a bb.b_2.
     */
    public DelegatingWriter(d_2 owner, bb.j delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void close() throws IOException {
        delegate.close();
    }

    @Override
    public final void connectionPreface() throws IOException {
        delegate.connectionPreface();
    }

    @Override
    public final void M(int streamId, bb.a_2 errorCode) throws IOException {
        // The count is taken before the write, so a frame whose write throws is still counted.
        owner.x++;
        delegate.M(streamId, errorCode);
    }

    @Override
    public final void N(bb.a_2 errorCode, byte[] debugData) throws IOException {
        delegate.N(errorCode, debugData);
    }

    @Override
    public final void T(androidx.appcompat.app.k_2 peerSettings) throws IOException {
        owner.x++;
        delegate.T(peerSettings);
    }

    @Override
    public final void W(androidx.appcompat.app.k_2 okHttpSettings) throws IOException {
        delegate.W(okHttpSettings);
    }

    @Override
    public final int maxDataLength() {
        return delegate.maxDataLength();
    }

    @Override
    public final void data(boolean outFinished, int streamId, zd.i_2 source, int byteCount) throws IOException {
        delegate.data(outFinished, streamId, source, byteCount);
    }

    @Override
    public final void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public final void g0(boolean outFinished, int streamId, ArrayList headerBlock) throws IOException {
        delegate.g0(outFinished, streamId, headerBlock);
    }

    @Override
    public final void ping(boolean ack, int payload1, int payload2) throws IOException {
        // Pings that are not acknowledgements leave the counter unchanged.
        if (ack) {
            owner.x++;
        }
        delegate.ping(ack, payload1, payload2);
    }

    @Override
    public final void windowUpdate(int streamId, long windowSizeIncrement) throws IOException {
        delegate.windowUpdate(streamId, windowSizeIncrement);
    }
}
