/*
 * Holds one constant, so every reported outcome is LOCATION_CORRECT.
 */
package app.main

/** The outcome of the location-settings check that LocationStateNotifier passes on. */
enum class LocationState {
    LOCATION_CORRECT
}
