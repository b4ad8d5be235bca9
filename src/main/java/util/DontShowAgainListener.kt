/*
 * Writes the checkbox state to the power-settings flag on every change, so unticking clears the
 * flag again.
 */
package util

import android.widget.CompoundButton
import app.attachment.AppPrefs

/** "Don't show again" box of the protected-apps dialog: ticked, the dialog is not offered again. */
class DontShowAgainListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        AppPrefs.setPowerSettingsChecked(checked)
    }
}
