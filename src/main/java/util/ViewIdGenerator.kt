/*
 * Holds a shared atomic counter for generated view ids, starting at 1.
 */
package util

import java.util.concurrent.atomic.AtomicInteger

/** The next free generated view id (as androidx ViewCompat.generateViewId keeps it). */
object ViewIdGenerator {
    @JvmField
    val nextId = AtomicInteger(1)
}
