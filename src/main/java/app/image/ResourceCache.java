package app.image;

import com.google.android.gms.internal.ads.d3_2;

import engine.ListenerAdapter;
import engine.Resource;

/**
 * LRU cache of {@link Resource}s that hands evicted resources to the
 * {@link ResourceListener}'s recycler.
 */

public final class ResourceCache extends d3_2 {
	/**
	 * May be null, in which case evicted resources are not recycled.
	 */
	public ResourceListener listener;

	/**
	 * @param size The maximum size of the cache, the units must match the unit
     *             of the values returned by {@link #c(Object)}
	 */
	public ResourceCache(long size) {
		super(size);
	}

	@Override
	public final int c(Object item) {
		// A null resource weighs 1, so it still counts toward the size limit.
		Resource resource = (Resource) item;
		return resource == null ? 1 : resource.getSize();
	}

	@Override
	public final void d(Object key, Object item) {
		// Recycles only when both the listener and the resource are non-null. The listener must be
		// a ListenerAdapter.
		Resource resource = (Resource) item;
		ResourceListener listener = this.listener;
		if (listener != null && resource != null) {
			((ListenerAdapter) listener).recycler.recycle(resource, true);
		}
	}
}
