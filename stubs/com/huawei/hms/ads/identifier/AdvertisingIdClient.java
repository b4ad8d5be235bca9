// Stand-in for Huawei's com.huawei.hms.ads.identifier.AdvertisingIdClient (HMS ads-identifier, not served): there
// is no HMS Core here, so asking for the advertising id fails as it does on a phone without HMS Core.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {}

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("HMS Core is not installed");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
