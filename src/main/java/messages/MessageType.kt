/*
 * Lists the dialogue steps, each with the string resource said when its answer is not recognized.
 * Two recipient steps are mapped onto the steps whose answers they share, and the hint is wrapped
 * as an outcome.
 */
package messages

import pl.obsalix.poczta.R

/**
 * A dialogue step: what the assistant has just said. input is the step whose answer it listens for
 * next; hint is what it says when that answer was not recognized.
 */
enum class MessageType(private val hint: Int) {
    LIST_START(R.string.hint_list),
    LIST_ONE_MESSAGE_CHECK(R.string.hint_list),
    LIST_MANY_MESSAGES_CHECK(R.string.hint_list),
    MESSAGE_TEXT_LEAD(R.string.hint_message),
    MESSAGE_MAILING(R.string.hint_message),
    MESSAGE_COMMON_OPERATION(R.string.hint_message),
    NEW_MESSAGE_SEND(R.string.hint_message_new),
    NEW_MESSAGE_INTERACTION_RECIPIENT(R.string.new_message_recipient_info),
    NEW_MESSAGE_INTERACTION_RECIPIENT_CONFIRM(R.string.new_message_recipient_info),
    NEW_MESSAGE_INTERACTION_RECIPIENT_SELECT(R.string.hint_recipient_select),
    NEW_MESSAGE_INTERACTION_RECIPIENT_MANY_MATCHES(R.string.hint_recipient_select),
    NEW_MESSAGE_INTERACTION_RECIPIENT_NO_MATCH(R.string.new_message_recipient_info),
    NEW_MESSAGE_INTERACTION_TITLE(R.string.new_message_title_info),
    NEW_MESSAGE_INTERACTION_CONTENT(R.string.new_message_content_info);

    /**
     * For example, after NEW_MESSAGE_INTERACTION_RECIPIENT_MANY_MATCHES the answer is heard as in
     * NEW_MESSAGE_INTERACTION_RECIPIENT_SELECT, so both get the same commands. Every other step
     * answers as itself.
     */
    val input: MessageType
        get() = when (this) {
            NEW_MESSAGE_INTERACTION_RECIPIENT_MANY_MATCHES -> NEW_MESSAGE_INTERACTION_RECIPIENT_SELECT
            NEW_MESSAGE_INTERACTION_RECIPIENT_NO_MATCH -> NEW_MESSAGE_INTERACTION_RECIPIENT_CONFIRM
            else -> this
        }

    /** The hint, said before listening again in this step. */
    fun outcome(): Outcome = Hint(this, hint)

    /**
     * The outcome carries the step as its type and the hint's string resource id as its code.
     */
    private class Hint(private val type: MessageType, private val code: Int) : InteractionOutcome() {
        override fun getType() = type
        override fun getCode() = code
    }
}
