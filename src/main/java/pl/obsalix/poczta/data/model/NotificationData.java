/*
 * Holds Gson-serialized notification state: an email, counters, a push message list, and a message
 * list kept newest first because every add inserts at index zero. Only the newest message keeps
 * its snippet, since adding one clears the snippet of the message it displaces. The folder, id and
 * domain getters walk the list in that same order, so their arrays line up index by index, and
 * dropOldestMessages trims from the tail, which is the oldest end.
 */
package pl.obsalix.poczta.data.model;

import java.util.ArrayList;
import java.util.List;

import app.notifications.NotificationCache;

import com.google.gson.annotations.SerializedName;

public class NotificationData {

    @SerializedName("email")
    private String email;
    @SerializedName("lastNotificationTime")
    private long lastNotificationTime;
    @SerializedName("newMessageCount")
    private int newMessageCount;
    @SerializedName("unseenMessageCount")
    private int unseenMessageCount;
    @SerializedName("messages")
    private List<NotificationMessage> messages = new ArrayList<>();
    @SerializedName("pushMessages")
    private List<PushMessage> pushMessages = new ArrayList<>();

    public final void addMessage(NotificationMessage message) {
        messages.add(0, message);

        // After inserting, index 1 holds the previous newest message; its snippet is dropped so
        // only the head keeps preview text.
        if (messages.size() > 1)
            messages.get(1).clearSnippet();
    }

    public final void addPushMessage(PushMessage message) {
        pushMessages.add(0, message);
    }

    /**
     * Returns names in message order, newest first, each passed through
     * NotificationCache.folderOf.
     */
    public final String[] getFolderNames() {
        List<String> folderNames = new ArrayList<>(messages.size() + 1);
        for (NotificationMessage message : messages) {
            folderNames.add(NotificationCache.folderOf(message.getFolderName()));
        }

        return folderNames.toArray(new String[0]);
    }

    public final String[] getMailIds() {
        List<String> mailIds = new ArrayList<>(messages.size() + 1);
        for (NotificationMessage message : messages) {
            mailIds.add(message.getMailId());
        }

        return mailIds.toArray(new String[0]);
    }

    public final String[] getSenderDomains() {
        List<String> senderDomains = new ArrayList<>(messages.size() + 1);
        for (NotificationMessage message : messages) {
            senderDomains.add(message.getSenderDomain());
        }

        return senderDomains.toArray(new String[0]);
    }

    public final String getEmail() {
        return email;
    }

    /**
     * Returns the folder id shared by every message, or 0 when ids differ or the list is empty;
     * e.g. ids 3, 3 give 3, and ids 3, 5 give 0.
     */
    public final int getCommonFolderId() {
        int folderId = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (i == 0) {
                folderId = messages.get(i).getFolderId();
            } else if (folderId != messages.get(i).getFolderId()) {
                return 0;
            }
        }

        return folderId;
    }

    public final long getLastNotificationTime() {
        return lastNotificationTime;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this object.
     */
    public final List getMessages() {
        return messages;
    }

    public final int getMessageCount() {
        return messages.size();
    }

    public final List<PushMessage> getPushMessages() {
        return pushMessages;
    }

    public final String getRecipientsSummary() {
        StringBuilder summary = new StringBuilder();

        int maxRecipient = 0;
        for (NotificationMessage message : messages) {
            final String recipient = message.getRecipientAddr();
            // Empty addresses are skipped, and so is any address whose text already occurs in the
            // summary, found by substring search.
            if (!"".equals(recipient) && summary.indexOf(recipient) < 0) {
                if (maxRecipient > 0)
                    summary.append(", ");
                summary.append(recipient);
                maxRecipient++;
                // The check runs after appending, so up to six addresses are listed before the
                // loop stops.
                if (maxRecipient > 5)
                    break;
            }
        }

        return summary.toString();
    }

    public final int getUnseenMessageCount() {
        return unseenMessageCount;
    }

    public final void dropOldestMessages(int messageCount) {
        if (this.messages.size() > messageCount) {
            // The list is newest first, so keeping the head drops the oldest: with 5 messages and
            // messageCount 2, indices 0 to 2 remain; a count at or above the size empties the
            // list.
            this.messages = this.messages.subList(0, this.messages.size() - messageCount);
        } else {
            this.messages.clear();
        }
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setLastNotificationTime(long lastNotificationTime) {
        this.lastNotificationTime = lastNotificationTime;
    }

    public final void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public final void setUnseenMessageCount(int unseenMessageCount) {
        this.unseenMessageCount = unseenMessageCount;
    }

}
