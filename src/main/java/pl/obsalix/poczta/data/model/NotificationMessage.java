/*
 * Builds one mail notification from a string map of push data and renders parts of it as styled
 * text. The constructor fills defaults so that senderName, folderName, subject and recipientAddr
 * are never null, which the span builders and NotificationData.getRecipientsSummary rely on;
 * numeric keys are parsed and throw NumberFormatException on non-numeric text. Only the snippet is
 * mutable, and clearSnippet lets NotificationData keep preview text on the newest message alone.
 */
package pl.obsalix.poczta.data.model;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.Map;

import com.google.gson.annotations.SerializedName;

import auth.NotificationPayload;


public class NotificationMessage implements NotificationPayload {

    @SerializedName("mailId")
    private final String mailId;
    @SerializedName("folderId")
    private final int folderId;
    @SerializedName("folderName")
    private final String folderName;
    @SerializedName("arrivalTime")
    private final long arrivalTime;
    @SerializedName("senderAddr")
    private final String senderAddr;
    @SerializedName("senderName")
    private final String senderName;
    @SerializedName("subject")
    private final String subject;
    @SerializedName("snippet")
    private String snippet;
    @SerializedName("recipientAddr")
    private final String recipientAddr;
    @SerializedName("email")
    private final String email;
    @SerializedName("newTotal")
    private final int newTotal;
    @SerializedName("unseenTotal")
    private final int unseenTotal;

    public NotificationMessage(Map<String, String> map) {
        // An absent key and a key mapped to null both yield null here.
        this.mailId = map.getOrDefault("mailId", null);
        String folderIdS = map.getOrDefault("folderId", null);
        if (folderIdS == null)
            folderIdS = "1";
        this.folderId = Integer.parseInt(folderIdS);
        String folderNameS = map.getOrDefault("folderName", null);
        // The folder name is always stored in square brackets, with "[Odebrane]" used when the
        // name is missing or empty; e.g. Spam becomes [Spam].
        if (folderNameS == null || folderNameS.isEmpty())
            this.folderName = "[Odebrane]";
        else
            this.folderName = "[" + folderNameS + "]";
        String arrivalTimeS = map.getOrDefault("arrivalTime", null);
        if (arrivalTimeS == null)
            arrivalTimeS = "0";
        this.arrivalTime = Long.parseLong(arrivalTimeS);
        this.senderAddr = map.getOrDefault("senderAddr", null);
        String senderNameS = map.getOrDefault("senderName", null);
        // The display name falls back to the sender address, then to a fixed placeholder, so it is
        // never null or empty.
        if (senderNameS == null || senderNameS.isEmpty()) {
            if (senderAddr == null || senderAddr.isEmpty())
                senderNameS = "<nieznany nadawca>";
            else
                senderNameS = senderAddr;
        }
        this.senderName = senderNameS;
        String subjectS = map.getOrDefault("subject", null);
        if (subjectS == null)
            subjectS = "";
        this.subject = subjectS;
        this.snippet = map.getOrDefault("snippet", null);
        String recipientAddrS = map.getOrDefault("recipientAddr", null);
        this.recipientAddr = recipientAddrS == null ? "" : recipientAddrS;
        this.email = map.getOrDefault("email", null);
        // The new-message total is read from the key "new", not "newTotal", and defaults to 1.
        String newTotalS = map.getOrDefault("new", null);
        this.newTotal = Integer.parseInt(newTotalS == null ? "1" : newTotalS);
        String unseenTotalS = map.getOrDefault("unseenTotal", null);
        this.unseenTotal = Integer.parseInt(unseenTotalS == null ? "0" : unseenTotalS);
    }

    public final void clearSnippet() {
        this.snippet = null;
    }

    public final String getEmail() {
        return email;
    }

    public final int getFolderId() {
        return folderId;
    }

    public final String getFolderName() {
        return folderName;
    }

    public final SpannableString buildSenderFolderSubjectText() {
        StringBuilder sb = new StringBuilder(senderName);
        sb.append(" ");
        sb.append(folderName);
        sb.append(" ");
        sb.append(subject);

        SpannableString spannableString = new SpannableString(sb.toString());
        // Only the sender name, at the start of the string, is bold.
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD), 0, senderName.length(), 0);

        return spannableString;
    }

    public final SpannableString buildPreviewText() {
        StringBuilder sb = new StringBuilder(folderName);
        sb.append(" ");
        sb.append(subject);
        sb.append("\n");
        if (snippet != null)
            sb.append(snippet);

        SpannableString spannableString = new SpannableString(sb.toString());
        // Bold covers the first line, folder, space and subject: [Spam] with subject Hi gives 6 +
        // 1 + 2 = 9 bold characters, and the snippet after the newline stays plain.
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD), 0, folderName.length() + 1 + subject.length(), 0
        );

        return spannableString;
    }

    public final String getMailId() {
        return mailId;
    }

    public final int getNewTotal() {
        return newTotal;
    }

    public final String getRecipientAddr() {
        return recipientAddr;
    }

    public final SpannableString getBoldSenderName() {
        SpannableString spannableString = new SpannableString(senderName);
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD), 0, senderName.length(), 0);

        return spannableString;
    }

    public final String getSenderDomain() {
        if (senderAddr != null && !senderAddr.isEmpty()) {
            int idx = senderAddr.indexOf("@");
            if (idx != 0 && (idx + 1) < senderAddr.length()) {
                return senderAddr.substring(idx + 1);
            }
        }

        return "unknown";
    }

    public final SpannableString buildFolderSubjectText() {
        SpannableString spannableString = new SpannableString(folderName + " " + subject);
        // Unlike the preview text, the whole string is bold here, because its length equals
        // folder, space and subject.
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD), 0, folderName.length() + 1 + subject.length(), 0);

        return spannableString;
    }

    public final int getUnseenTotal() {
        return unseenTotal;
    }

}
