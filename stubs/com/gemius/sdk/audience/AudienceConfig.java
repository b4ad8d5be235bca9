// Stand-in for the Gemius SDK's com.gemius.sdk.audience.AudienceConfig (vendor AAR, not served): keeps the collector host.
package com.gemius.sdk.audience;

public final class AudienceConfig {
    private static final AudienceConfig SINGLETON = new AudienceConfig();

    private String hitCollectorHost;

    public static AudienceConfig getSingleton() {
        return SINGLETON;
    }

    public void setHitCollectorHost(String host) {
        hitCollectorHost = host;
    }

    public String getHitCollectorHost() {
        return hitCollectorHost;
    }
}
