package event

/** A mail notification was posted: the open mailbox is told about the new messages. */
class NotificationPostedEvent
