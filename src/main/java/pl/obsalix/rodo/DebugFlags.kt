/*
 * A mutable global switch for the consent SDK's debug logging, off by default.
 */
package pl.obsalix.rodo

/** Debug logging of the consent SDK: on in debuggable builds or with the debug.rodo system property (RodoManager.init). */
object DebugFlags {
    @JvmField
    var debugLogs = false
}
