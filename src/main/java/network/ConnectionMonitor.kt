/*
 * Tracks connectivity through the system connectivity broadcast. start and stop register and
 * unregister the receiver, init and resume check the current state, and onChange acts only when
 * that state flips.
 */
package network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import com.google.android.material.snackbar.Snackbar
import pl.obsalix.poczta.R

/**
 * Watches the connection while the screen runs: offline, a lasting snackbar says so on the given
 * view; each change is passed to the listener (true = connected).
 */
class ConnectionMonitor(val context: Context, val view: View?, val listener: (Boolean) -> Unit) {

    val receiver = Receiver()

    /**
     * When there is no active network, this counts as disconnected.
     */
    fun isConnected(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    inner class Receiver : BroadcastReceiver() {
        private var registered = false
        /**
         * This starts as true, so an initial check while online changes nothing. Only starting
         * offline is reported at once.
         */
        private var connected = true
        private var snackbar: Snackbar? = null

        /** Offline already at the start: said at once. */
        fun init() {
            onChange(isConnected())
        }

        /**
         * The registered flag keeps repeated starts from registering twice. It also keeps stop
         * from unregistering a receiver that is not registered, which would throw
         * IllegalArgumentException.
         */
        fun start() {
            if (!registered) {
                val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                // a system broadcast: no other app needs to reach this receiver
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    context.registerReceiver(this, filter)
                }
                registered = true
            }
        }

        /**
         * The connection is checked again because no broadcast arrives while the receiver is
         * stopped.
         */
        fun resume() {
            start()
            onChange(isConnected())
        }

        fun stop() {
            if (registered) {
                context.unregisterReceiver(this)
                registered = false
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            onChange(isConnected())
        }

        private fun onChange(now: Boolean) {
            if (now == connected) return
            connected = now
            // When offline with no view, no snackbar is shown, but the listener still hears false.
            if (!now && view != null) {
                snackbar = Snackbar.make(view, R.string.main_no_connection, Snackbar.LENGTH_INDEFINITE).apply { show() }
            } else {
                snackbar?.dismiss()
                snackbar = null
            }
            listener(now)
        }
    }
}
