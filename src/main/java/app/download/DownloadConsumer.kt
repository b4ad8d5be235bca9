package app.download

import android.app.Activity
import android.app.DownloadManager
import android.content.IntentFilter
import app.common.WorkProcessor
import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Gets the id of an enqueued download and keeps it with its url in the helper's completion
 * receiver, registering the receiver when it was idle (it unregisters itself once nothing is
 * pending).
 */
class DownloadConsumer(
    private val helper: WorkProcessor,
    private val activity: Activity,
    private val url: String,
    private val kind: Int
) : Consumer<Long> {
    override fun accept(id: Long) {
        Timber.d("download %d enqueued: %s", id, url)
        val receiver = helper.completionReceiver
        val pending = receiver.pendingDownloads
        if (pending.isEmpty()) {
            activity.applicationContext.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
        pending[id] = url
    }
}
