/*
 * Defines the log tag, built by Logger.tagWithPrefix from WorkConstraintsTracker.
 */
package work.constraints

import work.Logger

val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")
