package assistant.state

import app.proxy.Action

/**
 * The list may be empty; State keeps matched contacts as nullable ContactsData.
 */
data class SaveMatchedContacts(val contacts: List<ContactListItem>) : Action()
