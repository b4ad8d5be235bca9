/*
 * Holds one log tag, built once through WorkLogger.tagWithPrefix.
 */
package app.constraints.trackers

import work.WorkLogger

object BatteryChargingTrackerTag {

    val TAG = WorkLogger.tagWithPrefix("BatteryChrgTracker")
}
