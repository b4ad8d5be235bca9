/*
 * AssistanceConsumer whose members all do nothing. While it is the consumer, start and sync are
 * dropped and no state change is ever reported through Assistant.callback, so Assistant.state
 * keeps whatever it last held.
 */
package assistant

import androidx.appcompat.app.AppCompatActivity
import app.assistant.DialogCallback

/** The assistant where it is not supported: does nothing. */
class NoOpAssistanceConsumer(@JvmField val kind: Int) : AssistanceConsumer {
    /**
     * Builds no session, so nothing later can start speech or show a dialog.
     */
    override fun init(activity: AppCompatActivity, usePromo: Boolean, rodoAccepted: Boolean, bridge: DialogCallback) {}
    override fun reset() {}
    override fun switchOnInAppSettings(enabled: Boolean) {}
    override fun setReadOnly(readOnly: Boolean) {}
    override fun destroy() {}
    override fun setHighlighted(highlighted: Boolean) {}
    override fun refresh() {}
    override fun showDialog(host: AppCompatActivity, cancelable: Boolean, modal: Boolean, callback: DialogCallback) {}
    override fun hideDialog() {}
    override fun setProgressVisible(visible: Boolean) {}
    override fun clearDialogs() {}
    override fun onPause() {}
    override fun onCompositionClose() {}
    override fun onCompositionComplete(jsonValues: String, jsonAttachments: String) {}
    /**
     * Ignores the payload, so Assistant.start has no effect while this is the consumer.
     */
    override fun start(payload: String) {}
    override fun stop() {}
    override fun sync(type: String, data: String) {}
}
