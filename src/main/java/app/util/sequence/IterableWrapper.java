/*
 * Adapts either an existing iterator or an iterable to ItemSequence. In the iterator case every
 * iterator() call returns the same object, so that sequence can be walked only once.
 */
package app.util.sequence;

import java.util.Iterator;

public final class IterableWrapper implements ItemSequence {

	public final int kind;
	public final Object source;

	public IterableWrapper(int kind, Object arg) {
		this.kind = kind;
		this.source = arg;
	}

    @Override
    public final Iterator iterator() {
    	// kind 0 wraps an iterator, any other kind an iterable
    	switch(kind) {
    	case 0:
    		return (Iterator)source;
    	case 1:
    	default:
    		return ((Iterable)source).iterator();
    	}
    }
}
