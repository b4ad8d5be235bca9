/*
 * Contract for an assistant implementation. init wires it to the activity and the page bridge, and
 * start, stop and sync arrive through Assistant. As a MessageView, it also drives the assistant's
 * dialog.
 */
package assistant

import androidx.appcompat.app.AppCompatActivity
import app.assistant.DialogCallback
import messages.MessageView

/**
 * The assistant on this device: MainActivity picks one at start (GmsAssistanceConsumer where Google's
 * speech services are, NoOpAssistanceConsumer elsewhere) and sets it on Assistant.
 */
interface AssistanceConsumer : MessageView {
    /** usePromo: switched on in the app's settings; bridge: the mail page it drives. */
    fun init(activity: AppCompatActivity, usePromo: Boolean, rodoAccepted: Boolean, bridge: DialogCallback)

    /** Forgets the mail data the page has synced (logout). */
    fun reset()

    fun switchOnInAppSettings(enabled: Boolean)
}
