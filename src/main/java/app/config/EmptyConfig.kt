/*
 * Implements Timestamped with a constant zero timestamp and no other state.
 */
package app.config

/** No config has been fetched or stored yet. */
class EmptyConfig : Timestamped {
    override fun getTimestamp(): Long = 0L
}
