package assistant.state

import app.proxy.Action
import webmail.SyncDataType

/**
 * Pairs a SyncDataType with raw String data; equality compares both fields.
 */
data class SyncWebMailData(val type: SyncDataType, val data: String) : Action()
