/*
 * Handles the dialog's confirm button. It sets the power-settings flag first and then starts a
 * vendor system-manager screen named by explicit package and class. Because of that order, the
 * flag is set even if starting the screen throws.
 */
package util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import app.attachment.AppPrefs

/** Opens the Huawei protected-apps settings; the dialog is then not offered again. */
class OpenSettingsListener(val activity: Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        AppPrefs.setPowerSettingsChecked(true)
        val intent = Intent()
        intent.setClassName(
            "com.huawei.systemmanager",
            "com.huawei.systemmanager.optimize.process.ProtectActivity"
        )
        activity.startActivity(intent)
    }
}
