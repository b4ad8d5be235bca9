/*
 * Orders values by their own Comparable ordering, natural or reversed; NATURAL and REVERSE are
 * shared instances.
 */
package app.sort

import java.util.Comparator

class OrderComparator (val order: Int) : Comparator<Any?> {

    companion object {
        val NATURAL = OrderComparator(0)
        val REVERSE = OrderComparator(1)
    } 

    // Order 0 compares in natural order, any other value in reverse order.
    override fun compare(a: Any?, b: Any?): Int {
        return when (order) {
            // A null or non-Comparable argument makes the cast throw.
            0 -> (a as Comparable<Any?>).compareTo(b as Comparable<Any?>)
            else -> (b as Comparable<Any?>).compareTo(a as Comparable<Any?>)
        }
    }

    override fun reversed(): Comparator<Any?> {
        // Returns a shared instance, and any nonzero order reverses to NATURAL.
        return when (order) {
            0 -> REVERSE
            else -> NATURAL
        }
    }
}
