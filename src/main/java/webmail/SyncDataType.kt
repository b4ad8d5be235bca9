/*
 * Maps the type string of a page sync call to its enum constant. The match is exact and
 * case-sensitive, and of returns null for any key that is not listed.
 */
package webmail

/**
 * What the page pushes with sync(type, json): key is the type string, each one carries one model of
 * app.speech.model.
 */
enum class SyncDataType(val key: String) {
    LIST_INFO("listInfo"),
    UNSEEN_COUNTER("unseenCounter"),
    LIST_ITEMS("listItems"),
    MESSAGE("message"),
    CONTACTS("contacts"),
    EXCLUDED_SENTENCES("excludedSentences"),
    NEW_MESSAGE("newMessage"),
    SENDING_STATUS("sendingStatus");

    companion object {
        fun of(key: String): SyncDataType? = entries.firstOrNull { it.key == key }
    }
}
