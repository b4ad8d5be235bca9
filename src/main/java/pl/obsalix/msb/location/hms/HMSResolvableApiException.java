package pl.obsalix.msb.location.hms;

import android.app.PendingIntent;

import pl.obsalix.msb.location.ResolvableApiException;

public final class HMSResolvableApiException extends ResolvableApiException {
    // No HMS exception is held, so resolving always fails with a NullPointerException.
    @Override
    public final PendingIntent getResolutionIntent() {
        ((com.huawei.hms.common.ResolvableApiException) null).getResolution();
        throw null;
    }

    /**
     * The cause is always null, so getCause() returns null for every instance.
     */
    protected HMSResolvableApiException() {
        super(null);
    }
}
