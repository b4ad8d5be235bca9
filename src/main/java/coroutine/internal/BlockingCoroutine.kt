/*
 * Coroutine tied to a thread blocked on its result and the loop it drives; on completion it wakes
 * that thread.
 */
package coroutine.internal

import java.util.concurrent.locks.LockSupport

class BlockingCoroutine(
    parentContext: contexts.ExecutionContext,
    @JvmField val waitingThread: Thread,
    @JvmField val eventLoop: TaskLoop
) : BaseCoroutine(parentContext, true) {

    override fun afterCompletion(state: Any?) {
        val currentThread = Thread.currentThread()

        // Wake the waiting thread unless completion runs on it.
        if (currentThread != waitingThread) {
            LockSupport.unpark(waitingThread)
        }
    }
}
