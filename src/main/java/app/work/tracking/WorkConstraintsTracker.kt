/*
 * Checks whether a work spec may run by testing it against a fixed list of constraints. The
 * constraints that block it are logged by class name.
 */
package app.work.tracking

import c3.i_2
import c3.p_2
import t2.t_2
import work.constraints.TAG
import z2.d_2
import z2.e_2
import z2.f_2

class WorkConstraintsTracker() {

	constructor(
		trackers: i_2
	) : this() {
		val networkState = trackers.o
		constraints = listOf(
			z2.a_2(trackers.m, 0),
			z2.a_2(trackers.n),
			z2.a_2(trackers.p, 4),
			z2.a_2(networkState, 2),
			z2.a_2(networkState, 3),
			f_2(networkState),
			e_2(networkState)
		)
    }

	/**
	 * Only the secondary constructor sets this list; after the no-argument constructor it stays
	 * unset until assigned, and reading it earlier throws.
	 */
	lateinit var constraints: List<d_2>

    fun areConstraintsMet(workSpec: p_2): Boolean {
        // Constraints that apply to the work and are not met in the tracker's current state
        val invalidConstraints = constraints.filter {
            it.b(workSpec) &&
                    it.c(it.a.a())
        }
        if (invalidConstraints.isNotEmpty())
            logConstraints(workSpec, invalidConstraints)

        // True only when no constraint both applied and failed; an empty constraint list counts as
        // met.
        return invalidConstraints.isEmpty()
    }

    private fun logConstraints(workSpec: p_2, invalidConstraints: List<d_2>) {
        val cNames = invalidConstraints.joinToString(
            ", ",
            transform = { it.javaClass.simpleName }
        )

        t_2.d().a(TAG,
            "Work ${workSpec.a} constrained by $cNames"
        )
    }

}
