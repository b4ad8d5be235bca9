/*
 * Returns a new, empty HashMap on every call, as a zero-argument provider.
 */
package preferences

import functions.ProviderFunction
import kotlin.jvm.internal.Lambda

object HashMapFactory : Lambda<Any?>(0), ProviderFunction {
    override fun invoke() = HashMap<Any, Any>()
}
