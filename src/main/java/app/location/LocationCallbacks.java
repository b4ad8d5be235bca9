package app.location;

import kotlin.jvm.functions.Function1;
import app.push.ActionCallback;

import kotlin.Unit;

/**
 * Checks the device location settings against a request, or asks for the last known
 * location for an action callback; each outcome goes to the success or the failure callback.
 */
public interface LocationCallbacks {

    void requestLastLocation(ActionCallback actionCallback, Function1<Exception, Unit> error);
    void checkSettings(LocationSettingsRequestHolder locationSettingsRequest, Function1<Object, Unit> settingsResult, Function1<Exception, Unit> settingsFailure);
}
