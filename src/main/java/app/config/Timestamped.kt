/*
 * One Long getter; EmptyConfig implements it by always returning zero.
 */
package app.config

/** A stored config together with the time it was fetched. */
interface Timestamped {
    fun getTimestamp(): Long
}
