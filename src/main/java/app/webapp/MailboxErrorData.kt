package app.webapp

/**
 * Error code and message for a mailbox
 */
data class MailboxErrorData(val code: Int, val message: String)
