/*
 * Declares page actions the assistant triggers; message ids arrive as strings except in
 * openMessage, which takes an int plus a folder name, and reply accepts a null id.
 */
package app.assistant

import app.assistant.commands.MessageField

/**
 * What the assistant asks the mail page to do; app.webapp.MailWebView sends each call to the page as
 * a MailAction.
 */
interface DialogCallback {
    fun logEvent(vararg args: String)
    fun openFolder(id: Int)
    fun applyComposition(type: MessageField, data: String?)
    fun swipeLeft()
    fun newComposition()
    fun deleteMessage(messageId: String)
    fun openMessage(messageId: Int, folderName: String)
    fun sendComposition()
    fun reply(messageId: String?)
    fun showSnackbar(msg: String)
}
