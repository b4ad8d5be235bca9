/*
 * Builds a consent board page URL from a base address, a path segment, and query parameters for
 * colour, each tag's consent state, brand and app segment.
 */
package pl.obsalix.rodo

import android.net.Uri

/**
 * Builds the address of a consent board page: the board server's base URL (system property
 * consent.board.url, so a run can point it at 127.0.0.1) and the board's path segment, with the
 * accent colour (RRGGBB), each board (tag) with its current value (1 given, 0 not), the brand and
 * the app segment as query parameters.
 */
class UrlBuilder {
    @JvmField
    var color = "2599b9"

    fun build(
        preferences: ConsentPreferences,
        tags: Set<ConsentType>,
        brand: Brand,
        segment: AppSegment,
        pathSegment: String
    ): String {
        // The system property is read on every call, so a change takes effect on the next build.
        // appendEncodedPath adds pathSegment without encoding it.
        val builder = Uri.parse(System.getProperty("consent.board.url", "https://consent.example/board/"))
            .buildUpon()
            .appendEncodedPath(pathSegment)
            .appendQueryParameter("color", color)
        tags.forEach { builder.appendQueryParameter(it.keyName, if (preferences.isConsentGiven(it)) "1" else "0") }
        return builder.appendQueryParameter("brand", brand.segmentValue)
            .appendQueryParameter("segment", segment.segmentValue)
            .build()
            .toString()
    }
}
