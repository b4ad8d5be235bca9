/*
 * Turns mail and two-factor push events into Android notifications. The pending mail batch lives
 * in a NotificationData that is stored as JSON in AppPrefs. The constructor restores that batch
 * and handleEvent adds incoming mail to it. buildNotification renders the batch as a
 * single-message notification with reply and delete actions, or as an inbox-style summary, and
 * saveAndVerify writes it back. handleEvent, buildNotification and saveAndVerify synchronize on
 * the instance, so updates and rendering of the shared batch do not interleave. Taps and actions
 * open IntLauncherActivity with extras describing the batch, and dismissing the notification
 * broadcasts to ClearNotificationReceiver.
 */
package app.attachment;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import auth.NotificationType;
import auth.NotificationPayload;

import com.google.gson.Gson;
import com.google.gson.stream.MalformedJsonException;

import timber.log.Timber;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import pl.obsalix.poczta.R;
import pl.obsalix.poczta.activity.IntLauncherActivity;
import pl.obsalix.poczta.data.model.NotificationData;
import pl.obsalix.poczta.data.model.NotificationMessage;
import pl.obsalix.poczta.data.model.NotificationTwoFA;
import pl.obsalix.poczta.data.model.PushMessage;
import pl.obsalix.poczta.fmc.ClearNotificationReceiver;

import channels.NotificationChannels;

public final class NotificationBuilder {

    /**
     * Android reads this as a delay followed by alternating on/off times: wait 100 ms, vibrate 500
     * ms, then pause 500 ms.
     */
    public static final long[] VIBRATION_PATTERN = new long[]{100, 500, 500};
    /**
     * True on Android 12 (API S) and later, where the PendingIntents below add FLAG_IMMUTABLE;
     * older versions get only the update or one-shot flag.
     */
    public static final boolean IMMUTABLE_FLAG_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public final AppPrefs preferences = AppPrefs.INSTANCE;
    public final Gson gson = new Gson();
    /**
     * Holds the most recent TWO_FA or TWO_FA_LOGOUT payload passed to handleEvent.
     */
    public NotificationTwoFA twoFANotification;
    /**
     * The pending mail batch: account, counts, messages and last alert time. It is assigned only
     * by the constructor and written out by saveAndVerify.
     */
    public NotificationData notificationData;

    public NotificationBuilder() {
        synchronized (this) {
            // This preference holds the batch JSON that saveAndVerify writes, and it is parsed
            // back as NotificationData.
            String storedToken = preferences.getDeviceToken();
            // Starting from an empty batch keeps notificationData non-null when the value is
            // missing (Gson returns null for null input) or when the JSON fails to parse.
            NotificationData loaded = new NotificationData();
            try {
                NotificationData parsed = gson.fromJson(storedToken, NotificationData.class);
                if (parsed != null) {
                    loaded = parsed;
                }
            } catch (Exception e) {
                // Logs the text around the failing column, then reports a generic error, so the
                // constructor does not throw on bad stored data.
                logParseError(storedToken, e);
                Timber.e(new MalformedJsonException("failed the notifications loading"));
            }
            notificationData = loaded;
        }
    }

    /**
     * Fills a builder for a two-factor prompt with a bold title and an expandable body. One
     * PendingIntent serves both the icon-less action button and a tap on the notification.
     */
    public static void applyTwoFAContent(NotificationCompat.Builder builder, NotificationType type, NotificationTwoFA twoFA, Context context, int notificationId) {
        String title = twoFA.getAlertTitle();
        SpannableString boldTitle = new SpannableString(title);
        boldTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        builder.setContentTitle(boldTitle);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(twoFA.getAlertBody());
        builder.setStyle(bigTextStyle);
        Intent twoFAIntent = new Intent(context, IntLauncherActivity.class);
        // showTwoFABoard is true only for TWO_FA; TWO_FA_LOGOUT sends false together with the
        // twoFALogout flag below.
        twoFAIntent.putExtra("showTwoFABoard", type == NotificationType.TWO_FA);
        twoFAIntent.putExtra("twoFANotificationId", notificationId);
        // Intent equality ignores extras but compares the action, so a per-id action keeps
        // PendingIntents for different notification ids from overwriting each other despite the
        // shared request code 1.
        twoFAIntent.setAction("action_" + notificationId);
        twoFAIntent.putExtra("twoFAPayload", twoFA.getPayload());
        if (type == NotificationType.TWO_FA_LOGOUT) {
            twoFAIntent.putExtra("twoFALogout", true);
        }
        PendingIntent twoFAPending = PendingIntent.getActivity(context, 1, twoFAIntent, IMMUTABLE_FLAG_SUPPORTED ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        String actionLabel = twoFA.getAlertButton();
        builder.addAction(0, actionLabel, twoFAPending);
        builder.setContentIntent(twoFAPending);
    }

    // Logs the text around the column reported by a MalformedJsonException
    public static void logParseError(String json, Exception e) {
        // Only messages that mention MalformedJsonException are handled; requireNonNull throws
        // NullPointerException when the exception has no message.
        if (Objects.requireNonNull(e.getMessage()).contains("MalformedJsonException")) {
            String[] columnParts = e.toString().split("column ");
            // Takes the number between "column " and " path" in the exception text, so text ending
            // in "column 150 path $.x" yields 150.
            int column = Integer.parseInt(columnParts[1].split(" path")[0]);
            // Keeps a window of about 100 characters on each side. For column 150 in a
            // 1000-character string, start is 49, the marked character is index 148, and after
            // runs from 149 to 249.
            int start = Math.max(0, column - 101);
            int end = Math.min(column + 99, json.length());
            String before = json.substring(start, column - 2);
            String current = json.substring(column - 2, column - 1);
            String after = json.substring(column - 1, end);
            String report = "Substring of the unexpected string: " + before + "-->" + current + "<--" + after;
            Timber.d(report);
        }
    }

    /**
     * Applies one push event to the shared state, casting the payload to the class that matches
     * the type.
     */
    public final synchronized void handleEvent(NotificationType type, NotificationPayload payload) {
        if (type == NotificationType.MAIL) {
            NotificationMessage message = (NotificationMessage) payload;
            String account = message.getEmail();
            // The batch is tied to the first account that fills it, and mail for any other address
            // is dropped while an email is set.
            if (notificationData.getEmail() != null && !notificationData.getEmail().equals(account)) {
                return;
            }
            notificationData.setEmail(account);
            // Counts are overwritten with the totals carried by this message, not added up.
            notificationData.setNewMessageCount(message.getNewTotal());
            notificationData.setUnseenMessageCount(message.getUnseenTotal());
            notificationData.addMessage(message);
            // Push messages are recorded for the open page only while new-message sync is on.
            if (AppPrefs.INSTANCE.isAutoSyncEnabled()) {
                PushMessage pushMessage = new PushMessage(message.getMailId());
                notificationData.addPushMessage(pushMessage);
            }
        } else if (type == NotificationType.TWO_FA || type == NotificationType.TWO_FA_LOGOUT) {
            twoFANotification = (NotificationTwoFA) payload;
        }
    }

    /**
     * Returns null when the batch holds no messages, so callers must check the result before
     * posting it.
     */
    public final synchronized Notification buildNotification(Context context, int notificationId) {
        String channelId;
        if (notificationData.getMessages().isEmpty()) {
            return null;
        }
        NotificationMessage firstMessage = (NotificationMessage) notificationData.getMessages().get(0);
        // Picks the channel by id: -100 and 8388608 use the primary channel, -101 and 16777216 the
        // tertiary one, and any other id the secondary one.
        if (notificationId != -100 && notificationId != 8388608) {
            if (notificationId != -101) {
                channelId = notificationId != 16777216 ? NotificationChannels.CHANNEL_SECONDARY : NotificationChannels.CHANNEL_TERTIARY;
            } else {
                channelId = NotificationChannels.CHANNEL_TERTIARY;
            }
        } else {
            channelId = NotificationChannels.CHANNEL_PRIMARY;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_msk);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        // 16 = FLAG_AUTO_CANCEL
        builder.setAutoCancel(true);
        builder.setColor(ContextCompat.getColor(context, R.color.obsalix_main_blue));
        // A count of exactly one gets the detailed layout with actions; any other count gets the
        // inbox summary.
        if (notificationData.getMessageCount() == 1) {
            addMailActions(builder, firstMessage, context);
        } else {
            addMultipleMessagesStyle(builder);
        }
        Intent launchIntent = new Intent(context, IntLauncherActivity.class);
        // A single message opens that mail in its folder, while several messages open their common
        // folder.
        if (notificationData.getMessageCount() == 1) {
            launchIntent.putExtra("messageToShowId", ((NotificationMessage) notificationData.getMessages().get(0)).getMailId());
            launchIntent.putExtra("folderToShowId", ((NotificationMessage) notificationData.getMessages().get(0)).getFolderId());
        } else {
            launchIntent.putExtra("folderToShowId", notificationData.getCommonFolderId());
        }
        putNotificationExtras(launchIntent);
        // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT where supported, otherwise FLAG_UPDATE_CURRENT
        builder.setContentIntent(PendingIntent.getActivity(context, 1, launchIntent, IMMUTABLE_FLAG_SUPPORTED ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
        // Swiping the notification away broadcasts to ClearNotificationReceiver; on older versions
        // this PendingIntent is one-shot instead of updatable.
        Intent deleteIntent = new Intent(context, ClearNotificationReceiver.class);
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, deleteIntent, IMMUTABLE_FLAG_SUPPORTED ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_ONE_SHOT));
        // Alerts are throttled to one per 2000 ms. With the last alert at 10000 and now 11500,
        // 12000 is not below 11500, so lights, sound and vibration are skipped.
        if (notificationData.getLastNotificationTime() + 2000 < System.currentTimeMillis()) {
            applyAlertEffects(builder);
        } else if (NotificationChannels.isAlertOnceEnabled()) {
            // 8 = FLAG_ONLY_ALERT_ONCE
            builder.setOnlyAlertOnce(true);
        }
        // Stamped on every build, including throttled ones, so updates that keep arriving under
        // 2000 ms apart keep suppressing alerts.
        notificationData.setLastNotificationTime(System.currentTimeMillis());
        return builder.build();
    }

    /**
     * Builds the detailed layout for one message. Reply and delete use request codes 2 and 3
     * because their intents differ only in extras; equal codes would make FLAG_UPDATE_CURRENT
     * merge them into one PendingIntent.
     */
    public void addMailActions(NotificationCompat.Builder builder, NotificationMessage firstMessage, Context context) {
        CharSequence boldSender = firstMessage.getBoldSenderName();
        builder.setContentTitle(boldSender);
        builder.setContentText(firstMessage.buildFolderSubjectText());
        builder.setSubText(notificationData.getRecipientsSummary());
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(firstMessage.buildPreviewText());
        builder.setStyle(bigTextStyle);
        builder.setNumber(notificationData.getUnseenMessageCount());
        Intent replyIntent = new Intent(context, IntLauncherActivity.class);
        replyIntent.putExtra("messageToReplyId", firstMessage.getMailId());
        putNotificationExtras(replyIntent);
        PendingIntent replyPending = PendingIntent.getActivity(context, 2, replyIntent, IMMUTABLE_FLAG_SUPPORTED ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_notification_reply, "Odpowiedz", replyPending);
        Intent deleteIntent = new Intent(context, IntLauncherActivity.class);
        deleteIntent.putExtra("messageToDeleteId", firstMessage.getMailId());
        putNotificationExtras(deleteIntent);
        PendingIntent deletePending = PendingIntent.getActivity(context, 3, deleteIntent, IMMUTABLE_FLAG_SUPPORTED ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.ic_notification_delete, "Usu\u0144", deletePending);
    }

    /**
     * Builds the summary layout: a title with the message count, one inbox line per stored
     * message, and the recipients summary as both content text and summary text.
     */
    public void addMultipleMessagesStyle(NotificationCompat.Builder builder) {
        builder.setContentTitle("Nowe wiadomo\u015bci: " + notificationData.getMessageCount());
        builder.setContentText(notificationData.getRecipientsSummary());
        builder.setNumber(notificationData.getUnseenMessageCount());
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        Iterator<NotificationMessage> iterator = notificationData.getMessages().iterator();
        while (iterator.hasNext()) {
            NotificationMessage message = iterator.next();
            SpannableString line = message.buildSenderFolderSubjectText();
            inboxStyle.addLine(line);
        }
        inboxStyle.setSummaryText(notificationData.getRecipientsSummary());
        builder.setStyle(inboxStyle);
    }

    /**
     * Adds the same batch description (sender domains, mail ids, folder names) to each launch
     * intent, plus sendNotificationEvent set to true.
     */
    public void putNotificationExtras(Intent intent) {
        intent.putExtra("notificationSendersDomains", notificationData.getSenderDomains());
        intent.putExtra("notificationMailsIds", notificationData.getMailIds());
        intent.putExtra("notificationFoldersNames", notificationData.getFolderNames());
        intent.putExtra("sendNotificationEvent", true);
    }

    /**
     * Writes the batch as JSON, reads it back and re-parses it. On a parse failure it logs the
     * failing spot and returns false, but the written value stays stored.
     */
    public synchronized boolean saveAndVerify() {
        preferences.setDeviceToken(gson.toJson(notificationData));
        String stored = preferences.getDeviceToken();
        try {
            gson.fromJson(stored, NotificationData.class);
            return true;
        } catch (Exception e) {
            logParseError(stored, e);
            return false;
        }
    }

    /**
     * Full alert, applied by buildNotification only after the 2000 ms throttle has passed.
     */
    public void applyAlertEffects(NotificationCompat.Builder builder) {
        // Green light, 300 ms on and 1000 ms off; sets FLAG_SHOW_LIGHTS.
        builder.setLights(Color.GREEN, 300, 1000);
        if (preferences.isNotificationAllowed()) {
            // stream 5 = notification; the audio attributes get content type sonification and
            // usage notification
            builder.setSound(preferences.getRingtone(), AudioManager.STREAM_NOTIFICATION);
        }
        // Vibration needs both the user setting and being outside quiet hours, whereas sound does
        // not check quiet hours.
        if (preferences.isVibrationEnabled() && !preferences.isInQuietHours()) {
            builder.setVibrate(VIBRATION_PATTERN);
        }
    }
}
