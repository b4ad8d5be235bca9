/*
 * A shared one-argument function object (Lambda arity 1) that returns a Recipient's email.
 */
package messages

import kotlin.jvm.internal.Lambda
import app.speech.model.Recipient

object RecipientEmailGetter : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Returns the Recipient's email; any other argument throws ClassCastException.
     */
    override fun invoke(recipient: Any?) = (recipient as Recipient).email
}
