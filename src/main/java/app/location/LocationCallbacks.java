package app.location;

import app.main.LocationResultCallback;
import app.push.ActionCallback;

import settings.SettingsResult;

import tracking.SdkError;

/**
 * Delivers either an SdkError to an action callback or a settings result.
 */
public interface LocationCallbacks {

    void deliverError(ActionCallback actionCallback, SdkError error);
    void deliverResult(LocationSettingsRequestHolder locationSettingsRequest, SettingsResult settingsResult, LocationResultCallback locationResultCallback);
}
