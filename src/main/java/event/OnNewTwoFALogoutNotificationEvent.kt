/*
 * Pairs a JSON payload with a logout flag; JSONObject does not override equals, so the payload is
 * compared by reference.
 */
package event

import org.json.JSONObject

data class OnNewTwoFALogoutNotificationEvent(val payload: JSONObject, val logout: Boolean)
