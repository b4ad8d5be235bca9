package event

import app.webapp.ComposeData

/**
 * Wraps the data of a new mail (mailto/share); equals and hashCode follow that value.
 */
data class OnCreateNewMailEvent(val data: ComposeData)
