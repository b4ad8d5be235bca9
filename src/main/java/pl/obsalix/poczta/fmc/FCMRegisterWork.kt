/*
 * Runs a one-off background job that fetches the current Firebase messaging token once the device
 * has a network connection. enqueueTokenUpdate queues the job under a fixed unique name, and
 * WorkManager then calls startWork, which bridges the Firebase task into the future WorkManager
 * waits on. The outcome goes to FcmRegisterCallback on success or ActionCallback on failure, and
 * each is given the completer that finishes the work.
 */
package pl.obsalix.poczta.fmc

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.messaging.FirebaseMessaging
import app.push.ActionCallback
import app.push.FcmRegisterCallback

open class FCMRegisterWork(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture { completer -> register(completer) }
    }

    /**
     * CallbackToFutureAdapter uses the returned task only as a debug tag for the future.
     */
    private fun register(completer: CallbackToFutureAdapter.Completer<Result>): Any? {
        // Asks Firebase for the current token; the callbacks complete the work with it.
        return FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token -> FcmRegisterCallback(this, completer).invoke(token) }
            .addOnFailureListener { exception -> ActionCallback(0, completer).invoke(exception) }
    }

    companion object {

        fun enqueueTokenUpdate(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val request = OneTimeWorkRequest.Builder(FCMRegisterWork::class.java)
                .setConstraints(constraints)
                .build()

            // REPLACE cancels any pending request under the same name, so repeated calls leave at
            // most one token update queued.
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_TOKEN, ExistingWorkPolicy.REPLACE, request)
        }

        private const val WORK_TOKEN = "update_fcm_token"

    }

}
