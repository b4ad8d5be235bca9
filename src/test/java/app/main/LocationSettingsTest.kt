/*
 * Checks how MainActivity's locationHelper settles its state after the location permission answer.
 * With location turned off, a settings resolution is started under request code 9 and the state
 * stays null until that result arrives. With location on, with no provider left, or with the
 * permission denied, the state becomes LOCATION_CORRECT at once and no resolution starts. The
 * state is reset to null between cases so each assertion sees only the latest answer.
 */
package app.main

import testing.AppTest
import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppRun

class LocationSettingsTest : AppTest() {

    /** The login form, with the location-settings outcome not told yet. */
    private fun launch(): MainActivity = AppRun.launch().also {
        AppRun.runUntil(it, AuthScreen.LOGIN)
        // Cleared after runUntil, since a state set during the launch would otherwise satisfy the
        // assertions on LOCATION_CORRECT.
        it.locationHelper!!.state = null
    }

    /** The user answers the location permission request (8); the settings check's answer is played. */
    private fun answer(activity: MainActivity, result: Int) {
        // Calls the activity's result callback directly with one permission and one matching
        // result, as the system would; AppRun.idle then lets the posted follow-up work run.
        activity.onRequestPermissionsResult(8, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(result))
        AppRun.idle()
    }

    /**
     * Robolectric's shadow of the system LocationManager, used to switch location on or off and to
     * remove providers.
     */
    private fun location(activity: MainActivity) = shadowOf(activity.application.getSystemService(LocationManager::class.java))

    @Test
    fun locationTurnedOffIsResolvedByTheUserAndTheResultEndsTheCheck() {
        val activity = launch()
        location(activity).setLocationEnabled(false)
        answer(activity, PackageManager.PERMISSION_GRANTED)
        // The resolution was started through an IntentSender under request code 9, the code the
        // result is played back on below.
        assertEquals(9, shadowOf(activity).lastIntentSenderRequest.requestCode)
        assertNull(activity.locationHelper!!.state)
        shadowOf(activity).callOnActivityResult(9, Activity.RESULT_OK, null)
        assertEquals(LocationState.LOCATION_CORRECT, activity.locationHelper!!.state)
    }

    @Test
    fun locationOnNoLocationProviderOrADeniedPermissionEndTheCheckAtOnce() {
        val activity = launch()
        location(activity).setLocationEnabled(true)
        answer(activity, PackageManager.PERMISSION_GRANTED)
        assertEquals(LocationState.LOCATION_CORRECT, activity.locationHelper!!.state)
        activity.locationHelper!!.state = null
        // With both providers removed, the check still ends at once with LOCATION_CORRECT.
        location(activity).removeProvider(LocationManager.GPS_PROVIDER)
        location(activity).removeProvider(LocationManager.NETWORK_PROVIDER)
        answer(activity, PackageManager.PERMISSION_GRANTED)
        assertEquals(LocationState.LOCATION_CORRECT, activity.locationHelper!!.state)
        activity.locationHelper!!.state = null
        answer(activity, PackageManager.PERMISSION_DENIED)
        assertEquals(LocationState.LOCATION_CORRECT, activity.locationHelper!!.state)
        // None of the three cases started a resolution; the activity is fresh, so nothing here
        // comes from another test.
        assertNull(shadowOf(activity).lastIntentSenderRequest)
    }
}
