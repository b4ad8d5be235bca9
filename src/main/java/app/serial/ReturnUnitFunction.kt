/*
 * Provides EMPTY, a shared one-argument builder action that does nothing, for places that need a
 * descriptor builder function but have nothing to configure.
 */
package app.serial

import kotlin.jvm.internal.Lambda

internal class ReturnUnitFunction(arity: Int): Lambda<Unit>(arity), (SerialDescriptorBuilder) -> Unit {

    override fun invoke(builder: SerialDescriptorBuilder) = Unit

    companion object {

        @JvmField
        val EMPTY = ReturnUnitFunction(1)

    }

}
