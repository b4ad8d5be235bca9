package app.work.constraints

import work.WorkLogger

/**
 * TAG is computed once, when this object is first accessed.
 */
object ConstraintTrackingTags {

    /**
     * The *tag* used for logging.
     */
    val TAG: String = WorkLogger.tagWithPrefix("ConstraintTrkngWrkr")

}
