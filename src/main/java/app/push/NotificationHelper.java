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
import app.core.EventDispatcher;
import app.main.Analytics;

import rodo.RodoSdk;

import com.google.gson.stream.MalformedJsonException;

import logging.Logger;

import event.NotificationPostedEvent;

import compat.CompatNotificationBuilder;
import compat.NotificationManagerWrapper;
import compat.SideChannelNotification;

import text.UrlBuilder;

import content.ContextColors;

import screens.AnalyticsScreen;

import tracking.TrackingSdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import cache.NotificationCache;

import auth.NotificationPayload;
import auth.NotificationType;

import badge.BadgeUpdater;

import remote.PushSource;

import pl.obsalix.poczta.data.model.NotificationData;
import pl.obsalix.poczta.data.model.NotificationMessage;
import pl.obsalix.poczta.data.model.PushMessage;

import debug.DebugFlags;

public final class NotificationHelper extends android.support.v4.media.session.a_2 {
    /**
     * 2FA ids start above the fixed mail id 762983, so the first is 762985 and they never collide
     * until the counter wraps.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(762984);
    public final Context context;

    public NotificationHelper(Context context) {
        super();
        this.context = context;
    }

    public static void clearNotifications() {
        Logger.tree.log("clearNotification", new Object[0]);
        NotificationBuilder builder = new NotificationBuilder();
        synchronized (builder) {
            NotificationData notifiedData = new NotificationData();
            // Keeps only messages not yet notified, then saves the reduced list.
            for (PushMessage message : builder.notificationData.getPushMessages()) {
                if (!message.isNotified()) {
                    notifiedData.addPushMessage(message);
                }
            }
            builder.notificationData = notifiedData;
            builder.saveAndVerify();
        }
    }

    public final void handleNotification(NotificationManagerWrapper notificationManager, NotificationType type, NotificationBuilder notificationBuilder, NotificationPayload payload, PushSource notification) {
        int mailUnseenCount;
        NotificationType notificationType = type;
        NotificationBuilder builder = notificationBuilder;
        NotificationPayload notificationPayload = payload;
        NotificationPayload notificationPayload2 = payload;

        // Runtime errors while showing are logged, so the badge update and the event below still
        // happen.
        if (AppPrefs.INSTANCE.isSoundEnabled() || DebugFlags.isEnabled()) {
            try {
                Integer folderId = null;
                if (notificationType == NotificationType.MAIL) {
                    // MAIL payloads must be NotificationMessage; the folder id is passed only for
                    // mail.
                    folderId = Integer.valueOf(((NotificationMessage) notificationPayload).getFolderId());
                }
                // The first attempt allows at most 50 messages.
                showNotification(notificationManager, notificationType, builder, this.context, folderId, 50);
            } catch (RuntimeException exception) {
                Logger.log(exception);
            }
        }

        if (type == NotificationType.MAIL) {
            NotificationMessage mailNotification = (NotificationMessage) notificationPayload2;
            mailUnseenCount = mailNotification.getUnseenTotal();
            BadgeUpdater.applyCount(this.context, mailUnseenCount);
            boolean saved;
            synchronized (builder) {
                // Saved under the builder lock so the save does not interleave with other work
                // synchronized on the same builder.
                saved = builder.saveAndVerify();
            }
            if (!saved) {
                Logger.log(new MalformedJsonException("the notification saving failed: " + notification));
            }
        }
        // Posted for every type, even when nothing was shown.
        EventDispatcher.getInstance().post(new NotificationPostedEvent());
    }

    public static void showNotification(NotificationManagerWrapper notificationManager, NotificationType notificationType, NotificationBuilder notificationBuilder, Context context, Integer folderId, int maxMessages) {
        int notificationId;

        Notification notification;

        // Each 2FA notification gets its own id so several can be shown at once; all other types
        // share 762983, so each replaces the previous one.
        boolean isTwoFa = (notificationType == NotificationType.TWO_FA || notificationType == NotificationType.TWO_FA_LOGOUT);

        if (isTwoFa) {
            notificationId = idCounter.incrementAndGet();
        } else {
            notificationId = 762983;
        }
        if (isTwoFa) {
            synchronized (notificationBuilder) {
                // With no pending 2FA data nothing is built and the method returns early.
                if (notificationBuilder.twoFANotification == null) {
                    notification = null;
                } else {
                    CompatNotificationBuilder compatBuilder = new CompatNotificationBuilder(context, DebugFlags.notificationChannel);

                    compatBuilder.notification.icon = 2131230924;
                    compatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), 2131689472));

                    // 16 is Notification.FLAG_AUTO_CANCEL
                    compatBuilder.setFlag(16, true);
                    compatBuilder.color = ContextColors.getColor(context, 2131100437);

                    NotificationBuilder.applyTwoFANotification(compatBuilder, notificationType, notificationBuilder.twoFANotification, context, notificationId);
                    notificationBuilder.applyAlertEffects(compatBuilder);

                    notification = compatBuilder.build();
                }
            }
        } else {
            notification = notificationBuilder.buildNotification(context, folderId);
        }
        if (notification == null) {
            return;
        }

        try {
            Bundle extras = notification.extras;
            // With the side-channel flag the notification is queued through the wrapper and any
            // system notification with the same id is cancelled.
            boolean useSideChannel = extras != null && extras.getBoolean("android.support.useSideChannel");
            NotificationManager systemManager = notificationManager.systemManager;
            if (useSideChannel) {
                notificationManager.enqueue(new SideChannelNotification(notificationManager.context.getPackageName(), notificationId, notification));
                systemManager.cancel(null, notificationId);
            } else {
                systemManager.notify(null, notificationId, notification);
            }
            // Analytics go out only after the notification was handed over without error.
            sendNotificationData(isTwoFa, notificationBuilder.notificationData);
        } catch (RuntimeException exception) {
            if (exception.getCause() instanceof TransactionTooLargeException) {
                int mailCount = notificationBuilder.notificationData.getMessageCount();
                Logger.tree.log("TransactionTooLargeException with " + mailCount + " mails", new Object[0]);
                if (mailCount == 1) {
                    Logger.tree.error(exception, "Can't create notification for single mail. Single mail data is to big");
                } else {
                    // Chooses how many messages the retry keeps as its maximum. With maxMessages
                    // 50: 100 mails give 50, 30 mails give 20, and 10 or fewer give 1.
                    Integer unseenMailCount = mailCount >= maxMessages + 10 ? Integer.valueOf(maxMessages) : mailCount > 10 ? Integer.valueOf(mailCount - 10) : 1;
                    notificationBuilder.notificationData.dropOldestMessages(unseenMailCount.intValue());
                    // The retry repeats until posting succeeds or one mail is left, which is then
                    // only logged.
                    showNotification(notificationManager, notificationType, notificationBuilder, context, folderId, unseenMailCount.intValue());
                }
            } else {
                // Failures other than an oversized transaction are rethrown.
                throw exception;
            }
        }
    }

    public static void sendNotificationData(boolean twoFactor, NotificationData notificationData) {
        if (twoFactor) {
            String[] eventPath = {"powiadomienie", "view", "2fa"};
            Analytics.sendEvent("powiadomienie_view_2fa", AnalyticsTracker.INSTANCE, new RodoSdk(AnalyticsScreen.DEFAULT, eventPath));
        } else {
            String[] senderDomains = notificationData.getSenderDomains();
            // reading the field makes sure the cache class is initialised
            HashMap cache = NotificationCache.entries;
            // Domains, mail ids and folder names are each joined with commas.
            String joinArray = new UrlBuilder(",", 5).join(Arrays.asList(senderDomains));
            String mailIds = new UrlBuilder(",", 5).join(Arrays.asList(notificationData.getMailIds()));
            String folderNames = new UrlBuilder(",", 5).join(Arrays.asList(notificationData.getFolderNames()));
            if (TrackingSdk.INSTANCE.isPageViewAlreadySet()) {
                AnalyticsTracker.INSTANCE.sendNewMessageView(joinArray, mailIds, folderNames);
            } else {
                // Before a page view is set, the three lists are stored as one ';'-separated
                // string instead of being sent.
                AppPrefs.INSTANCE.addBlockedAddress(joinArray + ";" + mailIds + ";" + folderNames);
            }
        }
    }
}
