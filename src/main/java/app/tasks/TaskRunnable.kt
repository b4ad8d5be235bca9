/*
 * Runs one of many small jobs, chosen by the integer kind, with target and payload cast to
 * whatever types that kind expects. A caller must pair each kind with matching target and payload
 * objects, or run throws ClassCastException. Many branches complete a future or task source with a
 * result or an exception, while others post delayed work, set thread policy, route callbacks or
 * handle websocket text messages. Kinds 9 and 10 go to the two private helpers at the end, and any
 * kind outside 0 to 25 falls to the last branch, which records a start-trace metric.
 */
package app.tasks

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log

import androidx.appcompat.app.s_2
import androidx.lifecycle.m0_2
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.work.impl.workers.ConstraintTrackingWorker

import bridge.WebBridge

import ab.ResponseHolder

import campaigns.Experiment

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.datepicker.k0_2
import com.google.firebase.abt.AbtException
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.perf.metrics.AppStartTrace
import com.google.gson.Gson

import components.DeferredValue
import components.PendingList

import app.util.InnerFuture

import constraints.ConstraintController

import diagnostics.DebugLog

import experiments.ExperimentPayload

import fonts.FontCallback

import foreground.ForegroundInfoTask

import functions.ErrorCallback

import futures.CancelledState
import futures.SettableFuture

import headless.ExperimentActivator

import identity.SidProvider

import inject.ValueHolder
import inject.ValueListener

import intents.IntentHandler

import java.util.ArrayList
import java.util.Date
import java.util.Random
import java.util.concurrent.Callable

import kotlin.jvm.internal.Ref

import logging.Logger

import messages.MessageType

import notifications.NotificationData2
import notifications.ResultNotifier

import org.json.JSONException
import org.json.JSONObject

import perf.PerfCache

import perfmodel.AppProcessState
import perfmodel.TraceMetric
import perfmodel.TraceMetricBuilder

import pl.obsalix.iwamobilesdk.traffic.datatype.receive.AckPageData

import refs.ContextRef

import res.MaterialStrings

import app.image.TokenHandler

import sdklog.SdkLog

import session.ResultHolder

import threads.TaskCompletion
import threads.ThreadConfig

import tokens.TaskHolder

import app.constraints.trackers.ConstraintTracker

import websocket.SocketListener_OnWebSocket
import network.websocket.WebSocketManager

import worker.RetryResult

import app.work.ObserverAdapter
import app.work.Token
import workrunner.WorkRunner

class TaskRunnable(val target: Any?, val kind: Int, val payload: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                target as ProfileInstallerInitializer
                // Both choices give a handler bound to the main looper: AsyncHandlers.create on
                // API 28 and up, a plain Handler below that.
                val handler = if (Build.VERSION.SDK_INT >= 28) AsyncHandlers.create(Looper.getMainLooper())
                        else Handler(Looper.getMainLooper())
                // Math.max(1000, 1) is always 1000, so nextInt returns 0 to 999 and the delay
                // falls between 5000 and 5999 ms; for example, 437 gives 5437 ms.
                val extraDelay = Random().nextInt(Math.max(1000, 1))
                // Payload must be a Context. The target cast above only checks the type and is not
                // used again.
                handler.postDelayed(ContextTask(payload as Context, 0), (extraDelay + 5000).toLong())
            }
            // Each controller gets the tracker's current state, in list order. An empty list does
            // nothing.
            1 -> (target as List<ConstraintController>).forEach { it.onChanged((payload as ConstraintTracker).state) }
            2 -> {
                val runnable = payload as Runnable
                val executor = target as s_2
                try {
                    runnable.run()
                } finally {
                    executor.c()
                }
            }
            3 -> {
                val handler = target as androidx.lifecycle.h_2
                val runnable = payload as Runnable
                // A false result from offer means the queue refused the runnable. Throwing here
                // keeps it from being dropped silently, and a() is reached only after a successful
                // enqueue.
                if (!handler.d.offer(runnable)) throw IllegalStateException("cannot enqueue any more runnables")
                handler.a()
            }
            4 -> {
                val notifier = target as ResultNotifier
                val data = payload as NotificationData2
                // The payload's first and second values become the two arguments of deliver.
                notifier.deliver(data.first, data.second)
            }
            5 -> {
                val h = target as com.google.android.material.datepicker.h_2
                // The error text has three lines: the invalid-format message, the usage line built
                // from the typed pattern, and an example formatted from today's date.
                val inputLayout = h.m
                val context = inputLayout.context
                val invalid = context.getString(MaterialStrings.mtrl_picker_invalid_format)
                val use = context.getString(MaterialStrings.mtrl_picker_invalid_format_use)
                val example = context.getString(MaterialStrings.mtrl_picker_invalid_format_example)
                val todayCal = k0_2.h().timeInMillis
                val today = Date(todayCal)
                val sb = StringBuilder()
                sb.append(invalid)
                sb.append('\n')
                // Spaces are replaced by character 160, the Unicode no-break space, which keeps
                // the pattern from wrapping across lines.
                sb.append(String.format(use, (payload as String).replace(' ', 160.toChar())))
                sb.append('\n')
                // The example date goes through the same formatter held in h.o and the same space
                // replacement.
                sb.append(String.format(example, h.o.format(today).replace(' ', 160.toChar())))
                inputLayout.error = sb.toString()
                h.a()
            }
            6 -> {
                val t = target as ForegroundInfoTask
                val future = payload as SettableFuture<Any?>
                // If the task's own future is already cancelled, the outer future is cancelled
                // with interruption. Otherwise it is chained to the worker's foreground-info
                // future and completes when that future does.
                if (t.future.value is CancelledState) {
                    future.cancel(true)
                } else {
                    val foregroundInfoFuture = t.worker.getForegroundInfoAsync()
                    future.setFuture(foregroundInfoFuture)
                }
            }
            7 -> {
                // For ExperimentActivator
                val experiment = payload as Experiment
                val activator = target as ExperimentActivator
                try {
                    DebugLog.log("Updating active experiment: " + experiment.toString())
                    // Copies the experiment's fields into a payload. The start time is turned from
                    // milliseconds into a Date.
                    val payload2 = ExperimentPayload(experiment.getExperimentId(), experiment.getVariantId(), experiment.getTriggerEvent(), Date(experiment.getExperimentStartTimeMillis()), experiment.getTriggerTimeoutMillis(), experiment.getTimeToLiveMillis())
                    val subscriber = activator.registry
                    // An AbtException from this call, from validate or from addExperiments lands
                    // in the catch below and is only logged.
                    subscriber.ensureAvailable()
                    // Validation sees the full map, including triggerEvent. A fresh map then has
                    // triggerEvent removed before fromMap, so the registered entry carries no
                    // trigger event.
                    ExperimentPayload.validate(payload2.toStringMap())
                    val newList = ArrayList<Any>()
                    val payloadMap = payload2.toStringMap()
                    payloadMap.remove("triggerEvent")
                    newList.add(ExperimentPayload.fromMap(payloadMap))
                    subscriber.addExperiments(newList)
                } catch (e: AbtException) {
                    Log.e("FIAM.Headless", "Unable to set experiment as active with ABT, missing analytics?\n${e.message}")
                }
            }
            8 -> {
                val worker = target as ConstraintTrackingWorker
                val future = payload as InnerFuture<*>
                // Holding worker.r makes reading s and completing t one step with respect to other
                // code that locks r. When s is set, t completes with a RetryResult instead of
                // following the inner future.
                synchronized(worker.r) {
                    if (worker.s) {
                        worker.t.set(RetryResult())
                    } else {
                        worker.t.setFuture(future)
                    }
                }
            }
            9 -> completeProvide()
            10 -> addToCollection()
            11 -> {
                // For ThreadConfig
                val threadConfig = target as ThreadConfig
                // The priority applies to the thread running this task. The StrictMode policy
                // changes only when one is given; otherwise the thread's current policy stays in
                // place.
                val priority = threadConfig.priority
                android.os.Process.setThreadPriority(priority)
                val policy = threadConfig.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (payload as Runnable).run()
            }
            12 -> {
                // The call's result, or any Exception it throws, goes to the completion. Only
                // Exception subclasses are caught.
                val callable: Callable<*> = target as Callable<*>
                val holder2 = payload as ResponseHolder<*>
                try {
                    val result = callable.call()
                    (holder2.completion as TaskCompletion<Any?>).setResult(result)
                } catch (e: Exception) {
                    (holder2.completion as TaskCompletion<Any?>).setException(e)
                }
            }
            13 -> { // FontCallback
                val callback = target as FontCallback
                // The payload may be null, and a null Typeface is passed on as is.
                callback.onFontRetrieved(payload as Typeface?)
            }
            14 -> { // ErrorCallback
                val callback = target as ErrorCallback<Exception>
                callback.invoke(payload as Exception)
            }
            15 -> { // ErrorCallback with the token reference
                val callback = target as ErrorCallback<Any?>
                // The ref is unwrapped and its element, which may be null, is passed on.
                callback.invoke((payload as Ref.ObjectRef<*>).element)
            }
            16 -> { // WebSocketManager
                val websocket = target as WebSocketManager
                val ref = payload as ResultHolder
                try {
                    val context = websocket.context
                    // If reading the sid throws, the error is printed and sid keeps its earlier
                    // value. The finally block still runs, so the socket is opened in every case.
                    val iaSid = SidProvider.read(context)
                    websocket.sid = iaSid
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The holder gets the current sid and is wrapped as the manager's context ref
                    // before open is called.
                    ref.value = websocket.sid
                    val contextRef = ContextRef(ref)
                    websocket.contextRef = contextRef
                    websocket.open()
                }
            }
            17 -> { // handle a text message from SocketListener_OnWebSocket
                val listener = target as SocketListener_OnWebSocket
                val webSocket = listener.manager
                val msg = payload as String
                SdkLog.v("ws:onMessage:text: %s", msg)
                try {
                    // Malformed JSON or a missing Msg_Type key throws JSONException. An unknown
                    // type name makes valueOf throw IllegalArgumentException. Both are printed and
                    // the message is dropped.
                    val jsonObject = JSONObject(msg)
                    val typeString = jsonObject.getString("Msg_Type")
                    val messageType = MessageType.valueOf(typeString)
                    when (messageType) {
                        MessageType.ACK_PAGE_VIEW -> {
                            SdkLog.v("deserialize to AckPageData")
                            // The page-view id from the ack becomes the shared id, and connected
                            // is cleared.
                            val data = Gson().fromJson(msg, AckPageData::class.java) as AckPageData
                            val sharedId = data.getPageViewId()
                            webSocket.sharedId = sharedId
                            SdkLog.v("set pageViewID: %s", sharedId)
                            webSocket.connected = false
                        }
                        MessageType.ACK_LOAD -> {
                            SdkLog.v("deserialize to AckLoadData")
                            webSocket.connected = false
                            val pageDataCrud = webSocket.pageData
                            // A copy of the pending page data is resent only when both the page
                            // data and the shared id exist, that is, after an ACK_PAGE_VIEW has
                            // set the id.
                            if (pageDataCrud != null && webSocket.sharedId != null) {
                                webSocket.send(pageDataCrud.copy())
                            }
                        }
                        else -> SdkLog.v("!HANDLE DATA: %s", messageType)
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Reached after every message, because both parse exceptions are caught above. It
                // posts a follow-up task to the manager's executor.
                webSocket.executor.execute(m0_2(14, webSocket))
            }
            18 -> {
                target as IntentHandler
                // The handler is static, so the target is only type-checked.
                IntentHandler.handle(payload as Intent)
            }
            19 -> {
                val source = payload as TaskCompletionSource<Any>
                FirebaseMessaging.k
                val messaging = target as FirebaseMessaging
                try {
                    // Any Exception from a() fails the source instead of escaping run.
                    val result = messaging.a()
                    source.setResult(result)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            20 -> {
                val source = payload as TaskCompletionSource<Any>
                val holder = target as TaskHolder
                try {
                    // This works the same way as the branch above, with the holder's compute
                    // giving the result.
                    val result = holder.compute()
                    source.setResult(result)
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            21 -> {
                val runner = target as WorkRunner
                val future = payload as InnerFuture<*>
                // The inner future is cancelled only when the runner's own future is already
                // cancelled. Otherwise this branch does nothing.
                if (runner.future.value is CancelledState) {
                    future.cancel(true)
                }
            }
            22 -> {
                val pm = target as PerfCache
                val context = payload as Context?
                if (pm.sharedPreferences == null && context != null) {
                    pm.sharedPreferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0)
                }
            }
            23 -> {
                val handler = target as TokenHandler
                val token = payload as Token
                // The processor must be an ObserverAdapter. Work for the token is stopped with the
                // value 3 passed through as the second argument.
                val processor = handler.processor
                (processor as ObserverAdapter).stopWork(token, 3)
            }
            // Passing false to jobFinished tells the scheduler that the job does not need
            // rescheduling.
            24 -> { // JobInfoSchedulerService
                JobInfoSchedulerService.m
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            }
            25 -> { // WebAppInterface.sync
                val fn = target as String
                Logger.log("WebAppInterface.sync(%s)", fn)
                // Logs the function name, then forwards the name and the payload string to the
                // shared bridge instance.
                WebBridge.instance.sync(fn, payload as String)
            }
            else -> {
                // Handles every kind outside 0 to 25, not only 26.
                val trace = target as AppStartTrace
                val metric = (payload as TraceMetricBuilder).build() as TraceMetric
                // The built metric is recorded under the FOREGROUND_BACKGROUND process state.
                trace.n.c(metric, AppProcessState.FOREGROUND_BACKGROUND)
            }
        }
    }

    /**
     * The once-only check runs before the lock, and a second call throws. The listener is taken
     * and cleared, and the holder is stored, all under defer's monitor. The listener is then
     * notified outside the lock, so its code never runs while holding that monitor.
     */
    private fun completeProvide() {
        val defer = target as DeferredValue<*>
        val holder = payload as ValueHolder<*>
        if (defer.delegate != DeferredValue.NOT_PROVIDED) {
            throw IllegalStateException("provide() can be called only once.")
        }
        val listener: ValueListener<Any?>
        synchronized(defer) {
            listener = defer.handler as ValueListener<Any?>
            defer.handler = null
            defer.delegate = holder
        }
        listener.onProvided(holder)
    }

    /**
     * Under the list's monitor, a null values list means the values are not ready yet, so the
     * holder is queued in pending. Otherwise the holder is resolved at once and its value is
     * appended. The lock keeps this choice consistent with other code that fills values under the
     * same monitor.
     */
    private fun addToCollection() {
        val pending = target as PendingList<Any?>
        val holder = payload as ValueHolder<*>
        synchronized(pending) {
            if (pending.values == null) {
                pending.pending.add(holder)
            } else {
                pending.values.add(holder.get())
            }
        }
    }
}
