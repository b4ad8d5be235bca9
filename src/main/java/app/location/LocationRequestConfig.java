/*
 * Holds optional settings for an HMS LocationRequest and copies them onto a new request. A null
 * priority, update count or fastest interval leaves that setting at the request's own default.
 */
package app.location;

import com.huawei.hms.location.LocationRequest;

public final class LocationRequestConfig {
    public Integer priority;
    public Integer numUpdates;
    public Long fastestInterval;
    public long interval;

    public final LocationRequest buildRequest() {
        LocationRequest request = new LocationRequest();

        Integer priorityValue = this.priority;
        if (priorityValue != null) {
            request.setPriority(priorityValue.intValue());
        }
        Integer numUpdates = this.numUpdates;
        if (numUpdates != null) {
            request.setNumUpdates(numUpdates.intValue());
        }
        Long fastestInterval = this.fastestInterval;
        if (fastestInterval != null) {
            request.setFastestInterval(fastestInterval.longValue());
        }
        // interval is a primitive, so it is always applied; if it was never assigned, the value
        // set is 0.
        request.setInterval(this.interval);
        return request;
    }
}
