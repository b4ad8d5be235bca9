package app.webapp

import badge.BadgeUpdater
import pl.obsalix.poczta.NextApplication
import timber.log.Timber

/** The page's unread count, shown on the launcher badge. */
class UnreadCountTask(private val count: Int) : Runnable {
    override fun run() {
        Timber.d("WebAppInterface.onUnreadCountChange(%d)", count)
        BadgeUpdater.applyCount(NextApplication.instance, count)
    }
}
