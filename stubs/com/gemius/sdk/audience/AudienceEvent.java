// Stand-in for the Gemius SDK's com.gemius.sdk.audience.AudienceEvent (vendor AAR, not served): sendEvent keeps the
// event in memory (SENT) instead of sending it to the hit collector.
package com.gemius.sdk.audience;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AudienceEvent extends BaseEvent {
    public static final List<AudienceEvent> SENT = new ArrayList<>();

    public AudienceEvent(Context context) {}

    public void sendEvent() {
        synchronized (SENT) {
            SENT.add(this);
        }
    }
}
