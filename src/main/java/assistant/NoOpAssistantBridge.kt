/*
 * DialogCallback with empty members. Page commands such as opening, deleting, replying or sending
 * are silently dropped, and logEvent and showSnackbar neither record nor show anything.
 */
package assistant

import app.assistant.DialogCallback
import app.assistant.commands.MessageField

/** Stands in for the mail page while there is no web view: does nothing. */
class NoOpAssistantBridge(@JvmField val kind: Int) : DialogCallback {
    override fun logEvent(vararg args: String) {}
    override fun openFolder(id: Int) {}
    override fun applyComposition(type: MessageField, data: String?) {}
    override fun swipeLeft() {}
    override fun newComposition() {}
    override fun deleteMessage(messageId: String) {}
    override fun openMessage(messageId: Int, folderName: String) {}
    override fun sendComposition() {}
    override fun reply(messageId: String?) {}
    override fun showSnackbar(msg: String) {}
}
