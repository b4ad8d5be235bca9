/*
 * Runs for each download id emitted by an Rx stream and records that id with its url in the shared
 * completion receiver's pending map.
 */
package app.download

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import app.common.DownloadHelper
import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Gets the id of an enqueued download and keeps it with its url in the helper's completion
 * receiver, registering the receiver when it was idle (it unregisters itself once nothing is
 * pending).
 */
class DownloadConsumer(
    private val helper: DownloadHelper,
    private val activity: Activity,
    private val url: String,
    private val kind: Int
) : Consumer<Long> {
    override fun accept(id: Long) {
        Timber.d("download %d enqueued: %s", id, url)
        val receiver = helper.completionReceiver
        val pending = receiver.pendingDownloads
        // An empty map means the receiver is not registered, so it is registered only for the
        // first download of a batch.
        if (pending.isEmpty()) {
            val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            // The broadcast comes from the download provider, another app: from API 33 the
            // receiver must say it takes broadcasts from outside.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                activity.applicationContext.registerReceiver(receiver, filter)
            }
        }
        // Added after the check, because adding first would make the map non-empty and skip
        // registration. A repeated id replaces its url.
        pending[id] = url
    }
}
