/*
 * Both functions go through forEvent, so folder names and event parts share one cache.
 */
package app.notifications

import java.text.Normalizer

/**
 * Normalises the parts of analytics event names and the folder names sent with them: lower case,
 * Polish letters as plain ASCII, every run of other characters as one '_'. Results are cached.
 */
object NotificationCache {

    @JvmStatic
    val cache = HashMap<String, String>()

    @JvmStatic
    fun forEvent(value: String): String = synchronized(cache) {
        cache.getOrPut(value) {
            // ł is swapped by hand because NFD has no decomposition for it. Example: "Wysłane
            // Teraz" becomes "wysłane teraz", then "wyslane teraz", then "wyslane_teraz".
            Normalizer.normalize(value.lowercase().replace('ł', 'l'), Normalizer.Form.NFD)
                .replace(Regex("\\p{M}+"), "")
                .replace(Regex("[^a-z0-9]+"), "_")
                .trim('_')
        }
    }

    @JvmStatic
    fun folderOf(folder: String): String = forEvent(folder)
}
