/*
 * Shows push notifications and reports them to analytics. handleNotification shows a notification
 * when sound or notification channels are enabled. For mail it then updates the launcher badge and
 * saves the builder's data, and for every type it posts a NotificationPostedEvent.
 * showNotification builds either a two-factor notification under a fresh id or a mail notification
 * under one fixed id, posts it, and then records analytics. If the posted notification is too
 * large for the binder, showNotification drops older messages and retries with a smaller limit.
 * Reads and writes of a shared NotificationBuilder are synchronized on that builder.
 */
package app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.TransactionTooLargeException;

import app.analytics.AnalyticsTracker;
import app.attachment.AppPrefs;
import app.attachment.NotificationBuilder;
import org.greenrobot.eventbus.EventBus;
import app.main.Analytics;

import app.model.RodoSdk;

import com.google.gson.stream.MalformedJsonException;

import timber.log.Timber;

import event.NotificationPostedEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsScreen;

import iwa.sdk.IwaSdk;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import auth.NotificationPayload;
import auth.NotificationType;

import me.leolin.shortcutbadger.ShortcutBadger;

import pl.obsalix.poczta.R;

import pl.obsalix.poczta.data.model.NotificationData;
import pl.obsalix.poczta.data.model.NotificationMessage;
import pl.obsalix.poczta.data.model.PushMessage;

import channels.NotificationChannels;

import platform.MessagingService;

public final class NotificationHelper extends MessagingService {
    /**
     * incrementAndGet makes the first two-factor id 762985, and each later one is higher, so
     * two-factor notifications keep apart from each other and from the fixed mail id 762983.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(762984);
    public final Context context;

    public NotificationHelper(Context context) {
        super();
        this.context = context;
    }

    public static void clearNotifications() {
        Timber.i("clearNotification");
        NotificationBuilder builder = new NotificationBuilder();
        synchronized (builder) {
            NotificationData notifiedData = new NotificationData();
            // Only messages not yet notified are copied, so every message already notified is
            // dropped before the data is saved again.
            for (PushMessage message : builder.notificationData.getPushMessages()) {
                if (!message.isNotified()) {
                    notifiedData.addPushMessage(message);
                }
            }
            builder.notificationData = notifiedData;
            builder.saveAndVerify();
        }
    }

    public final void handleNotification(NotificationManagerCompat notificationManager, NotificationType type, NotificationBuilder notificationBuilder, NotificationPayload payload, Map<String, String> notification) {
        // Showing the notification is skipped when both checks fail, but the badge update, the
        // save and the event below still run.
        if (AppPrefs.INSTANCE.isSoundEnabled() || NotificationChannels.isEnabled()) {
            try {
                Integer folderId = null;
                if (type == NotificationType.MAIL) {
                    // Only mail payloads carry a folder id, and those payloads are cast to
                    // NotificationMessage; other types pass a null folder id.
                    folderId = Integer.valueOf(((NotificationMessage) payload).getFolderId());
                }
                // The first attempt allows up to 50 messages, and this limit is lowered only if
                // the notification turns out too large.
                showNotification(notificationManager, type, notificationBuilder, this.context, folderId, 50);
            } catch (RuntimeException exception) {
                Timber.e(exception);
            }
        }

        if (type == NotificationType.MAIL) {
            NotificationMessage mailNotification = (NotificationMessage) payload;
            // The badge is set to the payload's unseen total, not to the count of messages shown.
            ShortcutBadger.applyCount(this.context, mailNotification.getUnseenTotal());
            boolean saved;
            synchronized (notificationBuilder) {
                saved = notificationBuilder.saveAndVerify();
            }
            if (!saved) {
                // A failed save is only logged, with the raw notification map included, and the
                // event is posted anyway.
                Timber.e(new MalformedJsonException("the notification saving failed: " + notification));
            }
        }
        // The event is posted for every notification type, including when no notification was
        // shown.
        EventBus.getDefault().post(new NotificationPostedEvent());
    }

    public static void showNotification(NotificationManagerCompat notificationManager, NotificationType notificationType, NotificationBuilder notificationBuilder, Context context, Integer folderId, int maxMessages) {
        int notificationId;

        Notification notification;

        boolean isTwoFa = (notificationType == NotificationType.TWO_FA || notificationType == NotificationType.TWO_FA_LOGOUT);

        if (isTwoFa) {
            notificationId = idCounter.incrementAndGet();
        } else {
            // All mail notifications share this id, so each new one replaces the previous one.
            notificationId = 762983;
        }
        if (isTwoFa) {
            synchronized (notificationBuilder) {
                // With no pending two-factor content, notification stays null and the method
                // returns without posting anything.
                if (notificationBuilder.twoFANotification == null) {
                    notification = null;
                } else {
                    NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_2FA);

                    compatBuilder.setSmallIcon(R.drawable.ic_msk);
                    compatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

                    // 16 is Notification.FLAG_AUTO_CANCEL
                    compatBuilder.setAutoCancel(true);
                    compatBuilder.setColor(ContextCompat.getColor(context, R.color.obsalix_main_blue));

                    NotificationBuilder.applyTwoFAContent(compatBuilder, notificationType, notificationBuilder.twoFANotification, context, notificationId);
                    notificationBuilder.applyAlertEffects(compatBuilder);

                    notification = compatBuilder.build();
                }
            }
        } else {
            // The builder produces the mail notification for the given folder id; a null result
            // means nothing is posted.
            notification = notificationBuilder.buildNotification(context, folderId);
        }
        if (notification == null) {
            return;
        }

        try {
            notificationManager.notify(null, notificationId, notification);
            // Analytics are sent only after notify has returned without an exception.
            sendNotificationData(isTwoFa, notificationBuilder.notificationData);
        } catch (RuntimeException exception) {
            // Only a too-large binder transaction is handled here; any other RuntimeException is
            // rethrown below.
            if (exception.getCause() instanceof TransactionTooLargeException) {
                int mailCount = notificationBuilder.notificationData.getMessageCount();
                Timber.i("TransactionTooLargeException with " + mailCount + " mails");
                // A single mail cannot be trimmed any further, so that case is only logged and no
                // retry happens.
                if (mailCount == 1) {
                    Timber.e(exception, "Can't create notification for single mail. Single mail data is to big");
                } else {
                    // The number of messages to keep depends on mailCount and the current limit.
                    // With maxMessages 50 and 80 mails, 80 is at least 60, so 50 are kept. With 55
                    // mails, 55 is below 60 but above 10, so 45 are kept. With 8 mails, just 1 is
                    // kept. The kept count becomes the limit for the retry.
                    int keptMessages = mailCount >= maxMessages + 10 ? maxMessages : mailCount > 10 ? mailCount - 10 : 1;
                    notificationBuilder.notificationData.dropOldestMessages(keptMessages);
                    showNotification(notificationManager, notificationType, notificationBuilder, context, folderId, keptMessages);
                }
            } else {
                throw exception;
            }
        }
    }

    /**
     * For two-factor notifications a fixed view event is sent. Otherwise the sender domains, mail
     * ids and folder names are each joined with commas. They are sent as a new-message view when
     * IwaSdk already has a page view set. If not, they are stored through addBlockedAddress as one
     * string split by semicolons, such as "a.pl,b.pl;1,2;INBOX".
     */
    public static void sendNotificationData(boolean twoFactor, NotificationData notificationData) {
        if (twoFactor) {
            String[] eventPath = {"powiadomienie", "view", "2fa"};
            Analytics.sendEvent("powiadomienie_view_2fa", AnalyticsTracker.INSTANCE, new RodoSdk(AnalyticsScreen.DEFAULT, eventPath));
        } else {
            String[] senderDomains = notificationData.getSenderDomains();
            String joinArray = TextUtils.join(",", Arrays.asList(senderDomains));
            String mailIds = TextUtils.join(",", Arrays.asList(notificationData.getMailIds()));
            String folderNames = TextUtils.join(",", Arrays.asList(notificationData.getFolderNames()));
            if (IwaSdk.isPageViewAlreadySet()) {
                AnalyticsTracker.INSTANCE.sendNewMessageView(joinArray, mailIds, folderNames);
            } else {
                AppPrefs.INSTANCE.addBlockedAddress(joinArray + ";" + mailIds + ";" + folderNames);
            }
        }
    }
}
