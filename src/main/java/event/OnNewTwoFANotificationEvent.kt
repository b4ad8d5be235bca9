/*
 * Event carrying a notification payload as a raw string; equality compares the string contents.
 */
package event

data class OnNewTwoFANotificationEvent(val payload: String)
