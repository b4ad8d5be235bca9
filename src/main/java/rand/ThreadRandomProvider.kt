/*
 * Gives each thread its own Random, created on that thread's first getRandom call.
 */
package rand

import java.util.Random

class ThreadRandomProvider : RandomProvider() {
    private val random = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override fun getRandom(): Random {
        return random.get()
    }
}
