/*
 * Called on each connectivity change. A refetch needs all three conditions: connected, the ERROR
 * screen showing, and an EmptyConfig still held; any other reconnect does nothing.
 */
package app.main

import app.config.EmptyConfig
import config.ConfigHolder

/** Back online while the error screen shows for a config that never came: fetch it again. */
class ConnectionListener(val activity: MainActivity) : (Boolean) -> Unit {

    override fun invoke(connected: Boolean) {
        if (connected && activity.appState == AuthScreen.ERROR &&
            ConfigHolder.authConfig.config() is EmptyConfig
        ) {
            activity.fetchConfig()
        }
    }
}
