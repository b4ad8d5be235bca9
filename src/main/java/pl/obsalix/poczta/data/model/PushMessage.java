/*
 * Tracks whether one mail id has been notified; it starts unnotified, and markNotified sets the
 * flag with no way to reset it.
 */
package pl.obsalix.poczta.data.model;

import com.google.gson.annotations.SerializedName;

public class PushMessage {

    @SerializedName("mailId")
    private String mailId;
    @SerializedName("notified")
    private boolean notified;

    public PushMessage(String mailId) {
        this.mailId = mailId;
        this.notified = false;
    }

    public final void markNotified() {
        notified = true;
    }

    public final boolean isNotified() {
        return notified;
    }

}
