/*
 * Tests the consent sync against the fake consent server behind AppRun. The app's start fetches
 * TCF data into the default shared preferences and polls the dynamic message; the tests then drive
 * an Rx TestScheduler to check the hourly poll and the one-minute retry after a failed fetch. The
 * test clock governs only timers made after setComputationSchedulerHandler, so each test installs
 * it before scheduling. The After hook resets the Rx plugins and ends the app process, so every
 * test starts from a fresh launch. The board tests follow a newer message version into
 * RodoActivity and check that accepting or closing it records that version.
 */
package consent

import testing.AppTest
import android.content.Context
import consent.sync.RodoScheduler
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import iwa.sdk.IwaSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.obsalix.rodo.ConsentPreferences
import pl.obsalix.rodo.ConsentType
import pl.obsalix.rodo.RodoActivity
import pl.obsalix.rodo.RodoManager
import pl.obsalix.rodo.ViewType
import pl.obsalix.rodo.dynamic.BoardData
import pl.obsalix.rodo.dynamic.pref.BoardPref
import testing.AppRun
import java.util.concurrent.TimeUnit

/** The consent data the app syncs with the consent server: the dynamic message poll and the IAB TCF values. */
class ConsentSyncTest : AppTest() {

    /** The Rx timers' clock, where a test needs to move it (installed for timers made from then on). */
    private val clock = TestScheduler()

    @After
    fun endProcess() {
        RxJavaPlugins.reset()
        AppRun.endProcess()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The TCF values are kept in the app's default preferences file, the file the IAB TCF keys are
     * conventionally read from.
     */
    private val tcf get() = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
    private val consents get() = ConsentPreferences.getInstance(app).prefs
    /**
     * Counts requests by path prefix; tests compare counts taken before and after an action, since
     * start already makes requests.
     */
    private fun requests(path: String) = AppRun.consent.requests.count { it.startsWith(path) }

    /** Starts the app as the phone does and waits for the TCF fetch and the message poll that its start makes. */
    private fun start() {
        AppRun.launch()
        // Both the TCF fetch and the message poll run asynchronously at start, so the test waits
        // until both results are stored.
        AppRun.until { tcf.contains("IABTCF_TCString") && BoardPref.dynamicMessageData != null }
        assertNotNull(BoardPref.dynamicMessageData)
    }

    /** Starts the message poll on the test clock and waits for its first answer. */
    private fun poll() {
        // Installed first, so the refresh timer scheduled below runs on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Cleared so that the wait below can end only on a fresh answer.
        BoardPref.dynamicMessageData = null
        RodoScheduler.scheduleRefresh(0)
        // triggerActions runs the work already due without moving the clock, so only the
        // zero-delay first poll fires.
        AppRun.until { clock.triggerActions(); BoardPref.dynamicMessageData != null }
    }

    @Test
    fun atStartTrackingIsSetTcfDataWrittenAndTheMessagePolledHourly() {
        start()
        // With nothing accepted, tracking gets both agreement flags at 0 and profiling off.
        assertEquals(setOf("an=0", "va=0"), IwaSdk.agree!!.split('&').toSet())
        assertEquals(false, IwaSdk.profilingAccepted)
        assertEquals("CQJ-no-AAAA.YAAAAAAAAAAA", tcf.getString("IABTCF_TCString", null))

        poll()
        assertEquals(AppRun.consent.currentVersion("obsalix"), BoardPref.dynamicMessageData!!.data.version)
        val query = AppRun.consent.requests.last { it.startsWith("/dynamic-message") }
        assertEquals("/dynamic-message?segment=obsalix&version=3.0.2&package=${app.packageName}&platform=android&lang=pl", query)
        val polls = requests("/dynamic-message")
        // 59 minutes after the first poll there is still no new request; one more minute, reaching
        // 60, sends exactly one.
        clock.advanceTimeBy(59, TimeUnit.MINUTES)
        AppRun.idle()
        assertEquals(polls, requests("/dynamic-message"))
        clock.advanceTimeBy(1, TimeUnit.MINUTES)
        AppRun.until { requests("/dynamic-message") > polls }
        assertEquals(polls + 1, requests("/dynamic-message"))
    }

    @Test
    fun tcfValuesFollowTheAdsPartnersConsent() {
        start()
        // One stale IABTCF_ key and one unrelated key are planted: the write removes IABTCF_ keys
        // the answer lacks and leaves other keys alone.
        tcf.edit().putString("IABTCF_Stale", "x").putBoolean("other", true).commit()
        // The ads-partners consent decides which TCF values the server answers with.
        consents.edit().putBoolean(ConsentType.ADS_PARTNERS.prefName, true).commit()
        ConsentScheduler.scheduleFetch(0)
        AppRun.until { tcf.getString("IABTCF_TCString", null) == "CQJ-yes-AAAA.YAAAAAAAAAAA" }
        assertEquals(300, tcf.getInt("IABTCF_CmpSdkID", 0))
        assertEquals("0110101", tcf.getString("IABTCF_VendorConsents", null))
        assertFalse(tcf.contains("IABTCF_Stale"))
        assertTrue(tcf.getBoolean("other", false))

        consents.edit().putBoolean(ConsentType.ADS_PARTNERS.prefName, false).commit()
        ConsentScheduler.scheduleFetch(0)
        AppRun.until { tcf.getString("IABTCF_TCString", null) == "CQJ-no-AAAA.YAAAAAAAAAAA" }
        assertFalse("a null value removes the key", tcf.contains("IABTCF_VendorConsents"))
    }

    @Test
    fun aFailedTcfFetchIsRetriedAMinuteLater() {
        start()
        // Cleared so the wait below can tell the retried fetch's write from the one made at start.
        tcf.edit().clear().commit()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Makes exactly the next one /consent-data request fail.
        AppRun.consent.failNext("/consent-data", 1)
        val fetches = requests("/consent-data")
        ConsentScheduler.scheduleFetch(0)
        AppRun.until { clock.triggerActions(); requests("/consent-data") > fetches }
        repeat(20) { AppRun.idle(); Thread.sleep(10) } // the error reaches the main thread, which sets the retry
        // At 59 seconds only the failed fetch has been made; the 60th second sends the retry,
        // which stores the data, two requests in all.
        clock.advanceTimeBy(59, TimeUnit.SECONDS)
        assertEquals(fetches + 1, requests("/consent-data"))
        assertFalse(tcf.contains("IABTCF_TCString"))
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        AppRun.until { tcf.contains("IABTCF_TCString") }
        assertEquals(fetches + 2, requests("/consent-data"))
    }

    @Test
    fun aNewerMessageFromThePollOpensTheDynamicBoardAndAcceptingStoresItsVersion() {
        start()
        // Records a first acceptance a minute ago; without one the dynamic board never opens (see
        // dynamicBoardRules).
        consents.edit().putBoolean("accept_clicked", true)
            .putLong("accept_timestamp_clicked", System.currentTimeMillis() / 1000 - 60).commit()
        // The current version counts as accepted, so the first poll opens no board.
        BoardPref.acceptedId = AppRun.consent.currentVersion("obsalix")
        poll()
        // Drains activities started so far, so the next read is the one the new version starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        val version = AppRun.consent.publish("obsalix")
        // An hour on the test clock triggers the next poll, which picks up the newly published
        // version.
        clock.advanceTimeBy(1, TimeUnit.HOURS)
        AppRun.until { BoardPref.dynamicMessageData?.data?.version == version }
        AppRun.idle()

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ViewType.DYNAMIC_VIEW, intent.getSerializableExtra("view_type_key"))
        val board = Robolectric.buildActivity(RodoActivity::class.java, intent).setup().get()
        val webView = board.rodoView.contentWebView
        val url = shadowOf(webView).lastLoadedUrl
        // Fetches the board's URL from the fake server to check it serves the published version.
        val (status, page) = AppRun.fetch(url)
        assertEquals(200, status)
        assertTrue(page, page.contains("version $version"))
        // The page load is reported finished before the accept click, as the web view would do.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        board.rodoView.acceptButton.performClick()
        assertEquals(version, BoardPref.acceptedId)
        assertTrue(board.isFinishing)
    }

    @Test
    fun dynamicBoardRules() {
        start()
        while (shadowOf(app).nextStartedActivity != null) continue
        val now = System.currentTimeMillis() / 1000
        // No acceptance has been recorded yet, so no board starts.
        RodoManager.showDynamicBoard(BoardData(5, AppRun.consent.baseUrl() + "board/dynamic?segment=obsalix&version=5", now))
        assertNull("not before the first board was accepted", shadowOf(app).nextStartedActivity)
        consents.edit().putBoolean("accept_clicked", true).putLong("accept_timestamp_clicked", now - 60).commit()
        // Its timestamp is 120 seconds back while the acceptance is 60 seconds back, so it is
        // older than the acceptance: nothing starts, yet version 5 is stored as accepted.
        RodoManager.showDynamicBoard(BoardData(5, AppRun.consent.baseUrl() + "board/dynamic?segment=obsalix&version=5", now - 120))
        assertNull("older than the acceptance", shadowOf(app).nextStartedActivity)
        assertEquals(5, BoardPref.acceptedId)
        // Version 6 with the current timestamp is newer than the acceptance, so the board opens.
        RodoManager.showDynamicBoard(BoardData(6, AppRun.consent.baseUrl() + "board/dynamic?segment=obsalix&version=6", now))
        val board = Robolectric.buildActivity(RodoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        board.rodoView.close()
        assertEquals("closing stores the version too", 6, BoardPref.acceptedId)
        assertTrue(board.isFinishing)
    }
}
