package app.push;

import ab.ResponseHolder;

import android.location.Location;
import android.os.Build;

import core.UnitValue;

import work.ErrorResult;

import functions.ErrorCallback;

import sink.ResultSink;

import tracking.TrackingSdk;

import reporting.DebugLogger;

import logging.Logger;

/**
 * A kind of 0 reports an FCM registration failure; any other kind forwards a location to
 * TrackingSdk.
 */
public final class ActionCallback implements ErrorCallback {
    public final int kind;
    public final Object target;

    public ActionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // functions.ErrorCallback
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Here target must be a ResponseHolder, and the work completes with an
                // ErrorResult.
                Exception exception = (Exception) obj;
                DebugLogger.log("FCM registering", "Action");
                DebugLogger.log(Build.VERSION.SDK_INT, "API version");
                DebugLogger.logError(exception);
                Logger.log(exception);
                ((ResultSink) ((ResponseHolder) this.target).sink).deliver(new ErrorResult());
                return null;
            default:
                // Here target must be a TrackingSdk and obj a Location.
                TrackingSdk.updateLastLocation((TrackingSdk) this.target, (Location) obj);
                return UnitValue.INSTANCE;
        }
    }
}
