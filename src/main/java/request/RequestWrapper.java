/*
 * Holds a location settings request or its builder as an Object, and casts it back to the HMS type
 * when asked.
 */
package request;

import com.huawei.hms.location.LocationSettingsRequest;

/**
 * Base of the location settings wrappers: holds a GMS or HMS settings request, or its Builder.
 */
public class RequestWrapper {
    public final Object builder;

    public RequestWrapper(Object builder) {
        this.builder = builder;
    }

    /**
     * Both accessors cast without any check, so asking for the wrong kind throws
     * ClassCastException.
     */
    public final LocationSettingsRequest.Builder huaweiBuilder() {
        return (LocationSettingsRequest.Builder) builder;
    }

    public final LocationSettingsRequest toSettingsRequest() {
        return (LocationSettingsRequest) builder;
    }
}
