/*
 * Collects saved state into one Bundle. b() consumes this provider's restored entry from the
 * registry once and merges it into c. saveState copies c, adds each held entry's non-empty bundle
 * under its key, then resets b.
 */
package androidx.lifecycle

import android.os.Bundle
import core.FirebaseAnalyticsHolder
import state.StateProvider
import state.StateRegistry

class y0_2(
    @JvmField val a: StateRegistry,
    viewModelStoreOwner: g1
) : StateProvider {

    @JvmField val d = FirebaseAnalyticsHolder(x0_2(0, viewModelStoreOwner))
    @JvmField var c: Bundle? = null
    @JvmField var b = false

    override fun saveState(): Bundle = Bundle().also {
        c?.let { s -> it.putAll(s) }
        (d.get() as z0_2).b
            .forEach { entry ->
                val bundle = (entry.value as u0_2).e.a()
                // Entries whose bundle is Bundle.EMPTY are left out.
                if (bundle != Bundle.EMPTY) {
                    it.putBundle(entry.key as String, bundle)
                }
            }
        // Lets the next b() consume from the registry again.
        b = false
    }

    fun b() {
        if (!b) {
            val bundle: Bundle? = a.consumeRestoredState("androidx.lifecycle.internal.SavedStateHandlesProvider")
            // consume state from this registry
            c = Bundle().apply {
                // Earlier contents go in first, so restored keys overwrite matching ones.
                c?.let { putAll(it) }
                bundle?.let { putAll(it) }
            }
            b = true
            // forces creation of the lazily held z0_2
            d.get() as z0_2
        }
    }
}
