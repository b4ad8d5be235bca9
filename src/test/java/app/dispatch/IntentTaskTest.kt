/*
 * Tests how MainActivity turns incoming intents into page commands, using Mailbox helpers to
 * start, render and deliver. An intent that arrives before the mailbox page has rendered is held
 * and run on render; later ones run at once. Each intent kind maps to one javascript: command, so
 * every check reads the last recorded command. The last test covers a two-factor payload stored
 * before render and a second payload that asks to log out.
 */
package app.dispatch

import testing.AppTest
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.attachment.AppPrefs
import app.main.AuthScreen
import app.webapp.Mailbox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppRun
import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** Intents at start and later (TaskRunner kind 7): compositions, notification taps, 2FA. */
class IntentTaskTest : AppTest() {

    @After
    fun endProcess() = Mailbox.close()

    @Test
    fun aShareAtStartWaitsForTheMailbox() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hej Ala!")
        val activity = Mailbox.start(share)
        // Nothing is sent before render; the share waits.
        assertTrue(Mailbox.commands.none { it.startsWith("javascript:newComposition") })
        Mailbox.render(activity)
        assertEquals("javascript:newCompositionBody('Hej Ala\\u0021')", Mailbox.commands.last())
    }

    @Test
    fun aNotificationTapBeforeTheMailboxIsReadyRunsWhenItIs() {
        val activity = Mailbox.start()
        // A notification tap arrives as an intent carrying messageToReplyId.
        Mailbox.deliver(activity, Intent().putExtra("messageToReplyId", "m-1"))
        assertTrue(Mailbox.commands.none { it.startsWith("javascript:replyMessage") })
        Mailbox.render(activity)
        assertEquals("javascript:replyMessage('m-1')", Mailbox.commands.last())
    }

    @Test
    fun laterIntentsByKind() {
        // open() returns an already rendered mailbox, so each delivery runs immediately and its
        // command is the last one.
        val activity = Mailbox.open()
        fun deliver(intent: Intent): String {
            Mailbox.deliver(activity, intent)
            return Mailbox.commands.last()
        }
        // The mailto query parameters become JSON fields next to "to".
        assertEquals("javascript:newCompositionJson({\"to\":\"ala@poczta.test\",\"subject\":\"Hej\"})",
            deliver(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:ala@poczta.test?subject=Hej"))))
        assertEquals("javascript:newCompositionBody('Hej')",
            deliver(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hej")))
        assertEquals("javascript:deleteMessage('m-2')", deliver(Intent().putExtra("messageToDeleteId", "m-2")))
        assertEquals("javascript:openMessage('m-3', 5)",
            deliver(Intent().putExtra("messageToShowId", "m-3").putExtra("folderToShowId", 5)))
        // folderToShowId without messageToShowId opens that folder. The value 0 opens the folder
        // list instead.
        assertEquals("javascript:openFolder(5)", deliver(Intent().putExtra("folderToShowId", 5)))
        // Sent from the settings screen, the folder-list intent also brings the activity back to
        // READY.
        activity.setAppState(AuthScreen.SETTINGS)
        assertEquals("javascript:openFoldersList()", deliver(Intent().putExtra("folderToShowId", 0)))
        assertEquals(AuthScreen.READY, activity.appState)
        Mailbox.deliver(activity, Intent().putExtra("snackbarToShowId", "Wysłano"))
        // The snackbar extra's text shows in the coordinator view; until waits for it to appear.
        AppRun.until { shows(activity.binding.coordinator, "Wysłano") }
        assertTrue(shows(activity.binding.coordinator, "Wysłano"))
    }

    private fun shows(view: android.view.View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun twoFactorBoardAndLogoutDialog() {
        val payload = """{"email":"jan@poczta.test","alertBody":"Potwierdź logowanie"}"""
        val activity = Mailbox.start()
        AppPrefs.setTwoFAPayload(payload)
        Mailbox.render(activity)
        // A payload stored before render is handed to the page verbatim, as a JS object literal.
        assertEquals("javascript:showTwoFactorBoard($payload)", Mailbox.commands.last())

        val other = """{"email":"ola@poczta.test","alertBody":"Potwierdź logowanie"}"""
        // A second payload with twoFALogout set shows a confirmation dialog before logging out.
        Mailbox.deliver(activity, Intent().putExtra("twoFAPayload", other).putExtra("twoFALogout", true))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Confirming logs out to the login form, with the e-mail field filled from the new
        // payload's email.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertEquals(AuthScreen.LOGIN, activity.appState)
        assertEquals("ola@poczta.test", activity.binding.loginView.binding.emailField.text)
    }
}
