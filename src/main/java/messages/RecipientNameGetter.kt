package messages

import functions.ErrorCallback
import kotlin.jvm.internal.Lambda
import app.speech.model.Recipient

object RecipientNameGetter : Lambda<Any?>(1), ErrorCallback {
    /**
     * Returns the Recipient's email; any other argument throws ClassCastException.
     */
    override fun invoke(recipient: Any?) = (recipient as Recipient).email
}
