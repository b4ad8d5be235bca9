/*
 * Covers the RodoActivity consent boards and RodoManager's queries. Consent choices are stored in
 * ConsentPreferences and mirrored into IwaSdk.agree as a &-joined string of key=value pairs. The
 * board helper drains the main screen's started-for-result intents until it finds a RodoActivity
 * one, then builds that activity. playPage fetches the board's URL from the test consent server
 * and reports the page finished, which enables accepting. The tests follow the first-start board
 * after the mailbox renders, the showIfNeeded rules, the settings board, load failures with retry
 * and close, and the tracking state codes.
 */
package pl.obsalix.rodo

import testing.AppTest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import androidx.appcompat.app.AlertDialog
import app.main.AuthScreen
import app.main.MainActivity
import app.webapp.Mailbox
import com.gemius.sdk.audience.AudienceEvent
import iwa.sdk.IwaSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.obsalix.poczta.activity.fragments.SettingsFragment
import pl.obsalix.poczta.activity.fragments.SettingsNestedFragment
import testing.AppRun
import java.util.concurrent.TimeUnit

/** The consent boards (RodoActivity) as the app opens them, and the consent queries other parts make. */
class ConsentBoardTest : AppTest() {

    /**
     * Getters, so every use reads the current application and preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val consents get() = ConsentPreferences.getInstance(app).prefs
    /**
     * Splitting into a set makes the checks independent of the order of the pairs.
     */
    private fun agree() = IwaSdk.agree!!.split('&').toSet()

    /** The board the main screen asked for (started for its result), opened as the system would. */
    private fun board(main: MainActivity): Pair<Intent, RodoActivity>? {
        // generateSequence stops at the first null, so activities started earlier than the board
        // are skipped; the result is null when no board was asked for.
        val intent = generateSequence { shadowOf(main).nextStartedActivityForResult?.intent }
            .firstOrNull { it.component?.className == RodoActivity::class.java.name } ?: return null
        return intent to Robolectric.buildActivity(RodoActivity::class.java, intent).setup().get()
    }

    /** Plays the board page: sends the WebView's request to the consent server and reports the page finished. */
    private fun playPage(board: RodoActivity): String {
        val webView = board.rodoView.contentWebView
        val url = shadowOf(webView).lastLoadedUrl
        // The WebView loads nothing under Robolectric, so the page is fetched by hand; the URL
        // serves as the assertion message.
        val (status, page) = AppRun.fetch(url)
        assertEquals(url, 200, status)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        return page
    }

    @Test
    fun theFirstStartBoardFollowsTheRenderedMailboxAndAcceptingSavesTheChoices() = try {
        val main = Mailbox.open()
        // Counts the audience events so far; none may be added before accepting.
        val audience = AudienceEvent.SENT.size
        val (intent, board) = board(main)!!
        assertEquals(ViewType.SPLASH_COOKIES_VIEW, board.viewType)
        val page = playPage(board)
        assertTrue(page, page.contains("name=\"s_an\" onchange") && page.contains("name=\"s_va\" onchange"))
        assertTrue(shadowOf(board.rodoView.contentWebView).lastLoadedUrl.contains("color=2599b9"))
        assertTrue(board.rodoView.acceptButton.isEnabled)

        // Ticking the voice assistant box sends nothing by itself; accepting then sends exactly
        // one audience event and stores analytics and the voice assistant as on ("an=1" and
        // "va=1").
        board.rodoView.changeCheckbox("s_va", true)
        assertEquals("no analytics before consent", audience, AudienceEvent.SENT.size)
        board.rodoView.acceptButton.performClick()
        assertTrue(board.isFinishing)
        assertEquals(audience + 1, AudienceEvent.SENT.size)
        assertTrue(RodoManager.isAnalyticsEnabled() && RodoManager.isVoiceAssistantEnabled())
        assertEquals(setOf("an=1", "va=1"), agree())
        // After the board's result comes back, a page view named MainActivity is counted.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        assertEquals("MainActivity", IwaSdk.pageViews.last())

        // A second render must not ask again, since the board has already been shown.
        Mailbox.bridge(main).renderReady(0)
        AppRun.idle()
        assertNull("asked once", board(main))
    } finally {
        Mailbox.close()
    }

    @Test
    fun showIfNeededRules() {
        val main = AppRun.launch()
        AppRun.runUntil(main, AuthScreen.LOGIN)
        // asks reports whether showIfNeeded opened a board.
        fun asks() = RodoManager.showIfNeeded(main, main.imagePickerLauncher)
        // Seconds, to match the stored board timestamps.
        val now = System.currentTimeMillis() / 1000
        consents.edit().putBoolean(ConsentType.ANALYTICS.prefName, true).commit()
        assertTrue("the first display is always shown", asks())
        consents.edit().putBoolean("first_time_display", true).commit()
        assertFalse("every required consent given", asks())
        // is_checkbox_changed marks a choice the user made, so analytics off now counts as a
        // refused required consent.
        consents.edit().putBoolean(ConsentType.ANALYTICS.prefName, false).putBoolean("is_checkbox_changed", true).commit()
        // Drains earlier starts, so board() picks up the enable-all board started by the next
        // call.
        while (shadowOf(main).nextStartedActivityForResult != null) continue
        assertTrue("a required consent was turned off", asks())
        assertEquals(ViewType.SPLASH_ENABLE_ALL_VIEW, board(main)!!.second.viewType)
        // 29 days is 2,505,600 s, inside the 30-day wait, so nothing is shown; 31 days, 2,678,400
        // s, is past it, so the board is asked for again.
        consents.edit().putLong("view_splash_enable_all_board_timestamp", now - TimeUnit.DAYS.toSeconds(29)).commit()
        assertFalse("enable-all shown within 30 days", asks())
        consents.edit().putLong("view_splash_enable_all_board_timestamp", now - TimeUnit.DAYS.toSeconds(31)).commit()
        assertTrue("enable-all shown over 30 days ago", asks())
        // Analytics on with only the voice assistant off asks nothing.
        consents.edit().putBoolean(ConsentType.ANALYTICS.prefName, true).putBoolean(ConsentType.VOICE_ASSISTANT.prefName, false).commit()
        assertFalse("the voice assistant is not required", asks())
    }

    @Test
    fun thePrivacySettingsBoardFromNestedSettingsThenTheEnableAllBoard() {
        val main = AppRun.launch()
        AppRun.runUntil(main, AuthScreen.LOGIN)
        // Preset as if the first board had been accepted with analytics on.
        consents.edit().putBoolean("first_time_display", true).putBoolean("accept_clicked", true)
            .putBoolean(ConsentType.ANALYTICS.prefName, true).commit()
        main.setAppState(AuthScreen.SETTINGS)
        AppRun.idle()
        val settings = main.supportFragmentManager.fragments.first { it is SettingsFragment } as SettingsFragment
        // Clicks go straight to onPreferenceTreeClick on the fragments found, not through
        // performClick.
        settings.onPreferenceTreeClick(settings.findPreference("privacyPolicySettings")!!)
        AppRun.idle()
        val nested = main.supportFragmentManager.fragments.first { it is SettingsNestedFragment } as SettingsNestedFragment
        nested.onPreferenceTreeClick(nested.findPreference("privacyPolicySettings")!!)
        val (_, board) = board(main)!!
        assertEquals(ViewType.SETTINGS_VIEW, board.viewType)
        assertTrue(playPage(board).contains("name=\"s_an\" checked"))
        // Unticking saves at once, without accepting: analytics reads off and agree holds "an=0".
        board.rodoView.changeCheckbox("s_an", false)
        assertFalse(RodoManager.isAnalyticsEnabled())
        assertTrue(agree().contains("an=0"))
        board.rodoView.close()
        assertTrue(board.isFinishing)

        // Closing the board with analytics refused makes showIfNeeded ask again, this time with
        // the enable-all page, which lists analytics but not the voice assistant.
        assertTrue(RodoManager.showIfNeeded(main, main.imagePickerLauncher))
        val (_, enableAll) = board(main)!!
        assertEquals(ViewType.SPLASH_ENABLE_ALL_VIEW, enableAll.viewType)
        val page = playPage(enableAll)
        assertTrue(page, page.contains("name=\"s_an\" onchange") && !page.contains("s_va"))
        enableAll.rodoView.acceptButton.performClick()
        assertTrue(RodoManager.isAnalyticsEnabled())
        assertTrue(agree().contains("an=1"))
        assertTrue(enableAll.isFinishing)
    }

    @Test
    fun aBoardThatFailsToLoadOffersRetryAndClose() {
        val main = AppRun.launch()
        AppRun.runUntil(main, AuthScreen.LOGIN)
        RodoManager.showIfNeeded(main, main.imagePickerLauncher)
        val (_, board) = board(main)!!
        val webView = board.rodoView.contentWebView
        val client = shadowOf(webView).webViewClient
        // Fetches the URL and, as the WebView would, reports an HTTP error status to the client;
        // mainFrame tells the board page apart from a sub-resource.
        fun load(url: String, mainFrame: Boolean) {
            val (status, page) = AppRun.fetch(url)
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = mainFrame
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            if (status >= 400) client.onReceivedHttpError(webView, request,
                WebResourceResponse("text/html", "utf-8", status, "Error", emptyMap(), page.byteInputStream()))
        }
        fun failToLoad() {
            // The consent server fails the next /board request once.
            AppRun.consent.failNext("/board", 1)
            load(shadowOf(webView).lastLoadedUrl, true)
        }
        // A failing favicon is not the main frame, so no dialog may appear.
        load(AppRun.consent.baseUrl() + "favicon.ico", false)
        assertNull("a missing asset is no failed board", ShadowDialog.getLatestDialog())
        failToLoad()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(board.rodoView.acceptButton.isEnabled)
        // Retry hides the dialog and reloads; once the page is played again, accepting is enabled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertFalse(dialog.isShowing)
        playPage(board)
        assertTrue(board.rodoView.acceptButton.isEnabled)

        // A second failure shows the same dialog again; its negative button closes the board.
        failToLoad()
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppRun.idle()
        assertTrue(board.isFinishing)
    }

    @Test
    fun consentQueriesOfOtherParts() {
        AppRun.launch()
        assertFalse(RodoManager.isAnalyticsEnabled())
        // Before any choice, analytics is off and the tracking state is "5".
        assertEquals("5", RodoManager.getTrackingState().second)
        assertFalse(RodoManager.isVoiceAssistantEnabled())
        RodoManager.enableVoiceAssistant()
        assertTrue(RodoManager.isVoiceAssistantEnabled())
        assertTrue(agree().contains("va=1"))
        consents.edit().putBoolean("accept_clicked", true).commit()
        // Once accepted with no box changed, the state is "1"; after a change the own and partner
        // ads consents map to "1" for both, "2" for own only, "3" for partners only and "4" for
        // neither.
        assertEquals("1", RodoManager.getTrackingState().second)
        val state = { own: Boolean, partners: Boolean ->
            consents.edit().putBoolean("is_checkbox_changed", true).putBoolean(ConsentType.ADS_OBSALIX.prefName, own)
                .putBoolean(ConsentType.ADS_PARTNERS.prefName, partners).commit()
            RodoManager.getTrackingState().second
        }
        assertEquals(listOf("1", "2", "3", "4"), listOf(state(true, true), state(true, false), state(false, true), state(false, false)))
    }
}
