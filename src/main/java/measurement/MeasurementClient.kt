/*
 * Adapts Android's callback-based MeasurementManager to coroutines: getApiStatus, registerSource
 * and registerTrigger suspend a cancellable coroutine and pass it, wrapped in
 * ContinuationReceiver, as the manager's callback.
 */
package measurement

import android.adservices.measurement.MeasurementManager
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import java.util.concurrent.Executor
import kotlinx.coroutines.suspendCancellableCoroutine
import outcome.ContinuationReceiver
import requests.MeasurementRequests

class MeasurementClient(context: Context) {

    /**
     * Assigning the platform result to a non-null type makes construction throw if the service is
     * unavailable.
     */
    private val measurementManager: MeasurementManager =
        context.getSystemService(MeasurementManager::class.java)

    /**
     * Returns the status of the measurement API.
     */
    suspend fun getApiStatus(): Int = suspendCancellableCoroutine { cont ->
        measurementManager.getMeasurementApiStatus(Executor { it.run() }, ContinuationReceiver(cont))
    }

    /**
     * Registers an attribution source for the given `Uri` and optional input event.
     */
    suspend fun registerSource(uri: Uri, event: InputEvent?) {
        // Executor { it.run() } runs the callback directly on whichever thread delivers it; the
        // resumed value is discarded, so the function returns Unit.
        suspendCancellableCoroutine<Any?> { cont ->
            measurementManager.registerSource(uri, event, Executor { it.run() }, ContinuationReceiver(cont))
        }
    }

    /**
     * Registers a trigger for the given `Uri`.
     */
    suspend fun registerTrigger(uri: Uri) {
        // Same pattern as registerSource, without an input event.
        suspendCancellableCoroutine<Any?> { cont ->
            measurementManager.registerTrigger(uri, Executor { it.run() }, ContinuationReceiver(cont))
        }
    }

    suspend fun registerWebSource(
        request: WebSourceRequest
    ) {
        suspendCancellableCoroutine<Any?> {
            MeasurementRequests.convertWebSourceRequest()
        }
    }

    suspend fun registerWebTrigger(
        request: WebTriggerRequest
    ) {
        suspendCancellableCoroutine<Any?> {
            MeasurementRequests.convertWebTriggerRequest()
        }
    }

    suspend fun deleteRegistrations(request: DeletionRequest) {
        suspendCancellableCoroutine<Any?> {
            MeasurementRequests.convertDeletionRequest()
        }
    }
}
