/*
 * Outgoing load message describing the app, the library and the device, serialized by Gson. The
 * constructor fixes the app identity, the installed-app list and a timestamp in seconds.
 * setContext must run before serialization to fill Device_Info and User_Info from the two
 * providers. The provider references are transient, so only the strings built from them reach the
 * JSON.
 */
package pl.obsalix.iwamobilesdk.traffic.datatype.send;

import config.ContextRef;

import java.util.LinkedHashMap;
import java.util.Map;

import messages.MessageType;
import messages.SendPayload;

import providers.BaseDataSource;
import providers.DeviceInfoProvider;
import providers.UserInfoProvider;

import com.google.gson.annotations.SerializedName;

public class LoadData extends BaseDataSource implements SendPayload {

    @SerializedName("Msg_Type")
    private final String msgType = MessageType.LOAD.name();

    @SerializedName("Timestamp")
    private final long timestamp;

    @SerializedName("Ver_Lib")
    private final String libVersion;

    @SerializedName("App_ID")
    private final String appId;

    @SerializedName("App_Name")
    private final String appName;

    @SerializedName("App_Version")
    private final String appVersion;

    @SerializedName("App_Type")
    private final int appType;

    @SerializedName("User_Info")
    private String userInfo;

    @SerializedName("Device_Info")
    private String deviceInfo;

    @SerializedName("App_List")
    private final String installedApps;

    /**
     * Marked transient so Gson does not serialize the providers; they are read only in setContext.
     */
    public final transient UserInfoProvider userInfoProvider;

    public final transient DeviceInfoProvider deviceInfoProvider;

    public LoadData(String appId, String appName, String appVersion, String installedApps,
                    UserInfoProvider userInfoProvider, DeviceInfoProvider deviceInfoProvider) {
        this.appId = appId;
        this.appName = appName;
        // App_Type is the constant 3 for every instance.
        this.appType = 3;
        this.appVersion = appVersion;
        this.installedApps = installedApps;
        this.deviceInfoProvider = deviceInfoProvider;
        this.userInfoProvider = userInfoProvider;
        timestamp = System.currentTimeMillis() / 1000;
        libVersion = "1.3.13";
    }

    @Override
    public final boolean isSharedDataAllowed() {
        return true;
    }

    /**
     * Until this method runs, deviceInfo and userInfo stay null, because no other code in the
     * class assigns them.
     */
    @Override
    public final void setContext(ContextRef c) {
        context = c;
        // Each provider receives the context before its values are read below.
        deviceInfoProvider.context = context;
        // Builds query-string-like text from nine key=value pairs in a fixed order. Values are
        // concatenated as they are, and a null field appears as the text null.
        deviceInfo = "System_Language=" + deviceInfoProvider.systemLanguage
                + "&System_Name=" + deviceInfoProvider.systemName
                + "&System_Version=" + deviceInfoProvider.systemVersion
                + "&System_Producer=" + deviceInfoProvider.systemProducer
                + "&Device_Model=" + deviceInfoProvider.deviceModel
                + "&Device_Display_Xdpi=" + deviceInfoProvider.displayXdpi
                + "&Device_Display_Ydpi=" + deviceInfoProvider.displayYdpi
                + "&Device_Display_Px_Width=" + deviceInfoProvider.displayWidthPx
                + "&Device_Display_Px_Height=" + deviceInfoProvider.displayHeightPx;

        userInfoProvider.context = context;
        // Non-null values only, joined as key/value pairs separated by '&'
        StringBuilder builder = new StringBuilder();
        // LinkedHashMap keeps insertion order, so IDFA always comes before Email_Sha1 in the
        // result.
        Map<String, String> values = new LinkedHashMap<>();
        values.put("IDFA=", (String) userInfoProvider.context.advertisingId);
        values.put("Email_Sha1=", (String) userInfoProvider.context.emailSha1);
        // Null values are skipped, and '&' goes only between kept pairs. With both values set the
        // result is IDFA=a&Email_Sha1=b, with only the hash it is Email_Sha1=b, and with neither
        // it is an empty string.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(entry.getKey());
                builder.append(value);
            }
        }
        userInfo = builder.toString();
    }

    @Override
    public final MessageType getType() {
        return MessageType.LOAD;
    }
}
