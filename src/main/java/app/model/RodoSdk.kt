package app.model

/**
 * One analytics event: the custom variables sent with it (params, a Map<String, String>) and its
 * path (events, an Array<String>, e.g. "ustawienia", "klik", "pomoc"). See AnalyticsTracker.sendEvent.
 */
class RodoSdk<P, E>(val params: P, val events: E)
