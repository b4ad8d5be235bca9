/*
 * Picks the ads service once, when the object is first used, from whichever service implementation
 * the detector reports.
 */
package app.ads

import app.ads.gms.GmsAdsService
import app.ads2.AdsIdentityProvider
import services.ServiceDetector
import services.ServiceImplementation

object AdsServiceProvider {

    val service: AdsService = when (ServiceDetector.currentImplementation) {
        ServiceImplementation.GMS -> GmsAdsService
        ServiceImplementation.HMS -> AdsIdentityProvider
    }
}
