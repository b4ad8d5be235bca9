/*
 * Starts tracking one WorkSpec's constraints: each controller whose hasConstraint accepts the spec
 * contributes a flow, the flows are combined, and each change of the combined state goes to the
 * listener. The returned Job parents the scope, so cancelling it stops tracking.
 */
package work.constraints

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import model.WorkSpec
import app.work.tracking.WorkConstraintsTracker

internal fun WorkConstraintsTracker.startTracker(
    p: WorkSpec,
    dispatcher: CoroutineDispatcher,
    listener: ConstraintsStateListener
): Job {
    return Job().also { job ->
        CoroutineScope(dispatcher + job).launch {
            // One flow per controller that applies to the spec, combined into a single state
            val flows = controllers
                .filter { constraint -> constraint.hasConstraint(p) }
                .map { constraint -> constraint.track() }
            // The first state that is not ConstraintsMet wins, in controller order, otherwise
            // ConstraintsMet: [Met, X, Y] gives X.
            combine(flows) { states ->
                states.firstOrNull { it != ConstraintsState.ConstraintsMet } ?: ConstraintsState.ConstraintsMet
            }
                .distinctUntilChanged()
                .collect { state -> listener.onConstraintsStateChanged(p, state) }
        }
    }
}
