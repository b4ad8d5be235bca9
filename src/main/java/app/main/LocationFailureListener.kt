/*
 * Failure callback of the location-settings check, called with the exception that the settings
 * client reported.
 */
package app.main

import android.content.IntentSender
import pl.obsalix.msb.location.ResolvableApiException
import timber.log.Timber

/**
 * The location settings need a change: the system dialog is shown and its result comes back as
 * activity result 9. Otherwise the check ends as it is. The settings clients hand a resolvable
 * failure over as the msb ResolvableApiException (GMS or HMS alike).
 */
class LocationFailureListener(val activity: MainActivity) : (Exception) -> Unit {

    override fun invoke(e: Exception) {
        Timber.w(e, "location settings")
        if (e is ResolvableApiException) {
            try {
                activity.startIntentSenderForResult(e.resolutionIntent.intentSender, 9, null, 0, 0, 0)
                // While the system dialog is open, the state is not reported here.
                return
            } catch (ex: IntentSender.SendIntentException) {
                Timber.e(ex)
            }
        }
        // Reached for non-resolvable failures and when the dialog cannot start. The check is then
        // reported as LOCATION_CORRECT, or not reported at all when locationHelper is null.
        activity.locationHelper?.notifyState(LocationState.LOCATION_CORRECT)
    }
}
