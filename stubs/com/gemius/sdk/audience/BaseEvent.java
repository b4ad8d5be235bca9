// Stand-in for the Gemius SDK's com.gemius.sdk.audience.BaseEvent (vendor AAR, not served): event type and extra parameters.
package com.gemius.sdk.audience;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseEvent {
    public enum EventType { FULL_PAGEVIEW, PARTIAL_PAGEVIEW }

    public EventType eventType;
    public String scriptIdentifier;
    public final Map<String, String> extraParameters = new LinkedHashMap<>();

    public void setEventType(EventType type) {
        eventType = type;
    }

    public void setScriptIdentifier(String identifier) {
        scriptIdentifier = identifier;
    }

    public void addExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }
}
