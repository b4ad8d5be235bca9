/*
 * Lazily maps a source sequence through a transform. Each iterator() call starts a new
 * MappingIterator over a fresh source iterator, so the transform runs again on every pass.
 */
package app.util.sequence;

import mapping.Transformer;

import java.util.Iterator;

import functions.ErrorCallback;

public final class TransformingIterable implements ItemSequence {

	public final ItemSequence source;
	public final ErrorCallback transform;

	public TransformingIterable(pipeline.SourceSequence sequence, Transformer transformer) {
		source = sequence;
		transform = transformer;
	}

	@Override
	public final Iterator iterator() {
		return new MappingIterator(this);
	}
}
