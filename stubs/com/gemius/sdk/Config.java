// Stand-in for the Gemius SDK's com.gemius.sdk.Config (vendor AAR, not served): keeps the settings the app makes.
package com.gemius.sdk;

public final class Config {
    public static boolean loggingEnabled;
    public static String appName;
    public static String appVersion;

    private Config() {}

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }
}
