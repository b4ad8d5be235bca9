package auth

/** A push message's content as a notification shows it: NotificationMessage or NotificationTwoFA. */
interface NotificationPayload
