/*
 * Maps the detected mobile services implementation to the string code for the messaging backend.
 */
package app.webapp

import services.ServiceDetector
import services.ServiceImplementation

enum class MessagingBackend(private val value: String) {
    ANDROID("2"),  // GMS
    HMS("3") // HMS
    ;

    companion object {
        /**
         * Computed once when the class loads; any implementation other than GMS gives "3", the HMS
         * code.
         */
        private val CURRENT: String =
            if (ServiceDetector.currentImplementation != ServiceImplementation.GMS) "3" else "2"

        @JvmStatic
        fun current(): String {
            return CURRENT
        }
    }
}
