/*
 * Builds an exit outcome whose text is either a localized "no new messages" string filled with a
 * name, or a message supplied by the caller.
 */
package messages

import android.content.Context
import pl.obsalix.poczta.R

class ExitMessage : ExitOutcome {
    @JvmField
    val variant: Int
    @JvmField
    val messageResId: Int

    constructor(context: Context, name: String?) : super() {
        variant = 1
        messageResId = R.string.exit_no_new_messages
        this.message = context.getString(messageResId, name)
    }

    constructor(message: String?) : super() {
        variant = 0
        // The text is the raw message, yet the code reported is still the exit_sent_error resource
        // id.
        messageResId = R.string.exit_sent_error
        this.message = message
    }

    override fun getCode(): Int = when (variant) {
        0 -> messageResId
        else -> messageResId
    }
}
