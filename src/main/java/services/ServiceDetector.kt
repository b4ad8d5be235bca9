/*
 * Keeps the chosen mobile services and checks whether the HMS core package is installed.
 */
package services

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.common.ConnectionResult

/** Holds the mobile services chosen at start (NextApplication.onCreate). */
object ServiceDetector {

    /**
     * This stays GMS until something assigns HMS, and ServicesSelector reads it on every call.
     */
    var currentImplementation: ServiceImplementation = ServiceImplementation.GMS

    /**
     * Availability of Huawei Mobile Services in the codes of ConnectionResult: 0 when the HMS
     * core package is installed, 1 (missing) otherwise.
     */
    fun hmsAvailability(context: Context): Int = try {
        // Only whether the lookup succeeds matters; getPackageInfo throws NameNotFoundException
        // when the package is absent.
        context.packageManager.getPackageInfo("com.huawei.hwid", 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }
}
