/*
 * Dialog listener that stores the 2FA account's email and then logs out of webmail; neither which
 * nor afterLogout changes the outcome.
 */
package app.main

import android.content.DialogInterface
import app.attachment.AppPrefs
import timber.log.Timber

/**
 * Confirm button of the 2FA logout dialog: the current session ends and the login form opens
 * for the account the 2FA request came for.
 */
class TwoFALogoutClickListener(val activity: MainActivity, val email: String, val afterLogout: Boolean) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        Timber.i("two FA logout confirmed (after logout: %b)", afterLogout)
        // Stored before logging out, so the email is in place when the login form opens.
        AppPrefs.setTwoFAEmail(email)
        activity.logoutFromWebmail(true)
    }
}
