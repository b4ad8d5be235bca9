/*
 * Serves `RandomProvider` callers the current thread's `ThreadLocalRandom`, so each thread uses
 * its own generator.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import rand.RandomProvider

class ThreadLocalRandomSource : RandomProvider() {
    override fun random(): Random {
        return ThreadLocalRandom.current()
    }
}
