/*
 * Builds spoken list summaries and send or forward confirmations. Each constructor sets a variant,
 * a MessageType and a string resource id, then formats the message text. The arguments are the
 * sender, the date and the description from MessageText.describe. A missing sender name is spoken
 * as "nobody". getType and getCode return the stored type and resource id whatever the variant, so
 * callers tell prompts apart by those two values.
 */
package messages

import android.content.Context
import pl.obsalix.poczta.R
import app.speech.model.ListItemData
import text.MessageText

class MessageListInfo : Action {
    @JvmField
    val variant: Int
    @JvmField
    val type: MessageType
    @JvmField
    val messageResId: Int

    /**
     * Summary for a check that found exactly one message; it includes the time, the sender, the
     * date and the description.
     */
    constructor(
        context: Context,
        time: String?,
        messageData: ListItemData
    ) : super() {
        variant = 2
        type = MessageType.LIST_ONE_MESSAGE_CHECK
        messageResId = R.string.list_single_message_info
        this.message = context.getString(
            messageResId,
            time, messageData.fromName ?: "nobody", messageData.formatDate,
            MessageText.describe(context, messageData)
        )
    }

    /**
     * Summary for several new messages; countNewMessages selects the plural wording, and more adds
     * a "more than" prefix.
     */
    constructor(
        context: Context,
        time: String?,
        countNewMessages: Int, messageData: ListItemData, more: Boolean
    ) : super() {
        variant = 0
        type = MessageType.LIST_MANY_MESSAGES_CHECK
        messageResId = R.string.list_many_messages_info
        // An empty string when more is false, so the formatted text simply has nothing in that
        // slot.
        val moreThanString  = if (more) context.resources.getString(R.string.list_many_messages_more_than) else ""
        // Picks the plural form: one, few (ending in 2-4 except 12-14), many
        val newPosition =
            context.resources.getStringArray(R.array.new_messages).let {
                // Worked cases: 1 gives index 0, 3 and 22 give index 1, and 12 gives index 2
                // because 12 % 100 falls in 10..19; 5 and 0 also give index 2.
                it[when {
                    countNewMessages == 1 -> 0
                    countNewMessages % 10 in 2..4 -> if (countNewMessages % 100 !in 10..19) 1 else 2
                    else -> 2
                }]
            }
        // The chosen array entry is itself a format pattern, and the count is inserted into it
        // with the default locale.
        val countNewMessagesString = String.format(newPosition, countNewMessages)
        this.message = context.getString(
            messageResId,
            moreThanString, countNewMessagesString, time,
            messageData.fromName ?: "nobody", messageData.formatDate, MessageText.describe(context, messageData)
        )
    }

    /**
     * Follow-up for the next message in a list already announced, so it carries no time or count.
     */
    constructor(
        context: Context,
        messageData: ListItemData
    ) : super() {
        variant = 1
        type = MessageType.LIST_MANY_MESSAGES_CHECK
        messageResId = R.string.list_next_many_messages_info
        this.message = context.getString(
            messageResId,
            messageData.fromName ?: "nobody", messageData.formatDate,
            MessageText.describe(context, messageData)
        )
    }

    /**
     * Confirmation before sending: names both the recipient and the subject.
     */
    constructor(context: Context, user: String?, subject: String?) : super() {
        variant = 4
        type = MessageType.NEW_MESSAGE_SEND
        messageResId = R.string.message_ready_to_send_info
        this.message = context.getString(messageResId, user, subject)
    }

    /**
     * Confirmation before forwarding: names only the subject, because no recipient is given.
     */
    constructor(context: Context, subject: String?) : super() {
        variant = 3
        type = MessageType.NEW_MESSAGE_SEND
        messageResId = R.string.message_ready_to_forward_info
        this.message = context.getString(messageResId, subject)
    }

    override fun getType(): MessageType = when (variant) {
        0 -> type
        1 -> type
        2 -> type
        3 -> type
        else -> type
    }

    override fun getCode(): Int = when (variant) {
        0 -> messageResId
        1 -> messageResId
        2 -> messageResId
        3 -> messageResId
        else -> messageResId
    }
}
