/*
 * Central place for the notification channel ids and their setup. createChannels registers the
 * four channels once the OS supports them. isChannelEnabled lets a sender check a channel before
 * posting. Both return early below API 26, where callers rely on the app's own switches instead.
 */
package channels

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import pl.obsalix.poczta.R

/**
 * The app's notification channels. Channels exist from Android 8 (API 26) on; there the user's
 * setting of a channel decides whether its notifications are shown, and before that the app's own
 * preferences do.
 */
object NotificationChannels {

    /** Two-factor prompts and 2FA logout requests. */
    const val CHANNEL_2FA = "channel_2fa"

    /** Mail in folders -100 and 8388608. */
    const val CHANNEL_PRIMARY = "channel_primary"

    /** Mail in any other folder. */
    const val CHANNEL_SECONDARY = "channel_secondary"

    /** Mail in folders -101 and 16777216. */
    const val CHANNEL_TERTIARY = "channel_tertiary"

    /** True where notification channels exist (API 26 and up). */
    @JvmStatic
    fun isEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /**
     * True where repeated alerts are silenced with FLAG_ONLY_ALERT_ONCE: with channels the channel
     * plays its sound for every update, so the flag is what keeps a quick update quiet.
     */
    @JvmStatic
    fun isAlertOnceEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** Creates (or renames) the channels; a no-op before API 26. */
    @JvmStatic
    fun createChannels(context: Context) {
        // NotificationChannel does not exist below API 26, so this return must stay ahead of any
        // channel code.
        if (!isEnabled()) return
        // Throws if the service is missing. The class-based lookup exists from API 23, so it is
        // reached only after the version check.
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Registering an id that already exists keeps the user's importance and sound choices and
        // updates only the name. The importances given here therefore apply at first creation:
        // high for 2FA, default for the three mail channels.
        manager.createNotificationChannels(
            listOf(
                NotificationChannel(CHANNEL_2FA, context.getString(R.string.channel_2fa_name), NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel(CHANNEL_PRIMARY, context.getString(R.string.channel_primary_name), NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel(CHANNEL_SECONDARY, context.getString(R.string.channel_secondary_name), NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel(CHANNEL_TERTIARY, context.getString(R.string.channel_tertiary_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        )
    }

    /**
     * False when the user turned the channel off (or all of the app's notifications). A channel
     * that was never created counts as off, as the system would drop its notifications.
     */
    @JvmStatic
    fun isChannelEnabled(context: Context, channelId: String): Boolean {
        // Always true below API 26, so there callers gate only on their own settings.
        if (!isEnabled()) return true
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Lookup by id. For example, asking for CHANNEL_SECONDARY before createChannels has run
        // gives null, and so false.
        val channel = manager.getNotificationChannel(channelId) ?: return false
        // Both the app-wide switch and the channel must allow posting. A channel the user blocked
        // has importance NONE and gives false even when app notifications are on.
        return manager.areNotificationsEnabled() && channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
