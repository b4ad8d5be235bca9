/*
 * Ties a ConstraintTracker to Android broadcasts. A ReceiverDispatcher of kind 0 that wraps this
 * tracker is registered with the application context for the subclass's filter, and each broadcast
 * it receives goes to handleIntent. stopTracking unregisters that same receiver, so it has to
 * follow a matching startTracking.
 */
package app.constraints.trackers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import taskexecutor.TaskExecutor
import work.WorkLogger

abstract class BroadcastReceiverConstraintTracker<T>(
    context: Context,
    taskExecutor: TaskExecutor
) : ConstraintTracker<T>(context, taskExecutor) {

    val receiver = ReceiverDispatcher(0, this)

    final override fun startTracking() {
        WorkLogger.get().debug(BroadcastReceiverTrackerTag.TAG, "${this::class.java.simpleName}: registering receiver")
        appContext.registerReceiver(receiver, getIntentFilter())
    }

    final override fun stopTracking() {
        WorkLogger.get().debug(BroadcastReceiverTrackerTag.TAG, "${this::class.java.simpleName}: unregistering receiver")
        appContext.unregisterReceiver(receiver)
    }

    abstract fun getIntentFilter(): IntentFilter

    abstract fun handleIntent(intent: Intent)
}
