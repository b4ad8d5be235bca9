package assistant.state

import app.proxy.Action
import webmail.ScreenType

/**
 * Pairs a ScreenType with raw String data; equality compares both fields.
 */
data class SyncWebMailData(val type: ScreenType, val data: String) : Action()
