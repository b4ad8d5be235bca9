/*
 * Implementers are called without arguments and must read any result themselves.
 */
package app.main

/** Told when the startup work it waits for (the auth config, the location check) is done. */
interface MainListener {
    fun onComplete()
}
