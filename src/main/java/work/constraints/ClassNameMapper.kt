/*
 * Maps a constraint to its runtime class's simple name.
 */
package work.constraints

import controllers.Constraint

internal object ClassNameMapper : (Constraint) -> String {
    override fun invoke(it: Constraint): String = it::class.java.simpleName
}
