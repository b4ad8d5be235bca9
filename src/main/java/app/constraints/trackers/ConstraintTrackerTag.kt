/*
 * Holds a log tag that WorkLogger.tagWithPrefix builds once.
 */
package app.constraints.trackers

import work.WorkLogger

object ConstraintTrackerTag {

    val TAG = WorkLogger.tagWithPrefix("ConstraintTracker")
}
