/*
 * Keeps a value of type T under a lock. Each time the value changes, it gives a snapshot of the
 * registered listeners to a TaskRunnable, which runs on the main thread executor of the
 * WorkTaskExecutor. Subclasses supply getState, startTracking and stopTracking.
 */
package app.constraints.trackers

import android.content.Context
import app.tasks.TaskRunnable
import executors.WorkTaskExecutor
import taskexecutor.MainThreadExecutor
import taskexecutor.TaskExecutor

abstract class ConstraintTracker<T>(context: Context, val taskExecutor: TaskExecutor) {
    val appContext: Context = context.applicationContext
    val lock = Any()
    val listeners = LinkedHashSet<Any>()
    var _state: T? = null

    abstract fun getState(): T

    abstract fun startTracking()

    abstract fun stopTracking()

    fun setState(state: T?) {
        synchronized(lock) {
            // A null state never counts as unchanged, so setting null twice notifies twice, while
            // an equal non-null value returns without notifying.
            if (_state != null && _state == state) {
                return
            }
            _state = state
            // The listeners are copied under the lock, so changes made after this call do not
            // affect the pending notification.
            val listenersList = listeners.toList()
            ((taskExecutor as WorkTaskExecutor).mainThreadExecutor as MainThreadExecutor)
                .execute(TaskRunnable(listenersList, 1, this))
        }
    }
}
