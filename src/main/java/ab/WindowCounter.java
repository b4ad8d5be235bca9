/*
 * Appends bytes to the given buffer via j0 while lowering remaining and raising written by the
 * same length; remaining is not checked and can drop below zero.
 */
package ab;

public final class WindowCounter {
    public int remaining;
    public int written;
    public final zd.i_2 buffer;

    public WindowCounter(int windowSize, zd.i_2 underlyingBuffer) {
        buffer = underlyingBuffer;
        remaining = windowSize;
    }

    public void write(byte[] source, int offset, int length) {
        buffer.j0(source, offset, length);
        remaining -= length;
        written += length;
    }
}
