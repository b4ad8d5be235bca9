/*
 * Chooses between two lambdas by the current implementation, and only the chosen one is ever
 * invoked.
 */
package services

/** Runs the variant for the mobile services chosen at start: the GMS one first, the HMS one second. */
object ServicesSelector {

    @JvmStatic
    fun <T> select(gms: () -> T, hms: () -> T): T = when (ServiceDetector.currentImplementation) {
        ServiceImplementation.GMS -> gms()
        ServiceImplementation.HMS -> hms()
    }
}
