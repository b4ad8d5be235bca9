/*
 * Connects an activity's dialogue controller, voice recognizer and display. start must run first;
 * listen then arms recognition with a step's commands, restart handles silence, and finish tears
 * everything down.
 */
package processing

import androidx.appcompat.app.AppCompatActivity
import app.assistant.DialogCallback
import app.voice.recognition.VoiceRecognitionListener
import assistant.AssistantState
import assistant.GmsAssistanceConsumer
import assistant.state.HintWhenTimeout
import dialog.AssistantController
import messages.MessageAction

/**
 * One assistant on one activity: the dialogue (controller), the recognizer and the page it drives
 * (dialogCallback). view is the consumer that shows it.
 */
class AssistantSession(
    val activity: AppCompatActivity,
    val dialogCallback: DialogCallback,
    private val view: GmsAssistanceConsumer
) {
    val controller = AssistantController(activity, this)
    private var recognition: VoiceRecognitionListener? = null

    /**
     * This is true from start until finish, because the recognizer exists only between the two.
     */
    val isActive: Boolean get() = recognition != null

    fun start() {
        recognition = VoiceRecognitionListener(activity, this)
        controller.start()
    }

    /**
     * Does nothing before start or after finish. startTime is stamped right before listening, so
     * it marks when this listen began.
     */
    fun listen(commands: Set<MessageAction>) {
        recognition?.run {
            this.commands = commands
            startTime = System.nanoTime()
            startListening()
        }
    }

    fun cancelListening() {
        recognition?.cancel()
    }

    /** Nothing was heard: the step's hint once, then the dialogue ends. */
    fun restart() {
        val type = controller.messageType
        if (type == null || controller.state().playedHintsWhenTimeout.contains(type)) {
            controller.finishDialog()
        } else {
            controller.changeState(HintWhenTimeout(type))
            controller.setOutcome(type.outcome())
        }
    }

    fun stopListening() = controller.setListening(false)

    fun finish() {
        // The early return stops a second call from ending the controller or hiding the dialog
        // again.
        if (recognition == null) return
        recognition?.destroy()
        recognition = null
        controller.end()
        view.setState(AssistantState.OFF, null)
        view.hideDialog()
    }

    fun show(text: String) = view.show(text)

    fun setState(state: AssistantState) = view.setState(state, controller.subState())
}
