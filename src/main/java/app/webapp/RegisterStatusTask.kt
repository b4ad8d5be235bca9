/*
 * Logs the page's answer and stores it in AppPrefs, replacing any earlier value.
 */
package app.webapp

import app.attachment.AppPrefs
import timber.log.Timber

/** The page's answer to REGISTER_MOBILE_DEVICE: whether this device is registered for pushes. */
class RegisterStatusTask(private val status: Boolean) : Runnable {
    override fun run() {
        Timber.i("WebAppInterface.registerStatus(%b)", status)
        AppPrefs.setMobileDeviceRegistered(status)
    }
}
