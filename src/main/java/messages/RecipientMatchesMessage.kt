/*
 * Builds the hint read out when a recipient search matches several contacts, listing them numbered
 * from 1.
 */
package messages

import android.content.Context
import pl.obsalix.poczta.R
import app.speech.model.ContactData

class RecipientMatchesMessage(context: Context, matches: List<ContactData>) : InteractionOutcome() {

    @JvmField
    val type = MessageType.NEW_MESSAGE_INTERACTION_RECIPIENT_MANY_MATCHES
    @JvmField
    val messageResId = R.string.hint_recipient_many_matches_info

    override fun getType() = type
    override fun getCode() = messageResId

    init {
        // A contact named A with address B, followed by one whose name equals its address C, gives
        // "1. A o adresie B. 2. C"; the address alone is used when it is the same as the name.
        this.message = context.getString(messageResId, matches.mapIndexed {
                i: Int, potentialRecipient: ContactData -> "${i + 1}. ${
            if (potentialRecipient.name != potentialRecipient.email)
                potentialRecipient.name + " o adresie " + potentialRecipient.email else potentialRecipient.email
        }"
            }.joinToString(". ")
        )
    }
}
