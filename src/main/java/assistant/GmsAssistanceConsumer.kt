/*
 * Speech-based AssistanceConsumer. init builds an AssistantSession around the activity and the
 * page bridge, and start opens a dialog and begins the session. The session reports back through
 * show and setState, which update the dialog text, its listening title and the state callback. Two
 * flags gate start: enabled follows the in-app setting, and supported follows the page's read-only
 * signal. Turning either off stops a running session, and pause, destroy and reset also end in
 * stop.
 */
package assistant

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.assistant.DialogCallback
import assistant.state.SyncWebMailData
import pl.obsalix.poczta.R
import pl.obsalix.poczta.speech.AssistantSubState
import processing.AssistantSession
import timber.log.Timber
import webmail.SyncDataType

/**
 * The assistant with Android's speech recognizer and text to speech: a dialog shows what it says and
 * hears, while the dialogue drives the mail page.
 */
class GmsAssistanceConsumer : AssistanceConsumer {
    /**
     * Receives every state the session reports through setState. While it is null, reports only
     * change the dialog.
     */
    var callback: AssistantStateListener? = null
    /**
     * Null before init and after destroy; start, stop and sync then do nothing.
     */
    private var session: AssistantSession? = null
    private var enabled = false
    private var supported = true
    /**
     * Chooses the dialog title in refresh; it is set only through setProgressVisible.
     */
    private var listening = false
    /**
     * The last text the session showed. It is cleared at each start, so a new dialog opens empty.
     */
    private var text: String? = null
    private var dialog: AlertDialog? = null

    override fun init(activity: AppCompatActivity, usePromo: Boolean, rodoAccepted: Boolean, bridge: DialogCallback) {
        enabled = usePromo
        session = AssistantSession(activity, bridge, this)
    }

    override fun start(payload: String) {
        val session = session ?: return
        Timber.d("assistant start(%s), enabled: %b, supported: %b", payload, enabled, supported)
        // A second start while the session is active does nothing, so a running dialogue is never
        // restarted.
        if (!enabled || !supported || session.isActive) return
        text = null
        // The dialog is created before the session starts, with cancelable true and modal false.
        // Back or a touch outside therefore cancels it, and that stops the session.
        showDialog(session.activity, true, false, session.dialogCallback)
        session.start()
    }

    override fun stop() {
        session?.finish()
    }

    override fun sync(type: String, data: String) {
        // An unknown type is only logged. Timber.w returns Unit, which the elvis return passes on
        // as this function's result.
        val dataType = SyncDataType.of(type) ?: return Timber.w("sync: unknown type %s", type)
        session?.controller?.changeState(SyncWebMailData(dataType, data))
    }

    override fun onCompositionClose() {}

    override fun onCompositionComplete(jsonValues: String, jsonAttachments: String) {}

    override fun reset() {
        // Stops first, then drops the controller's synced data, so the next dialogue begins from
        // State.DEFAULT.
        stop()
        session?.controller?.clear()
    }

    override fun switchOnInAppSettings(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) stop()
    }

    override fun setReadOnly(readOnly: Boolean) {
        // the page tells whether the account may use the assistant
        supported = !readOnly
        if (!supported) stop()
    }

    override fun setHighlighted(highlighted: Boolean) {}

    override fun destroy() {
        stop()
        // With the session dropped, later calls are no-ops until init runs again.
        session = null
    }

    override fun onPause() {
        stop()
    }

    fun show(text: String) {
        this.text = text
        refresh()
    }

    fun setState(state: AssistantState, subState: AssistantSubState?) {
        // Only LISTENING shows the listening title; every other state shows the plain title.
        setProgressVisible(state == AssistantState.LISTENING)
        callback?.onStateChanged(state, subState)
    }

    override fun refresh() {
        dialog?.setTitle(if (listening) R.string.assistant_listening else R.string.assistant_title)
        dialog?.setMessage(text ?: "")
    }

    override fun showDialog(host: AppCompatActivity, cancelable: Boolean, modal: Boolean, callback: DialogCallback) {
        // Dismisses any earlier dialog first, so at most one dialog is ever held.
        hideDialog()
        dialog = AlertDialog.Builder(host)
            .setTitle(R.string.assistant_title)
            .setMessage(text ?: "")
            .setCancelable(cancelable)
            .setOnCancelListener { stop() }
            .setNegativeButton(R.string.assistant_close) { _, _ -> stop() }
            .show()
            .apply { setCanceledOnTouchOutside(!modal) }
    }

    override fun hideDialog() {
        dialog?.dismiss()
        dialog = null
    }

    override fun setProgressVisible(visible: Boolean) {
        listening = visible
        refresh()
    }

    override fun clearDialogs() {
        hideDialog()
        text = null
    }
}
