/*
 * Turns Android speech recognition callbacks into assistant dialog steps. startListening picks the
 * command or dictation intent depending on whether commands is non-empty. onResults then either
 * matches the first hypothesis against the commands' words and runs that action through the
 * controller and its action handler, or feeds the text to the current new-message step: recipient,
 * recipient choice, title or content. onError and a missing result restart the recognizer or the
 * session, stop listening, finish the dialog or return to IDLE. startTime and readyTime, both
 * nanoTime stamps, let onError tell an early no-match apart.
 */
package app.voice.recognition

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import app.assistant.commands.MessageField
import processing.StateHelper
import processing.AssistantSession
import timber.log.Timber
import assistant.AssistantState
import assistant.VoiceStatus
import assistant.ViewType
import dialog.AssistantController
import messages.ExitMatchingRecipient
import messages.ExitNoMoreMessages
import messages.ExitNoMoreNewMessages
import messages.ExitNotRecognizedMessage
import messages.ExitRemoved
import messages.MessageAction
import messages.MessageListInfo
import messages.MessageType
import messages.NewMessageContentInfo
import messages.RecipientEmailError
import messages.RecipientMatchesMessage
import messages.RecipientNoMatchInfo
import states.AwaitingContent
import states.AwaitingInput
import states.AwaitingRetry
import assistant.state.HintWhenNotRecognized
import assistant.state.OpeningMessage
import assistant.state.SaveMatchedContacts
import states.SelectListItem
import speech.CommandTarget
import speech.SpeechText
import pl.obsalix.poczta.speech.from.NoResultsException
import notifications.NotificationUtils
import tracking.RecognizerEvents
import app.util.AppUtils
import java.util.Locale

/**
 * Creates its recognizer lazily and registers itself as the recognizer's listener. session is
 * dereferenced with !! on every result, on every error except the quick retry, and on a
 * SecurityException, so it must be set by then.
 */
class VoiceRecognitionListener(
    private val activity: Activity,
    private val session: AssistantSession?
) : RecognitionListener {

    /**
     * Created by the first startListening and reused until destroy; cancel leaves it in place.
     */
    private var recognizer: SpeechRecognizer? = null
    /**
     * Non-empty marks the next recognition as a spoken command matched against these actions'
     * words, and selects commandIntent; empty means free dictation. It is cleared after each
     * command result and each error except the quick retry.
     */
    var commands = emptySet<MessageAction>()
    private val commandIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // The language tag "pl-PL" is the value the recognizer receives.
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale("pl", "PL").toLanguageTag())
        // Requests final results only, so onPartialResults is not relied on.
        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false)
    }
    /**
     * Carries the same extras as commandIntent, so choosing between them changes only which object
     * is passed.
     */
    private val dictationIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale("pl", "PL").toLanguageTag())
        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false)
    }

    /**
     * Must hold a System.nanoTime reading from when listening began, since onError subtracts it
     * from one; it is not set in this class.
     */
    var startTime: Long = 0
    /**
     * Stamped on every onReadyForSpeech; onError measures whole seconds since the latest stamp.
     */
    private var readyTime: Long = 0

    /**
     * When set, this notification is dismissed on every result, on a missing result and on the
     * quick retry. It is never cleared here, so the same id is dismissed each time.
     */
    var notificationId: Int? = null

    private fun cancelNotification() {
        notificationId?.let {
            NotificationUtils.dismissNotification(activity, it)
        }
    }

    override fun onBeginningOfSpeech() {
        Timber.d("onBeginningOfSpeech")
    }

    override fun onBufferReceived(buffer: ByteArray?) {
    }

    override fun onEndOfSpeech() {
        Timber.d("onEndOfSpeech")
    }

    /**
     * Every code except the quick no-match retry needs a non-null session whose controller is an
     * AssistantController.
     */
    override fun onError(error: Int) {
        Timber.d("onError: %d", error)

        val errorTime = System.nanoTime()
        // Durations are whole seconds truncated toward zero. Ready 1.8 s and listening 3.5 s
        // before the error give 1 and 3, which still count as quick.
        val listeningDuration = ((errorTime - startTime) / NANOS_PER_SECOND).toInt()
        val readyDuration = ((errorTime - readyTime) / NANOS_PER_SECOND).toInt()

        // A no-match right after the recognizer got ready is retried silently.
        if (error == SpeechRecognizer.ERROR_NO_MATCH &&
            readyDuration <= 1L &&
            listeningDuration <= 3L) {
            RecognizerEvents.logEvent(
                "From voice timeout",
                mapOf("no match after" to readyDuration.toString())
            )
            cancelNotification()
            // Restarts with commands untouched, so the same intent is used again and the session
            // is left alone.
            startListening()
            return
        }

        // Drops the pending command, so a later startListening uses dictation unless commands is
        // set again.
        commands = emptySet()

        val controller = session!!.controller as AssistantController

        when (error) {
            SpeechRecognizer.ERROR_NETWORK -> {
                controller.showError(
                    VoiceStatus.from_voice_no_internet,
                    null
                )
                controller.finishDialog()
                session.dialogCallback.logEvent("blad", "voice", "no_connection")
            }
            // A no-match outside that window, for example 5 s after listening began, restarts the
            // whole session instead.
            SpeechRecognizer.ERROR_NO_MATCH -> {
                RecognizerEvents.logEvent(
                    "From voice timeout",
                    mapOf("time passed from start listening" to listeningDuration.toString())
                )
                session.restart()
            }
            // Only stops listening and keeps the dialog open, unlike the network case, which
            // finishes it.
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> {
                controller.showError(
                    VoiceStatus.from_voice_timeout,
                    null
                )
                session.stopListening()
                session.dialogCallback.logEvent("blad", "voice", "timeout")
            }
            else -> {
                // ERROR_CLIENT shows no status and logs no dialog event. Every remaining code
                // still gets the event log below and the return to IDLE.
                when (error) {
                    SpeechRecognizer.ERROR_CLIENT -> {
                        // client errors are only reported below
                    }
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> {
                        controller.showError(
                            VoiceStatus.from_voice_no_google_to_microphone_permission,
                            null
                        )
                        session.dialogCallback.logEvent(
                            "blad", "voice", "no_google_perm"
                        )
                    }
                    else -> {
                        controller.showError(
                            VoiceStatus.from_voice_other_error,
                            "$error"
                        )
                        session.dialogCallback.logEvent(
                            "blad", "voice", "$error"
                        )
                    }
                }

                RecognizerEvents.logEvent(
                    "From voice error",
                    mapOf("from voice error" to "$error")
                )

                controller.setRecognizerState(AssistantState.IDLE, true)
            }
        }
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
        Timber.d("onEvent: %d", eventType)
    }

    /**
     * Only logs each hypothesis; partial text never drives the dialog.
     */
    override fun onPartialResults(partialResults: Bundle?) {
        Timber.d("onPartialResults")
        partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.let {
            it.forEach { result ->
                Timber.d(result)
            }
        }
    }

    override fun onReadyForSpeech(params: Bundle?) {
        Timber.d("onReadyForSpeech: %s", params)
        readyTime = System.nanoTime()
    }

    override fun onResults(results: Bundle?) {
        Timber.d("onResults")
        // Only the first, most likely hypothesis is handled. An empty list is not null, so it skips
        // the fallback below and nothing happens. Only a missing bundle or list restarts the
        // session.
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.take(1)?.forEach { text ->
            cancelNotification()
            // A result that arrives while commands is set answers a command prompt and never
            // reaches the text path.
            if (commands.isNotEmpty()) {
                // command was called
                val commandText = SpeechText.normalize(text)
                // Picks the first action, in the set's iteration order, that has any word
                // occurring as a substring of the normalized text. A word inside a longer word
                // also matches, and overlapping words go to whichever action comes first.
                val command = commands.firstOrNull {
                    it.words.any { w ->
                        commandText.contains(w)
                    }
                }

                Timber.d("results ready (%s), recognized command: %s", text, command)

                // Cleared before acting, so later results take the text path below until commands
                // is set again.
                commands = emptySet()
                if (command != null) {
                    val controller = session!!.controller as AssistantController
                    Timber.d("handle command: $command")
                    val dialogCallback = controller.assistanceActionsHandler
                    // The sender comes from the highlighted list item in list views and from the
                    // open message otherwise, and only for actions with logsSenderEmail.
                    val senderEmail = if (command.logsSenderEmail) {
                        if (command.viewType == ViewType.LIST) {
                            StateHelper.currentListItem(controller.state())?.fromEmail
                        } else {
                            controller.state().message?.fromEmail
                        }
                    } else {
                        null
                    }
                    // The arrays differ only in the trailing sender, so the event has four fields
                    // when a sender was found and three otherwise.
                    val logParams: Array<String> = if (senderEmail != null) {
                        arrayOf(
                            AppUtils.getIconName(
                                CommandTarget(
                                    command.viewType,
                                    controller.state().assistantListInfo?.folderName
                                )
                            ),
                            "voice",
                            command.commandName,
                            senderEmail
                        )
                    } else {
                        arrayOf(
                            AppUtils.getIconName(
                                CommandTarget(
                                    command.viewType,
                                    controller.state().assistantListInfo?.folderName
                                )
                            ),
                            "voice",
                            command.commandName
                        )
                    }
                    dialogCallback.logEvent(*logParams)
                    when (command) {
                        MessageAction.OPEN_ON_LIST,
                        MessageAction.OPEN_ON_LIST_CARD -> {
                            // If the highlighted item is already the open message, listening just
                            // stops; otherwise the state moves to OpeningMessage. Either way that
                            // item is opened in its folder. No highlighted item ends with
                            // ExitNoMoreMessages.
                            StateHelper.currentListItem(controller.state())?.let { item ->
                                if (controller.state().message?.id == item.id) {
                                    controller.setListening(false)
                                } else {
                                    controller.changeState(OpeningMessage(item.id))
                                }
                                dialogCallback.openMessage(item.folderId.toInt(), item.id)
                            } ?: run {
                                controller.setOutcome(ExitNoMoreMessages.INSTANCE)
                            }
                        }
                        MessageAction.RETRY_ON_MESSAGE -> {
                            // Set first, so the state is already AwaitingInput if the next line
                            // throws.
                            controller.changeState(AwaitingInput)
                            // Throws if no message is open, since reply needs its id.
                            val openMessage = controller.state().message!!
                            dialogCallback.reply(openMessage.id)
                        }
                        MessageAction.STOP_LISTENING -> {
                            controller.setListening(false)
                        }
                        MessageAction.LISTEN_OR_START -> {
                            controller.setListening(true)
                        }
                        MessageAction.FINISH -> {
                            controller.finishDialog()
                        }
                        MessageAction.FINISH_ON_MESSAGE_CARD -> {
                            controller.finishDialog()
                        }
                        MessageAction.BACK -> {
                            controller.reset()
                        }
                        MessageAction.REMOVE_AND_OPEN_NEXT_MESSAGE,
                        MessageAction.REMOVE_AND_OPEN_NEXT_MESSAGE_CARD -> {
                            // Nothing happens without an open message. If the open message is the
                            // last list item, ExitNoMoreMessages is set before the swipe;
                            // otherwise the state becomes OpeningMessage without an id.
                            controller.state().message?.let { cardInfo ->
                                val lastListItem = controller.state().listData.items.lastOrNull()
                                if (cardInfo.id == lastListItem?.id) {
                                    controller.setOutcome(ExitNoMoreMessages.INSTANCE)
                                    dialogCallback.swipeLeft()
                                } else {
                                    controller.changeState(OpeningMessage(null))
                                    dialogCallback.swipeLeft()
                                }
                            }
                        }
                        MessageAction.PREVIOUS_FROM_MESSAGE_CARD -> {
                            // Goes back to the visible list's folder before resetting the
                            // controller.
                            dialogCallback.openFolder(controller.state().visibleListInfo.folderId.toInt())
                            controller.reset()
                        }
                        MessageAction.OPEN_RECIPIENTS_ON_CARD -> {
                            // The card variant first returns to the visible list's folder; both
                            // variants then enter AwaitingInput and start a new composition.
                            dialogCallback.openFolder(controller.state().visibleListInfo.folderId.toInt())
                            controller.changeState(AwaitingInput)
                            dialogCallback.newComposition()
                        }
                        MessageAction.OPEN_RECIPIENTS_ON_NEW_MESSAGE -> {
                            controller.changeState(AwaitingInput)
                            dialogCallback.newComposition()
                        }
                        MessageAction.MOVE_ON_MESSAGE,
                        MessageAction.MOVE_ON_MESSAGE_CARD -> {
                            // Deletes the open message and ends with ExitRemoved; without an open
                            // message nothing happens.
                            controller.state().message?.let { cardInfo ->
                                dialogCallback.deleteMessage(cardInfo.id)
                                controller.setOutcome(ExitRemoved.INSTANCE)
                            }
                        }
                        MessageAction.MOVE_ON_LIST,
                        MessageAction.MOVE_ON_LIST_CARD -> {
                            // ExitRemoved is set even when no item is highlighted and nothing was
                            // deleted.
                            StateHelper.currentListItem(controller.state())?.let { item ->
                                dialogCallback.deleteMessage(item.id)
                                controller.setOutcome(ExitRemoved.INSTANCE)
                            } ?: run {
                                controller.setOutcome(ExitRemoved.INSTANCE)
                            }
                        }
                        MessageAction.NEXT_FROM_MESSAGE_CARD_OR_FINISH -> {
                            // A non-null index selects that item and reports it through
                            // MessageListInfo, or gives ExitNoMoreMessages if no current item
                            // results. A null index ends with ExitNoMoreNewMessages.
                            val nextItem = StateHelper.resolveListIndex(
                                controller.state(),
                                controller.state().listActiveItemIndex
                            )
                            nextItem?.let { idx ->
                                controller.changeState(SelectListItem(idx))
                                StateHelper.currentListItem(controller.state())?.let { item ->
                                    controller.setOutcome(
                                        MessageListInfo(
                                            controller.activityContext,
                                            item
                                        )
                                    )
                                } ?: run {
                                    controller.setOutcome(ExitNoMoreMessages.INSTANCE)
                                }
                            } ?: run {
                                controller.setOutcome(ExitNoMoreNewMessages.INSTANCE)
                            }
                        }
                        MessageAction.NEW_MESSAGE_MERGE_RECIPIENTS -> {
                            // Re-applies the current new message with the true flag; nothing
                            // happens when there is none.
                            controller.state().newMessage?.let {
                                controller.setNewMessage(it, true)
                            }
                        }
                        MessageAction.NEW_MESSAGE_OPEN_LIST -> {
                            controller.finishDialog()
                        }
                        MessageAction.RETRY -> {
                            // Enters AwaitingRetry before the composition is sent.
                            controller.changeState(AwaitingRetry)
                            dialogCallback.sendComposition()
                        }
                        else -> {
                        }
                    }
                } else {
                    val controller = session!!.controller as AssistantController
                    // No action's words occur in the text, so the normalized text is shown as the
                    // error detail.
                    controller.showError(
                        VoiceStatus.from_voice_recognized_text,
                        commandText
                    )
                    val state = controller.messageType
                    state?.let {
                        // Here state is the message type. A type already in
                        // playedHintsWhenNotRecognized ends with ExitNotRecognizedMessage.
                        // Otherwise that type's own outcome is set and the state becomes
                        // HintWhenNotRecognized for it. A null type skips both.
                        if (controller.state().playedHintsWhenNotRecognized.contains(state)) {
                            controller.setOutcome(ExitNotRecognizedMessage.INSTANCE)
                        } else {
                            controller.setOutcome(state.outcome())
                            controller.changeState(HintWhenNotRecognized(state))
                        }
                    }
                    // Logged even when the message type is null and no outcome was set.
                    session.dialogCallback.logEvent("blad", "voice", "not_recognized")
                }
                // Skips the text path below.
                return@forEach
            }
            Timber.d("results ready (text) %s", text)
            // Dictation path: the raw, not normalized, text is routed by the controller's current
            // message type.
            val controller = session!!.controller as AssistantController
            val state = controller.messageType
            Timber.d("handle text: $text (state: $state)")
            when (state) {
                MessageType.NEW_MESSAGE_INTERACTION_RECIPIENT,
                MessageType.NEW_MESSAGE_INTERACTION_RECIPIENT_CONFIRM -> {
                    // Checks whether the whole text is an address; this only decides which error
                    // is given when no contact matches.
                    val isEmail = SpeechText.emailRegex.matches(text)

                    val matchedContacts = AppUtils.searchAndRank(controller.state().contacts, text)

                    // Stored in every case, even when the list is empty.
                    controller.changeState(SaveMatchedContacts(matchedContacts))
                    Timber.d("matchContacts: $matchedContacts")

                    // No match and no address gives RecipientEmailError. No match but an address
                    // gives RecipientNoMatchInfo on the first recipient step and
                    // ExitMatchingRecipient otherwise, with the type read again after saving. One
                    // match is selected directly, and two or more are offered as a list.
                    if (matchedContacts.isEmpty() && !isEmail) {
                        controller.setOutcome(RecipientEmailError.INSTANCE)
                    } else if (matchedContacts.isEmpty()) {
                        controller.setOutcome(
                            when (controller.messageType) {
                                MessageType.NEW_MESSAGE_INTERACTION_RECIPIENT ->
                                    RecipientNoMatchInfo.INSTANCE
                                else ->
                                    ExitMatchingRecipient.INSTANCE
                            }
                        )
                    } else if (matchedContacts.size == 1) {
                        controller.selectRecipient(matchedContacts.single())
                    } else {
                        controller.setOutcome(
                            RecipientMatchesMessage(
                                controller.activityContext,
                                matchedContacts
                            )
                        )
                    }
                }
                MessageType.NEW_MESSAGE_INTERACTION_RECIPIENT_SELECT -> {
                    // The whole text must equal one ordinal form; for example, exactly "druga"
                    // gives index 1. Any other text gives -1 and falls through to ranking.
                    controller.state().matchedContacts?.let { matchedContacts ->
                        val ordinalSelector = when (text) {
                            in ORDINAL_1 -> 0
                            in ORDINAL_2 -> 1
                            in ORDINAL_3 -> 2
                            else -> -1
                        }
                        val searchedContact = matchedContacts.items.let {
                            // An ordinal past the list end, for example "trzeci" with two matches,
                            // also falls back to ranking the text among the saved matches. With no
                            // ranked hit the first match is taken, so only an empty list selects
                            // nothing.
                            if (ordinalSelector >= 0 && ordinalSelector < it.size) {
                                it[ordinalSelector]
                            } else {
                                val contactList = AppUtils.searchAndRank(matchedContacts, text)
                                if (contactList.isNotEmpty()) {
                                    contactList.first()
                                } else {
                                    it.firstOrNull()
                                }
                            }
                        }

                        searchedContact?.let { contactData ->
                            controller.selectRecipient(contactData)
                        }
                    } ?: run {
                        // Reached when no matches were saved.
                        controller.setOutcome(ExitMatchingRecipient.INSTANCE)
                    }
                }
                MessageType.NEW_MESSAGE_INTERACTION_TITLE -> {
                    // Writes the text as the title, then sets NewMessageContentInfo as the
                    // outcome.
                    controller.assistanceActionsHandler.applyComposition(MessageField.TITLE, text)
                    controller.setOutcome(NewMessageContentInfo.INSTANCE)
                }
                MessageType.NEW_MESSAGE_INTERACTION_CONTENT -> {
                    // Enters AwaitingContent before the text is written into the content field.
                    controller.changeState(AwaitingContent)
                    controller.assistanceActionsHandler.applyComposition(MessageField.CONTENT, text)
                }
                else -> Timber.e(
                    UnsupportedOperationException(
                        "Expect NEW_MESSAGE_INTERACTION_... state, has got $state instead")
                )
            }
        } ?: run {
            // Reached only when the bundle or its list is null. The exception is created for
            // logging and is not thrown.
            val exception = NoResultsException()
            Timber.e(exception)
            cancelNotification()
            session!!.restart()
        }
    }

    override fun onRmsChanged(rmsdB: Float) {
    }

    /**
     * Creates and registers the recognizer only once. The intent is chosen from commands at call
     * time, so commands must be set before calling. Only a SecurityException is caught; it shows
     * an error, finishes the dialog and logs two events.
     */
    fun startListening() {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity)
            recognizer?.setRecognitionListener(this)
        }

        try {
            recognizer?.startListening(
                if (commands.isNotEmpty()) {
                    commandIntent
                } else {
                    dictationIntent
                }
            )
        } catch (e: SecurityException) {
            val status = VoiceStatus.from_voice_security_exception
            val controller = session!!.controller as AssistantController
            controller.showError(
                status,
                null
            )
            controller.finishDialog()
            RecognizerEvents.logEvent(
                "From voice error",
                mapOf("from voice error" to "security exception")
            )
            session!!.dialogCallback.logEvent("blad", "voice", "security")
        }
    }

    fun cancel() {
        // Stops the current recognition but keeps the recognizer for the next startListening.
        recognizer?.cancel()
    }

    fun destroy() {
        recognizer?.destroy()
        // Clearing it makes the next startListening create and register a new recognizer.
        recognizer = null
    }

    companion object {
        /**
         * A Double, so durations are divided in floating point and toInt then truncates them.
         */
        private const val NANOS_PER_SECOND = 1_000_000_000.0

        /**
         * Each set holds forms of one ordinal and is matched against the whole dictated text;
         * ORDINAL_1 to ORDINAL_3 pick indexes 0 to 2.
         */
        val ORDINAL_1 = setOf("pierwszy", "pierwsza", "pierwsze")
        val ORDINAL_2 = setOf("drugi", "druga", "drugie")
        val ORDINAL_3 = setOf("trzeci", "trzecia", "trzecie")
    }
}
