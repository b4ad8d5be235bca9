/*
 * Event carrying a token string; two events are equal when their tokens match.
 */
package event

data class OnRegisterTokenEvent(val token: String)
