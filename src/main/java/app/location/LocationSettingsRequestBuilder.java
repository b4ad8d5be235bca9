/*
 * Wraps an HMS LocationSettingsRequest.Builder, or any object, by passing it straight to the
 * RequestWrapper constructor.
 */
package app.location;

import request.RequestWrapper;

import com.huawei.hms.location.LocationSettingsRequest;

public final class LocationSettingsRequestBuilder extends RequestWrapper {

    public LocationSettingsRequestBuilder(LocationSettingsRequest.Builder builder) {
        super(builder);
    }

    public LocationSettingsRequestBuilder(Object obj) {
        super(obj);
    }
}
