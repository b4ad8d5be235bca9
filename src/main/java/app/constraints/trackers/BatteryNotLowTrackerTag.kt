/*
 * Holds a single log tag built once by WorkLogger.tagWithPrefix.
 */
package app.constraints.trackers

import work.WorkLogger

object BatteryNotLowTrackerTag {

    val TAG = WorkLogger.tagWithPrefix("BatteryNotLowTracker")
}
