/*
 * Runs one voice dialogue. start resets the per-dialogue parts of State, creates a
 * SpeechController and says an intro. Every later outcome goes through setOutcome, which picks the
 * utterance that follows. Page data arrives through changeState; when it answers a pending
 * AsynchronousWebMailAction, onSynced clears that action and says the next outcome. speech is
 * non-null only between start and end. Outside that window, setOutcome and the sync follow-up are
 * skipped, but state still takes in synced data.
 */
package dialog

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.assistant.DialogCallback
import app.assistant.commands.MessageField
import app.core.SpeechController
import app.proxy.Action
import app.speech.model.ContactData
import app.speech.model.ContactsData
import app.speech.model.NewMessageData
import assistant.AssistantState
import assistant.VoiceStatus
import assistant.state.AsynchronousWebMailAction
import assistant.state.ExcludedSentences
import assistant.state.HintWhenNotRecognized
import assistant.state.HintWhenTimeout
import assistant.state.OpeningMessage
import assistant.state.SaveMatchedContacts
import assistant.state.State
import assistant.state.SyncWebMailData
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import messages.ExitMessage
import messages.ExitOutcome
import messages.ExitSent
import messages.InteractionOutcome
import messages.ListStartAction
import messages.MailingAction
import messages.MessageAction
import messages.MessageListInfo
import messages.MessageType
import messages.NewMessageContentInfo
import messages.NewMessageRecipientInfo
import messages.NewMessageTitleInfo
import messages.Outcome
import messages.RecipientEmailGetter
import messages.TextLeadAction
import pl.obsalix.poczta.R
import pl.obsalix.poczta.speech.AssistantSubState
import processing.StateHelper
import processing.AssistantSession
import states.AwaitingContent
import states.AwaitingInput
import states.AwaitingRetry
import states.SelectListItem
import timber.log.Timber
import webmail.SyncDataType
import java.util.Calendar

/**
 * The dialogue: keeps what the page synced (State), says each outcome and then listens in the step
 * it leads to (messageType), or ends after an exit outcome.
 */
class AssistantController(private val activity: AppCompatActivity, private val session: AssistantSession) {

    val activityContext: Context get() = activity

    /**
     * Read on each access, so it always reflects the session's current dialogCallback.
     */
    val assistanceActionsHandler: DialogCallback get() = session.dialogCallback

    /**
     * Replaced by a new copy on every change and never changed in place.
     */
    private var state = State.DEFAULT

    fun state() = state

    /** The step whose answer is listened for. */
    var messageType: MessageType? = null

    var stateContext: StateContext? = null

    /**
     * Non-null only from start until end; it marks a dialogue as running.
     */
    private var speech: SpeechController? = null

    /**
     * Ignoring unknown keys lets the page send fields that the models do not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun start() {
        // Keeps the synced page data but forgets the previous dialogue: played hints and any
        // pending action. The visible list becomes the list being talked about.
        state = state.copy(
            assistantListInfo = state.visibleListInfo,
            playedHintsWhenTimeout = emptyList(),
            playedHintsWhenNotRecognized = emptyList(),
            asynchronousWebMailAction = null
        )
        messageType = null
        stateContext = null
        // A new speech controller for each dialogue. The intro is said only after it exists,
        // because setOutcome needs it.
        speech = SpeechController(activity, this)
        setOutcome(intro())
    }

    fun end() {
        speech?.shutdown()
        speech = null
    }

    fun clear() {
        state = State.DEFAULT
    }

    private fun intro(): Outcome {
        // If no index comes back, the dialogue ends at once with an exit naming the visible
        // folder.
        val first = StateHelper.resolveListIndex(state, -1)
            ?: return ExitMessage(activity, state.visibleListInfo.folderName)
        state = state.copy(listActiveItemIndex = first)
        val item = state.listData.items[first]
        // Counts unread items among those loaded, while the page's counter may be higher. For
        // example, a counter of 12 with 3 loaded unread gives unseen 12, and the more-than-listed
        // flag is true.
        val listed = state.listData.items.count { !it.seen }
        val unseen = maxOf(state.listItemsUnseen.unseen, listed)
        // Hours 5 through 17 use the day greeting; 18:00 through 04:59 use the evening greeting.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val time = activity.getString(if (hour in 5..17) R.string.greeting_day else R.string.greeting_evening)
        // Exactly one unread message takes the singular form; zero or several take the counted
        // form.
        return if (unseen == 1) MessageListInfo(activity, time, item)
        else MessageListInfo(activity, time, unseen, item, unseen > listed)
    }

    private fun compositionPrompt(message: NewMessageData): Outcome = when {
        // Asks for the first missing part, in this order: recipients, then subject, then content.
        message.recipients.isEmpty() -> NewMessageRecipientInfo.INSTANCE
        message.subject.isBlank() -> NewMessageTitleInfo.INSTANCE
        else -> NewMessageContentInfo.INSTANCE
    }

    fun changeState(action: Action) {
        val s = state
        // Each action yields a new State; actions of any other kind leave it as it is.
        state = when (action) {
            is SyncWebMailData -> sync(s, action)
            is ExcludedSentences -> s.copy(excludedSentences = action.sentences)
            is SaveMatchedContacts -> s.copy(matchedContacts = ContactsData(action.contacts))
            is HintWhenNotRecognized -> s.copy(playedHintsWhenNotRecognized = s.playedHintsWhenNotRecognized + action.type)
            is HintWhenTimeout -> s.copy(playedHintsWhenTimeout = s.playedHintsWhenTimeout + action.type)
            is AsynchronousWebMailAction -> s.copy(asynchronousWebMailAction = action)
            is SelectListItem -> s.copy(listActiveItemIndex = action.index)
            else -> s
        }
        // Runs after state is assigned, so onSynced sees the data just synced. It is skipped while
        // no dialogue is running.
        if (action is SyncWebMailData && speech != null) onSynced(action.type)
    }

    private fun sync(s: State, data: SyncWebMailData): State = when (data.type) {
        // Malformed JSON throws before the assignment in changeState, which leaves state
        // unchanged.
        SyncDataType.LIST_INFO -> s.copy(visibleListInfo = json.decodeFromString(data.data))
        SyncDataType.UNSEEN_COUNTER -> s.copy(listItemsUnseen = json.decodeFromString(data.data))
        SyncDataType.LIST_ITEMS -> s.copy(listData = json.decodeFromString(data.data))
        SyncDataType.MESSAGE -> json.decodeFromString<app.speech.model.MessageData>(data.data).let { message ->
            val index = s.listData.items.indexOfFirst { it.id == message.id }
            s.copy(message = message, listActiveItemIndex = if (index >= 0) index else s.listActiveItemIndex)
        }
        SyncDataType.CONTACTS -> s.copy(contacts = json.decodeFromString(data.data))
        SyncDataType.EXCLUDED_SENTENCES -> s.copy(excludedSentences = json.decodeFromString(data.data))
        SyncDataType.NEW_MESSAGE -> s.copy(newMessage = json.decodeFromString(data.data))
        SyncDataType.SENDING_STATUS -> s.copy(newMessageSendingStatus = json.decodeFromString(data.data))
    }

    /** The page did what the dialogue waits for: say what follows. */
    private fun onSynced(type: SyncDataType) {
        // With nothing pending, a sync is only stored and nothing is said.
        val waiting = state.asynchronousWebMailAction ?: return
        val message = state.message
        val newMessage = state.newMessage
        val status = state.newMessageSendingStatus
        // Only matching action and sync pairs answer the wait. Any other pair, such as a
        // LIST_ITEMS sync while a message is awaited, leaves the action pending.
        val next: Outcome = when {
            // An OpeningMessage with a null id accepts whatever message arrives; otherwise the ids
            // must match.
            waiting is OpeningMessage && type == SyncDataType.MESSAGE && message != null &&
                (waiting.id == null || waiting.id == message.id) ->
                if (message.isMailing) MailingAction.INSTANCE else TextLeadAction.INSTANCE
            waiting === AwaitingInput && type == SyncDataType.NEW_MESSAGE && newMessage != null -> compositionPrompt(newMessage)
            waiting === AwaitingContent && type == SyncDataType.NEW_MESSAGE && newMessage != null -> readyToSend(newMessage)
            waiting === AwaitingRetry && type == SyncDataType.SENDING_STATUS && status != null ->
                if (status.sent) ExitSent.INSTANCE else ExitMessage(status.errorMessage)
            else -> return
        }
        // Cleared before setOutcome, so a repeated sync cannot answer the same action twice.
        state = state.copy(asynchronousWebMailAction = null)
        setOutcome(next)
    }

    /**
     * With no recipients, only the subject is read. Otherwise the recipients' e-mails are joined
     * with a comma and space, so two recipients become one string, and read with the subject.
     */
    private fun readyToSend(message: NewMessageData): Outcome =
        if (message.recipients.isEmpty()) MessageListInfo(activity, message.subject)
        else MessageListInfo(activity, message.recipients.map(RecipientEmailGetter).joinToString(", "), message.subject)

    /** Says the outcome; what follows depends on its kind (see SpeechController.onDone). */
    fun setOutcome(outcome: Outcome) {
        // Nothing is said before start or after end.
        val speech = speech ?: return
        val text = outcome.message ?: textOf(outcome)
        // ExitOutcome is tested first, so it takes precedence over the interaction and action
        // kinds. Anything else only refreshes the current step.
        val next: Any = when (outcome) {
            is ExitOutcome -> FinishUtterance
            is InteractionOutcome -> TransitionUtterance(StateContext(outcome.type))
            is messages.Action -> ContinueUtterance(StateContext(outcome.type))
            else -> RefreshUtterance
        }
        Timber.d("outcome %s: %s", outcome.javaClass.simpleName, text)
        // Listening is cancelled before the text is shown and spoken, so recognition is not
        // running during speech.
        session.cancelListening()
        session.show(text)
        setRecognizerState(AssistantState.SPEAKING, true)
        speech.speak(text, next)
    }

    private fun textOf(outcome: Outcome): String {
        // An outcome with a string resource uses it. A code of -1 means the text is built from the
        // current message.
        if (outcome.code != -1) return activity.getString(outcome.code)
        val message = state.message
        // The sender falls back from name to e-mail to an empty string.
        val from = message?.fromName ?: message?.fromEmail ?: ""
        return when ((outcome as? messages.Action)?.type) {
            MessageType.MESSAGE_TEXT_LEAD -> {
                // The subject is used only when it is a JSON string; any other JSON shape gives an
                // empty subject.
                val subject = (message?.subject as? JsonPrimitive)?.takeIf { it.isString }?.content ?: ""
                // Every excluded sentence is removed wherever it occurs. For example, content "Hi.
                // Sent from phone." with "Sent from phone." excluded reads "Hi. ".
                val content = state.excludedSentences.sentences.fold(message?.content ?: "") { text, sentence ->
                    text.replace(sentence, "")
                }
                activity.getString(R.string.message_text_lead, from, subject, content)
            }
            MessageType.MESSAGE_MAILING -> activity.getString(R.string.message_mailing, from)
            else -> activity.getString(R.string.message_common_operation)
        }
    }

    /** After an utterance: listen in the current step. */
    fun refreshState() {
        // With no step context, messageType becomes null and listening uses whatever
        // MessageAction.of gives for null.
        messageType = stateContext?.type?.input
        setListening(true)
    }

    fun setListening(listening: Boolean) {
        if (listening) {
            setRecognizerState(AssistantState.LISTENING, true)
            // The LISTENING state is reported before the session starts listening for the step's
            // actions.
            session.listen(MessageAction.of(messageType))
        } else {
            session.cancelListening()
            setRecognizerState(AssistantState.IDLE, true)
        }
    }

    fun setRecognizerState(recognizerState: AssistantState, notify: Boolean) {
        Timber.d("recognizer state: %s", recognizerState)
        // With notify false, the change is only logged.
        if (notify) session.setState(recognizerState)
    }

    /** The commands heard now, for the page's hints. */
    fun subState(): AssistantSubState = AssistantSubState(MessageAction.of(messageType).map { it.commandName })

    fun showError(status: VoiceStatus, text: String?) {
        session.show(activity.getString(status.text, text))
    }

    fun finishDialog() = session.finish()

    /** Back to the start of the dialogue, on the list. */
    fun reset() {
        // Keeps the synced list data but drops the message, the draft, contact matches and any
        // pending action before going back to the list start.
        state = state.copy(message = null, newMessage = null, matchedContacts = null, asynchronousWebMailAction = null)
        setOutcome(ListStartAction.INSTANCE)
    }

    fun selectRecipient(contact: ContactData) {
        // The chosen contact's e-mail reaches the page before the prompt for a subject.
        assistanceActionsHandler.applyComposition(MessageField.RECIPIENT, contact.email)
        state = state.copy(matchedContacts = null)
        setOutcome(NewMessageTitleInfo.INSTANCE)
    }

    /** Keeps the composition; apply also puts its recipients on the page. */
    fun setNewMessage(message: NewMessageData, apply: Boolean) {
        // Stored even when apply is false, so later prompts read the new draft.
        state = state.copy(newMessage = message)
        if (apply) {
            assistanceActionsHandler.applyComposition(
                MessageField.RECIPIENT, message.recipients.map(RecipientEmailGetter).joinToString(", ")
            )
        }
        setOutcome(readyToSend(message))
    }

    companion object {
        /**
         * Static entry point for callers that hold only a controller; it ends the session's
         * dialogue.
         */
        @JvmStatic
        fun finish(controller: AssistantController) = controller.finishDialog()
    }
}
