/*
 * Adapts an HMS ResolvableApiException to the app's own exception type, so the resolution
 * PendingIntent is read from the wrapped HMS exception, which is also the cause.
 */
package pl.obsalix.msb.location.hms;

import android.app.PendingIntent;

import pl.obsalix.msb.location.ResolvableApiException;

public final class HMSResolvableApiException extends ResolvableApiException {
    public final com.huawei.hms.common.ResolvableApiException hmsException;
    @Override
    public final PendingIntent getResolutionIntent() {
        return hmsException.getResolution();
    }

    /**
     * The wrapped HMS exception is also the cause.
     */
    public HMSResolvableApiException(com.huawei.hms.common.ResolvableApiException hmsException) {
        super(hmsException);
        this.hmsException = hmsException;
    }
}
