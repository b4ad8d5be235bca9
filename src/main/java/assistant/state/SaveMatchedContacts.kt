/*
 * Action carrying a ContactData list; State keeps matchedContacts as ContactsData.
 */
package assistant.state

import app.proxy.Action
import app.speech.model.ContactData

data class SaveMatchedContacts(val contacts: List<ContactData>) : Action()
