/*
 * Keeps a push data map as one JSON string, plus the alert title, body and button texts read from
 * the same map.
 */
package pl.obsalix.poczta.data.model;

import org.json.JSONObject;

import java.util.Map;

import com.google.gson.annotations.SerializedName;

import auth.NotificationPayload;

public class NotificationTwoFA implements NotificationPayload {

    @SerializedName("payload")
    private final String payload;
    @SerializedName("alertTitle")
    private final String alertTitle;
    @SerializedName("alertBody")
    private final String alertBody;
    @SerializedName("alertButton")
    private final String alertButton;

    public NotificationTwoFA(Map<String, String> map) {
        // The payload includes every key of the map, the alert keys too, serialized by org.json.
        this.payload = new JSONObject(map).toString();
        // Each alert field is null when its key is absent.
        this.alertTitle = map.getOrDefault("alertTitle", null);
        this.alertBody = map.getOrDefault("alertBody", null);
        this.alertButton = map.getOrDefault("alertButton", null);
    }

    public final String getAlertBody() {
        return alertBody;
    }

    public final String getAlertButton() {
        return alertButton;
    }

    public final String getAlertTitle() {
        return alertTitle;
    }

    public final String getPayload() {
        return payload;
    }

}
