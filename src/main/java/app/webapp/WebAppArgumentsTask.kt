/*
 * One Runnable for two bridge calls, told apart by chooseFiles. Only the private constructor sets
 * that flag, according to which public constructor was used.
 */
package app.webapp

import android.content.Intent
import timber.log.Timber

/**
 * Bridge calls with several arguments. renderReady(accountType, value, extra) goes on as
 * renderReady(accountType). onChooseFiles(uid, messageId, attachedSize) keeps its arguments on the
 * activity for handleSendIntent and opens the file picker; the result comes back to the activity
 * with request code 1. Files shared into the app are uploaded at once instead.
 */
class WebAppArgumentsTask private constructor(
    private val bridge: WebAppInterface,
    private val accountType: Int,
    private val value: String,
    private val extra: String,
    private val chooseFiles: Boolean
) : Runnable {
    constructor(bridge: WebAppInterface, accountType: Int, value: String, extra: String) :
            this(bridge, accountType, value, extra, false)

    /**
     * Fields are reused: attachedSize goes into accountType, userId into value and messageId into
     * extra, and run reads them back under those names.
     */
    constructor(bridge: WebAppInterface, userId: String, messageId: String, attachedSize: Int) :
            this(bridge, attachedSize, userId, messageId, true)

    override fun run() {
        if (!chooseFiles) {
            // On this path, value and extra are only logged.
            Timber.i("WebAppInterface.renderReady(%d, %s, %s)", accountType, value, extra)
            bridge.onRenderReady(accountType)
            return
        }
        Timber.i("WebAppInterface.onChooseFiles(%s, %s, %d)", value, extra, accountType)
        val activity = bridge.getActivity()
        // Files shared into the app (SEND / SEND_MULTIPLE still on the activity's intent) are the
        // ones to attach: they are uploaded without the picker.
        if (activity.intent.action == Intent.ACTION_SEND || activity.intent.action == Intent.ACTION_SEND_MULTIPLE) {
            // The check runs on every call, so while the activity's intent keeps a SEND action the
            // picker is skipped, and the ids go straight to the upload.
            bridge.webView.handleSendIntent(accountType, value, extra)
            return
        }
        // Saved before the picker starts, so the handler for request code 1 knows which message
        // the picked files belong to.
        activity.pendingUploadUserId = value
        activity.pendingUploadMessageId = extra
        activity.pendingAttachedSize = accountType
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream, and
        // EXTRA_ALLOW_MULTIPLE lets several files be chosen.
        val picker = Intent(Intent.ACTION_GET_CONTENT)
            .setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        activity.startActivityForResult(picker, 1)
    }
}
