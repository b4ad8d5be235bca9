/*
 * Applies the count to the launcher badge through the application instance, replacing any number
 * shown before.
 */
package app.webapp

import me.leolin.shortcutbadger.ShortcutBadger
import pl.obsalix.poczta.NextApplication
import timber.log.Timber

/** The page's unread count, shown on the launcher badge. */
class UnreadCountTask(private val count: Int) : Runnable {
    override fun run() {
        Timber.d("WebAppInterface.onUnreadCountChange(%d)", count)
        ShortcutBadger.applyCount(NextApplication.instance, count)
    }
}
