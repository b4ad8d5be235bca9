package app.main

import android.content.IntentSender
import com.google.android.gms.common.api.ResolvableApiException
import timber.log.Timber

/**
 * The location settings need a change: the system dialog is shown and its result comes back as
 * activity result 9. Otherwise the check ends as it is.
 */
class LocationFailureListener(val activity: MainActivity) : (Exception) -> Unit {

    override fun invoke(e: Exception) {
        Timber.w(e, "location settings")
        if (e is ResolvableApiException) {
            try {
                e.startResolutionForResult(activity, 9)
                return
            } catch (ex: IntentSender.SendIntentException) {
                Timber.e(ex)
            }
        }
        activity.locationHelper?.notifyState(LocationState.LOCATION_CORRECT)
    }
}
