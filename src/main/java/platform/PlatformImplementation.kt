package platform

import gms.GmsPlatform
import hms.HmsPlatform
import services.ServiceDetector
import services.ServiceImplementation

object PlatformImplementation {

    // Chooses the platform implementation that matches the detected mobile services
    val implementation : Platform = when (ServiceDetector.currentImplementation) {
        // There is no else branch, so a new ServiceImplementation value breaks compilation until
        // mapped here.
        ServiceImplementation.GMS -> GmsPlatform
        ServiceImplementation.HMS -> HmsPlatform
    }


    /**
     * Starts null, so readers must handle it never having been set.
     */
    var messagingService: MessagingService? = null
}
