/*
 * Exposes three empty, read-only maps as static fields, one per named screen, each holding no
 * variables.
 */
package analytics

/** The custom variables each screen sends with its analytics events (app.model.RodoSdk.params): none. */
object AnalyticsScreen {
    @JvmField
    val DEFAULT: Map<String, String> = emptyMap()

    @JvmField
    val SETTINGS: Map<String, String> = emptyMap()

    @JvmField
    val MAILBOX: Map<String, String> = emptyMap()
}
