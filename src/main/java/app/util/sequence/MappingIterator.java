/*
 * Read-only iterator for TransformingIterable. It takes the source iterator once at construction
 * and applies the parent's transform lazily as next is called.
 */
package app.util.sequence;

import java.util.Iterator;

public final class MappingIterator implements Iterator, markers.TypeMarker {

    public final TransformingIterable parent;
    public final Iterator iterator;

    public MappingIterator(TransformingIterable parent) {
    	this.parent = parent;
    	this.iterator = parent.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final Object next() {
        // No element is transformed until it is requested, and hasNext never invokes the
        // transform.
        return parent.transform.invoke(iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
