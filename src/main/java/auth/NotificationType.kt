package auth

/** The kinds of push message GMSMessagingService tells apart by the payload's "type". */
enum class NotificationType { MAIL, TWO_FA, TWO_FA_LOGOUT }
