/*
 * Sequence that pairs a source with a count and iterates through a SequenceIterator over this
 * object.
 */
package app.util.sequence;

import java.util.Iterator;

public final class TakeIterable implements ItemSequence {
    public final ItemSequence source;
    public final int count;

    public TakeIterable(ItemSequence sequence, int n) {
        source = sequence;
        count = n;
        // Zero is accepted; only negative counts are rejected, at construction rather than during
        // iteration.
        if (n < 0) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + n) + '.');
        }
    }

    @Override
    public final Iterator iterator() {
        return new SequenceIterator(this);
    }
}
