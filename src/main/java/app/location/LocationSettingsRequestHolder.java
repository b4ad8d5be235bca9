/*
 * Wraps an HMS LocationSettingsRequest, or any object, by passing it straight to the
 * RequestWrapper constructor.
 */
package app.location;

import request.RequestWrapper;

import com.huawei.hms.location.LocationSettingsRequest;

public final class LocationSettingsRequestHolder extends RequestWrapper {

    public LocationSettingsRequestHolder(LocationSettingsRequest request) {
        super(request);
    }

    public LocationSettingsRequestHolder(Object obj) {
        super(obj);
    }
}
