package app.main

/** The outcome of the location-settings check that ComponentHelper passes on. */
enum class LocationState {
    LOCATION_CORRECT
}
