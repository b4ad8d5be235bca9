/*
 * A plain enum whose constants carry no data or behaviour.
 */
package app.webapp

/** Where the mail page is: shown, loading, or replaced by the error screen. */
enum class LoadState {
    READY,
    LOADING,
    ERROR
}
