/*
 * Turns incoming Firebase push messages into notifications or in-app events. Each message's data
 * map is classified as a mail, 2FA or 2FA-logout type and serialised to a JSON payload. In the
 * foreground, 2FA types are posted on the default EventBus. In the background, mail is filtered by
 * login, and then both kinds pass through a NotificationBuilder to the NotificationHelper, which
 * is read from PlatformImplementation.messagingService. If that service is not set, no callback
 * here does anything.
 */
package pl.obsalix.msb.messaging.gms

import iwa.sdk.IwaSdk
import platform.PlatformImplementation
import channels.NotificationChannels
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.SendException
import app.attachment.AppPrefs
import app.attachment.NotificationBuilder
import event.OnNewTwoFALogoutNotificationEvent
import event.OnNewTwoFANotificationEvent
import androidx.core.app.NotificationManagerCompat
import app.push.NotificationHelper
import org.json.JSONException
import org.json.JSONObject
import pl.obsalix.poczta.data.model.NotificationMessage
import pl.obsalix.poczta.data.model.NotificationTwoFA
import pl.obsalix.poczta.fmc.FCMRegisterWork
import auth.NotificationType
import app.model.RodoSdk
import app.analytics.AnalyticsTracker
import app.notifications.NotificationCache
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * Firebase Cloud Messaging service
 */
class GMSMessagingService : FirebaseMessagingService() {
    /**
     * The new token value is unused: only a token-update work is enqueued, with the helper's
     * context, and nothing happens while no helper is installed.
     */
    override fun onNewToken(refreshedToken: String) {
        PlatformImplementation.messagingService?.apply {
            FCMRegisterWork.enqueueTokenUpdate((this as NotificationHelper).context)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // With no helper installed the message is dropped before its data is read.
        val messagingService = PlatformImplementation.messagingService
            ?: return
        val data = remoteMessage.getData()

        val notificationHelper = (messagingService as NotificationHelper)
        // When notifications are turned off in AppPrefs, the message is ignored entirely,
        // including the 2FA payload storage below.
        if (AppPrefs.isNotificationsEnabled()) {
            val type: NotificationType = try {
                // A missing "type" makes getOrDefault return null and !! throw, which the catch
                // turns into MAIL. The match is case-insensitive by substring, so "2FA_Logout"
                // becomes TWO_FA_LOGOUT and "2fa" becomes TWO_FA.
                val typeName = data.getOrDefault("type", null)!!.lowercase()
                if (typeName.contains("2fa")) {
                    if (typeName.contains("logout")) NotificationType.TWO_FA_LOGOUT else NotificationType.TWO_FA
                } else {
                    NotificationType.MAIL
                }
            } catch (ignore: NullPointerException) {
                NotificationType.MAIL
            }
            // The payload is the whole data map as a JSON object string, so every key the server
            // sent is kept.
            val payload = JSONObject(data as Map<Any, Any>).toString()
            if (type == NotificationType.TWO_FA_LOGOUT) {
                // The logout payload is stored before the foreground check, so it is kept even if
                // the message is later discarded.
                AppPrefs.setTwoFAPayload(payload)
            }
            val login = data.getOrDefault("email", null)
            // In the foreground nothing is built as a system notification; MAIL falls into the
            // empty branch and produces no effect at all.
            if (AppPrefs.isInForeground()) {
                when (type) {
                    NotificationType.TWO_FA -> {
                        EventBus.getDefault().post(
                            OnNewTwoFANotificationEvent(payload)
                        )
                    }
                    NotificationType.TWO_FA_LOGOUT -> {
                        val currentLogin = AppPrefs.getCredentials().getLogin()
                        // A logout message without an "email" key is dropped.
                        if (login == null) {
                            return
                        } else if (login == currentLogin) {
                            EventBus.getDefault().post(
                                OnNewTwoFANotificationEvent(payload)
                            )
                        } else {
                            try {
                                // The payload string is parsed again into a JSONObject; the flag
                                // tells subscribers whether any login is stored at all.
                                EventBus.getDefault().post(
                                    OnNewTwoFALogoutNotificationEvent(
                                        JSONObject(
                                            payload
                                        ), currentLogin.isNotEmpty()
                                    )
                                )
                            } catch (e: JSONException) {
                                Timber.e(
                                    e,
                                    "Error when convert payload %s to json",
                                    payload
                                )
                            }
                        }
                        return
                    }
                    else -> {}
                }
            } else {
                // A message carrying a "reregister" key shows nothing in the background.
                if (!data.containsKey("reregister")) {
                    if (type == NotificationType.MAIL) {
                        // compare login and if they do not match discard notification.
                        val currentLogin = AppPrefs.getCredentials().getLogin()
                        // A mail without an "email" key passes this filter as long as some login
                        // is stored.
                        if (currentLogin.isEmpty() || (login != null && !currentLogin.equals(
                                login,
                                ignoreCase = true
                            ))
                        ) {
                            return
                        }
                    }
                    Timber.i("onMessageReceived")
                    val notificationGroup = NotificationBuilder()
                    val notificationManagerCompat = NotificationManagerCompat.from(notificationHelper.context)
                    when (type) {
                        NotificationType.TWO_FA, NotificationType.TWO_FA_LOGOUT -> {
                            // These analytics are sent for every background 2FA message that gets
                            // here, even when the channel check below then suppresses the
                            // notification.
                            val analyticsEvent = RodoSdk(
                                emptyMap<String, String>(),
                                arrayOf("powiadomienie", "push", "2fa")
                            )
                            AnalyticsTracker.sendFirebaseEvent(NotificationCache.forEvent("powiadomienie_push_2fa"))
                            AnalyticsTracker.sendEvent(analyticsEvent)

                            // Where channels exist, the system setting of the 2FA channel decides.
                            // Otherwise the app's sync preference does.
                            if ((if (NotificationChannels.isEnabled()) NotificationChannels.isChannelEnabled(
                                    notificationHelper.context,
                                    NotificationChannels.CHANNEL_2FA
                                ) else AppPrefs.isSyncEnabled())
                            ) {
                                val twoFANotification =
                                    NotificationTwoFA(data)
                                // The notification is registered in the group first and then
                                // handed, with the raw data, to the helper that posts it.
                                notificationGroup.handleEvent(type, twoFANotification)
                                notificationHelper.handleNotification(
                                    notificationManagerCompat, type,
                                    notificationGroup,
                                    twoFANotification, data
                                )
                            }
                        }
                        else -> {

                            val messageNotification =
                                NotificationMessage(data)
                            // A mail with newTotal 0 is neither tracked nor shown.
                            if (messageNotification.newTotal != 0) {
                                // If IwaSdk already has a page view, the push is tracked now.
                                // Otherwise the three fields are stored joined by semicolons, for
                                // example "example.com;123;Inbox".
                                if (IwaSdk.isPageViewAlreadySet()) {
                                    AnalyticsTracker.sendNewMessagePush(
                                        messageNotification.senderDomain,
                                        messageNotification.mailId,
                                        messageNotification.folderName
                                    )
                                } else {
                                    val senderDomain = messageNotification.senderDomain
                                    val mailId = messageNotification.mailId
                                    val folderName = messageNotification.folderName
                                    AppPrefs.addMutedAddress(
                                        "$senderDomain;$mailId;$folderName"
                                    )
                                }
                                val folderId = messageNotification.folderId
                                // Each folder id picks the channel whose system setting can mute
                                // it, and unlisted ids use the secondary channel. Without
                                // channels, only folders 8388608 and 16777216 can be muted, by
                                // the badge and preview preferences.
                                val isNotificationDisabled = if (NotificationChannels.isEnabled()) {
                                    // For example, folder 42 maps to CHANNEL_SECONDARY and -101 to
                                    // CHANNEL_TERTIARY.
                                    val channelID = when (folderId) {
                                        -101 -> NotificationChannels.CHANNEL_TERTIARY
                                        -100, 8388608 -> NotificationChannels.CHANNEL_PRIMARY
                                        16777216 -> NotificationChannels.CHANNEL_TERTIARY
                                        else -> NotificationChannels.CHANNEL_SECONDARY
                                    }
                                    !NotificationChannels.isChannelEnabled(
                                        notificationHelper.context,
                                        channelID
                                    )
                                } else {
                                    (folderId == 8388608 && !AppPrefs.isBadgeEnabled()) ||
                                            (folderId == 16777216 &&
                                                    !AppPrefs.isPreviewEnabled())
                                }

                                // Without channels, any folder other than the two checked is never
                                // disabled.
                                if (!isNotificationDisabled) {
                                    notificationGroup.handleEvent(
                                        NotificationType.MAIL,
                                        messageNotification
                                    )
                                    notificationHelper.handleNotification(
                                        notificationManagerCompat,
                                        type,
                                        notificationGroup,
                                        messageNotification,
                                        data
                                    )
                                }
                            }
                        }
                    }
                }
                return
            }
        }
    }

    override fun onDeletedMessages() {
        PlatformImplementation.messagingService?.apply {
        }
    }

    override fun onMessageSent(messageId: String) {
        PlatformImplementation.messagingService?.apply {
        }
    }

    override fun onSendError(messageId: String, e: Exception) {
        PlatformImplementation.messagingService?.apply {
        }
    }
}
