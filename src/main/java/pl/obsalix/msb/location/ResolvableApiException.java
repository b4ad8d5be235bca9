package pl.obsalix.msb.location;

import android.app.PendingIntent;

import kotlin.NotImplementedError;

public class ResolvableApiException extends Exception {
    /**
     * The base class has no resolution, so callers always get NotImplementedError unless a
     * subclass overrides.
     */
    public PendingIntent getResolutionIntent() {
        throw new NotImplementedError("An operation is not implemented.");
    }

    public ResolvableApiException(Throwable cause) {
        super(cause);
    }
}
