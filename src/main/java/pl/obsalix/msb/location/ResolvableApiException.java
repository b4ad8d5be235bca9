package pl.obsalix.msb.location;

import android.app.PendingIntent;

import errors.NotImplementedException;

public class ResolvableApiException extends Exception {
    /**
     * The base class has no resolution, so callers always get NotImplementedException unless a
     * subclass overrides.
     */
    public PendingIntent getResolutionIntent() {
        throw new NotImplementedException("An operation is not implemented.");
    }

    public ResolvableApiException(Throwable cause) {
        super(cause);
    }
}
