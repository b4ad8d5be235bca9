/*
 * Holds one log tag that WorkLogger.tagWithPrefix computes on first access.
 */
package app.constraints.trackers

import work.WorkLogger

object BroadcastReceiverTrackerTag {

    val TAG = WorkLogger.tagWithPrefix("BrdcstRcvrCnstrntTrckr")
}
