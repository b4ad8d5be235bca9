/*
 * Pairs a reassignable CompositeDisposable with one DownloadCompleteReceiver, whose
 * pending-download map is shared by every user of this helper.
 */
package app.common

import app.constraints.trackers.DownloadCompleteReceiver
import io.reactivex.disposables.CompositeDisposable

/**
 * Download helper of the mail web view: the running DownloadManager enqueues, and the receiver that
 * opens each download when it completes (it holds download id -> url while any is pending).
 */
class DownloadHelper {
    var disposables = CompositeDisposable()
    val completionReceiver = DownloadCompleteReceiver()
}
