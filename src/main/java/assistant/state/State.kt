/*
 * Holds a whole assistant snapshot: visible and assistant list info, list items with the active
 * index, the open message, contacts, a new message and its sending status, played hint steps and a
 * pending asynchronous web mail action. All fields are val, so a changed snapshot comes from copy,
 * starting from DEFAULT.
 */
package assistant.state

import app.speech.model.ContactsData
import app.speech.model.ListInfoData
import app.speech.model.ListItemsData
import app.speech.model.MessageData
import app.speech.model.NewMessageData
import app.speech.model.SendingStatusData
import app.speech.model.UnseenCounterData
import app.speech.model.SentencesData
import messages.MessageType

/**
 * Data class equality compares all fourteen fields.
 */
data class State(
    val visibleListInfo: ListInfoData,
    val listItemsUnseen: UnseenCounterData,
    val message: MessageData?,
    val contacts: ContactsData,
    val excludedSentences: SentencesData,
    val assistantListInfo: ListInfoData?,
    val listData: ListItemsData,
    val listActiveItemIndex: Int,
    val newMessage: NewMessageData?,
    val playedHintsWhenTimeout: List<MessageType>,
    val playedHintsWhenNotRecognized: List<MessageType>,
    val asynchronousWebMailAction: AsynchronousWebMailAction?,
    val newMessageSendingStatus: SendingStatusData?,
    val matchedContacts: ContactsData?
) {

    companion object {

        /**
         * Starting snapshot with nothing open or pending, empty lists, and listActiveItemIndex -1,
         * which is no valid list index.
         */
        val DEFAULT = State(
            visibleListInfo = ListInfoData(),
            listItemsUnseen = UnseenCounterData(),
            message = null,
            contacts = ContactsData(emptyList()),
            excludedSentences = SentencesData(emptyList()),
            assistantListInfo = null,
            listData = ListItemsData(),
            listActiveItemIndex = -1,
            newMessage = null,
            playedHintsWhenTimeout = emptyList(),
            playedHintsWhenNotRecognized = emptyList(),
            asynchronousWebMailAction = null,
            newMessageSendingStatus = null,
            matchedContacts = null
        )
    }

}
