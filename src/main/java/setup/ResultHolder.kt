/*
 * A mutable holder for one string result, null until the caller sets it.
 */
package setup

/** A value handed to the traffic SDK at setup, filled in by the caller. */
class ResultHolder {
    var value: String? = null
}
