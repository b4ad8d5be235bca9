/*
 * Iterable whose kind picks the iterator: 0 delegates to an ItemSequence, 1 asks a provider
 * function for a fresh iterator on each call, and other kinds use IteratorAdapter over this
 * object.
 */
package app.util.sequence;

import java.util.Iterator;

import functions.ProviderFunction;

public final class MultiIterable implements Iterable, markers.TypeMarker {

	public final int kind;
	public final Object source;

	public MultiIterable(int k, Object arg) {
		kind = k;
		source = arg;
	}

	@Override
	public final Iterator iterator() {
		switch(kind) {
		case 0:
			return ((ItemSequence)source).iterator();
		case 1:
			return new SequenceIterator((Iterator)((ProviderFunction)source).invoke());
		default:
			return new collections.IteratorAdapter(this);
		}
	}
}
