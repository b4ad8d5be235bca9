/*
 * Robolectric tests for attachments. Each test logs in through the app's real web view, then calls
 * the MobileAppConnector bridge as the mailbox page would. Picks, shares, permission results and
 * download-manager events are fed to MainActivity, and the tests assert on the javascript:
 * commands the app sends, which a Timber tree records in order. Uploads finish asynchronously, so
 * tests poll the main looper until enableAutosave arrives. Tests that lower Build.VERSION.SDK_INT
 * rely on the After hook to restore it.
 */
package app.attachment

import testing.AppTest
import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.TextView
import app.login.data.SingleDomainLoginData
import app.main.AuthScreen
import app.main.MainActivity
import app.webapp.Mailbox
import app.webapp.WebAppInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.IntLauncherActivity
import testing.AppRun
import timber.log.Timber
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

/** Attaching picked or shared files (upload to the stand-in server), downloading and opening attachments. */
class AttachmentsTest : AppTest() {

    /** The javascript: commands the app sent the page, in order. */
    private val commands = ArrayList<String>()
    /**
     * Relies on the app logging each loaded URL as "loadUri: " followed by the URL. Only
     * javascript: URLs are kept, with the prefix stripped, so entries read like
     * javascript:enableAutosave().
     */
    private val recorder = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (message.startsWith("loadUri: javascript:")) commands.add(message.removePrefix("loadUri: "))
        }
    }
    /**
     * Captured when the instance is built. JUnit builds a fresh instance per test, so this is the
     * real level before any test overrides it.
     */
    private val sdk = Build.VERSION.SDK_INT

    @Before
    fun record() = Timber.plant(recorder)

    @After
    fun endProcess() {
        // Restores the level that three of the tests lower to 28, so later tests in the same JVM
        // see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }

    /**
     * Returns the object the app registered as MobileAppConnector. Calling its methods plays the
     * page script calling into the app.
     */
    private fun bridge(activity: MainActivity) =
        shadowOf(activity.requireWebView()).getJavascriptInterface("MobileAppConnector") as WebAppInterface

    /** Logs in through MailWebView.login and plays the /auth form POST as the web view would (its session cookie). */
    private fun mailbox(intent: Intent? = null): MainActivity {
        // the phone's download provider, which the download manager needs
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
            PackageInfo().apply { packageName = "com.android.providers.downloads"; applicationInfo = ApplicationInfo() })
        val activity = AppRun.launch(intent)
        AppRun.runUntil(activity, AuthScreen.LOGIN)
        val webView = activity.requireWebView()
        webView.login(SingleDomainLoginData("jan.kowalski", "poczta.test", "Tajne.Haslo1", null))
        // login only prepares a request on the web view, which loads nothing under Robolectric.
        // The helper therefore sends that request itself.
        val request = webView.currentRequest!!
        val connection = URL(request.url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 with its Location and Set-Cookie headers can be
        // read and handed to the app.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(request.url))
        connection.outputStream.use { it.write(request.postData!!) }
        assertEquals(302, connection.responseCode)
        // Matches Set-Cookie case-insensitively and stores every value for the auth URL. Later
        // page, upload and download calls then carry the session.
        connection.headerFields.filterKeys { "Set-Cookie".equals(it, true) }.values.flatten()
            .forEach { CookieManager.getInstance().setCookie(request.url, it) }
        // Passes the 302's target to the app as the web view's redirect.
        Mailbox.redirect(activity, connection.getHeaderField("Location"))
        // Sends the tokens as the mailbox page would, then reports the first render. After that
        // the app is awaited in READY.
        bridge(activity).initData("""{"acnToken":"acn-2","arnToken":"arn-2"}""")
        bridge(activity).renderReady(0)
        AppRun.runUntil(activity, AuthScreen.READY)
        return activity
    }

    /** A file the user picks or shares. */
    private fun file(name: String, text: String): Uri =
        Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeText(text) })

    /** The attach list entries of the ATTACHMENT_FINISH_UPLOAD commands (decoded from the page calls). */
    private fun uploaded() = commands.filter { it.startsWith("javascript:attachmentFinishUpload(") }

    /** Waits for the upload's end without moving the clock, so its message is still on screen. */
    private fun waitForUpload() {
        // Polls at most 1500 times with 10 ms sleeps, about 15 s of wall time. idle() runs only
        // tasks already due and does not move the paused clock. If enableAutosave never comes, the
        // loop returns quietly and the following assertions fail instead.
        repeat(1500) {
            // enableAutosave is taken as the last command of every outcome: a finished upload, a
            // refused or cancelled upload, and a cancelled pick.
            if (commands.lastOrNull() == "javascript:enableAutosave()") return
            shadowOf(Looper.getMainLooper()).idle()
            // The real sleep gives the upload's background work time to post its result to the
            // main looper.
            Thread.sleep(10)
        }
    }

    private fun assertSnackbar(activity: Activity, text: Int) {
        val expected = activity.getString(text)
        // Compares the text actually seen, so a failure shows what was on screen rather than just
        // "false".
        assertEquals(expected, snackbar(activity, expected))
    }

    /** The snackbar text on screen once [expected] shows, else the last seen. */
    private fun snackbar(activity: Activity, expected: String): String? {
        // Searches the view tree depth-first for the Material snackbar text view; the first match
        // in child order wins.
        fun find(view: View): TextView? = when {
            view.id == com.google.android.material.R.id.snackbar_text -> view as TextView
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var seen: String? = null
        // The lambda is retried until it returns true. seen keeps the latest text, so a timeout
        // still reports it.
        AppRun.until { seen = find(activity.window.decorView)?.text?.toString(); seen == expected }
        return seen
    }

    /** The file picker the app started, if any (other screens started for a result are passed over). */
    private fun picker(activity: MainActivity) =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .firstOrNull { it.intent.action == Intent.ACTION_GET_CONTENT }

    /** Picks what the picker started for request code 1 returns. */
    private fun pick(activity: MainActivity, resultCode: Int, data: Intent?) {
        // picker() drains the queue of started-for-result intents up to the GET_CONTENT one.
        // Intents it passes are gone for later calls.
        val picker = picker(activity)!!
        // The picker must have been started with request code 1; the result is delivered under the
        // same intent so the app matches it to that call.
        assertEquals(1, picker.requestCode)
        shadowOf(activity).receiveResult(picker.intent, resultCode, data)
    }

    @Test
    fun pickedFilesAreUploadedAndHandedToThePage() {
        val activity = mailbox()
        // The page's call gives a uid, the message id and the bytes the message already holds,
        // here 0.
        bridge(activity).onChooseFiles("uid-1", "msg-7", 0)
        AppRun.idle()
        val picked = Intent().apply {
            // Two files are sent through ClipData, the multi-select form of a picker result.
            clipData = ClipData.newUri(activity.contentResolver, "a", file("notes.txt", "first file"))
            clipData!!.addItem(ClipData.Item(file("plan.txt", "the second one")))
        }
        pick(activity, Activity.RESULT_OK, picked)
        waitForUpload()

        val entries = uploaded()
        assertEquals(2, entries.size)
        // Sizes are byte counts: "first file" is 10 bytes and "the second one" is 14.
        assertTrue(entries[0], entries[0].contains("\"name\":\"notes.txt\",\"size\":10"))
        assertTrue(entries[1], entries[1].contains("\"name\":\"plan.txt\",\"size\":14"))
        // The attach list is inlined into the call as a JavaScript object literal.
        assertTrue(entries[0].startsWith("javascript:attachmentFinishUpload({\"attach\": {\"list\": [{"))
    }

    @Test
    fun sharedFilesAreUploadedWhenThePageAsksForAttachments() {
        // An ACTION_SEND_MULTIPLE aimed at the launcher activity. Its streams are held until the
        // page asks for attachments.
        val share = Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf")
            .setClass(RuntimeEnvironment.getApplication(), IntLauncherActivity::class.java)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(file("shared.pdf", "shared text")))
        val activity = mailbox(share)
        // A share first opens an empty composition on the page.
        assertTrue(commands.toString(), commands.contains("javascript:newCompositionEmpty()"))
        bridge(activity).onChooseFiles("uid-1", "msg-8", 0)
        waitForUpload()

        // No picker is started, because the shared file is used instead of asking the user.
        assertNull(picker(activity))
        assertEquals(1, uploaded().size)
        assertTrue(uploaded()[0], uploaded()[0].contains("\"name\":\"shared.pdf\",\"size\":11"))
        // After the shared files are used, the intent's action becomes VIEW, so the next
        // onChooseFiles opens the picker again.
        assertEquals(Intent.ACTION_VIEW, activity.intent.action)
    }

    @Test
    fun aTextFileSharedWithoutTextIsUploaded() {
        // A text/plain share with a stream but no EXTRA_TEXT is handled as a file, not as body
        // text.
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .setClass(RuntimeEnvironment.getApplication(), IntLauncherActivity::class.java)
            .putExtra(Intent.EXTRA_STREAM, file("shared.txt", "shared text"))
        val activity = mailbox(share)
        assertTrue(commands.toString(), commands.contains("javascript:newCompositionEmpty()"))
        bridge(activity).onChooseFiles("uid-1", "msg-8", 0)
        waitForUpload()
        // single() also proves that exactly one upload happened.
        assertTrue(uploaded().toString(), uploaded().single().contains("\"name\":\"shared.txt\",\"size\":11"))
    }

    @Test
    fun overTheCapNothingIsSent() {
        val activity = mailbox()
        // over the 100 MiB cap with what the message already has
        bridge(activity).onChooseFiles("uid-1", "msg-7", 100 * 1024 * 1024)
        AppRun.idle()
        pick(activity, Activity.RESULT_OK, Intent().setData(file("big.txt", "one byte too many")))
        waitForUpload()
        assertSnackbar(activity, R.string.upload_task_upload_limit_exceeded)
        assertTrue(uploaded().isEmpty())

        // The 3 s of clock removes the first snackbar, so the second check cannot match the old
        // one.
        AppRun.idle(3000) // the message ends
        commands.clear()
        // one file over 2 GiB (sparse: it takes no disk)
        val huge = File(RuntimeEnvironment.getApplication().cacheDir, "huge.iso")
        // 3L shl 30 is 3 × 2^30 bytes, or 3 GiB, over the limit even with nothing already used.
        RandomAccessFile(huge, "rw").use { it.setLength(3L shl 30) }
        bridge(activity).onChooseFiles("uid-1", "msg-7", 0)
        AppRun.idle()
        pick(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(huge)))
        waitForUpload()
        // Deleted before the assertions, so a failing assertion does not leave the 3 GiB file in
        // the cache.
        huge.delete()
        assertSnackbar(activity, R.string.upload_task_upload_limit_exceeded)
        assertTrue(uploaded().isEmpty())
    }

    @Test
    fun uploadErrorPaths() {
        val activity = mailbox()
        // a cancelled pick turns autosave back on
        bridge(activity).onChooseFiles("uid-1", "msg-7", 0)
        AppRun.idle()
        pick(activity, Activity.RESULT_CANCELED, null)
        assertEquals("javascript:enableAutosave()", commands.last())


        // a session the server does not know: it refuses the upload
        CookieManager.getInstance().setCookie(AppRun.server.baseUrl(), "arn=expired")
        commands.clear()
        bridge(activity).onChooseFiles("uid-1", "msg-7", 0)
        AppRun.idle()
        pick(activity, Activity.RESULT_OK, Intent().setData(file("late.txt", "late")))
        waitForUpload()
        assertTrue(uploaded().isEmpty())
        assertSnackbar(activity, R.string.upload_task_upload_error)
        AppRun.idle(3000) // the message ends before the next one shows, so that one never waits in the queue

        // no cookies for the upload host at all: nothing is sent
        CookieManager.getInstance().removeAllCookies(null)
        commands.clear()
        bridge(activity).onChooseFiles("uid-1", "msg-7", 0)
        AppRun.idle()
        pick(activity, Activity.RESULT_OK, Intent().setData(file("none.txt", "none")))
        waitForUpload()
        assertTrue(uploaded().isEmpty())
        // The no-cookie case shows the cancelled message, not the error one, so the two refusals
        // are told apart.
        assertSnackbar(activity, R.string.upload_task_upload_canceled)
    }

    @Test
    fun readPermissionOnOlderSystems() {
        val activity = mailbox()
        // Set after login, so only the pick runs at level 28; there the app asks for read
        // permission before using the picked file.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        bridge(activity).onChooseFiles("uid-1", "msg-9", 0)
        AppRun.idle()
        pick(activity, Activity.RESULT_OK, Intent().setData(file("asked.txt", "asked")))
        val asked = shadowOf(activity).lastRequestedPermission
        // Code 2 is the read request; the download write request uses code 1.
        assertEquals(2, asked.requestCode)
        assertEquals(listOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())

        // denied: its message, and nothing is uploaded
        activity.onRequestPermissionsResult(2, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertSnackbar(activity, R.string.read_storage_permission_wording)
        assertTrue(uploaded().isEmpty())

        // granted: the pending attachment is uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(2, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitForUpload()
        assertTrue(uploaded().toString(), uploaded().single().contains("\"name\":\"asked.txt\""))
    }

    private fun downloads() = RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Builds an attachment URL whose f parameter is report..pdf; the saved file is expected to be
     * named report.pdf.
     */
    private fun attachmentUrl() =
        AppRun.server.baseUrl() + "getattach,mimetype,application%2Fpdf,msg-7?f=report..pdf&uid=uid-1"

    @Test
    fun anAttachmentIsDownloadedWithTheSessionCookie() {
        val activity = mailbox()
        val webView = activity.requireWebView()
        // Fires the web view's download listener with the PDF mime type and a length of 10, as a
        // tapped attachment link would.
        shadowOf(webView).downloadListener.onDownloadStart(attachmentUrl(), null, null, "application/pdf", 10)

        // enqueued() waits for the app's download id; the shadow DownloadManager then returns the
        // request the app built.
        val request = shadowOf(shadowOf(downloads()).getRequest(enqueued(activity)))
        assertEquals(attachmentUrl(), request.uri.toString())
        // The request must carry the CookieManager cookie for that URL, so the server sees the
        // session.
        assertEquals(CookieManager.getInstance().getCookie(attachmentUrl()),
            request.requestHeaders.single { it.first == "Cookie" }.second)
        // The double dot of the f name does not survive in the destination file name.
        assertEquals("report.pdf", request.destination.lastPathSegment)
    }

    @Test
    fun downloadPermissionAndDisabledDownloads() {
        val activity = mailbox()
        val webView = activity.requireWebView()
        // API 23-28: write permission first (request code 1), the download is retried after the grant
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        // At level 28 without the write permission, downloadFile only asks for it, with request
        // code 1, and enqueues nothing.
        webView.downloadFile(attachmentUrl())
        assertEquals(1, shadowOf(activity).lastRequestedPermission.requestCode)
        assertEquals(0, shadowOf(downloads()).requestCount)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(1, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Waits for the download the app retries after the grant.
        enqueued(activity)
        assertEquals(1, shadowOf(downloads()).requestCount)

        // the downloads provider switched off: its message and its settings screen
        activity.packageManager.setApplicationEnabledSetting("com.android.providers.downloads",
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0)
        webView.downloadFile(attachmentUrl())
        assertSnackbar(activity, R.string.native_download_error_manage)
        // The app opens the download provider's details screen through a package: URI.
        assertEquals(Uri.parse("package:com.android.providers.downloads"),
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data)
        // Still 1, because no request is enqueued while the provider is disabled.
        assertEquals(1, shadowOf(downloads()).requestCount)
    }

    /** The id of the download the app enqueued (its completion receiver waits for it). */
    private fun enqueued(activity: MainActivity): Long {
        // pendingDownloads is keyed by download id. The wait ends once the app has enqueued, and
        // single() fails if there is more than one.
        val pending = activity.requireWebView().downloadHelper.completionReceiver.pendingDownloads
        AppRun.until { pending.isNotEmpty() }
        return pending.keys.single()
    }

    /** Downloads an attachment and lets the download manager report it finished. */
    private fun finishedDownload(activity: MainActivity) {
        activity.requireWebView().downloadFile(attachmentUrl())
        val id = enqueued(activity)
        // Marks the shadow request successful, so the app's status query finds it done.
        shadowOf(shadowOf(downloads()).getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
        // Sends the broadcast the system sends when a download ends; the receiver matches it to
        // the pending entry by id.
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Runs the receiver's follow-up work on the main looper.
        AppRun.idle()
    }

    @Test
    fun aFinishedDownloadIsOpened() {
        val activity = mailbox()
        // API 28: the download manager gives no uri of its own, the app's FileProvider makes one
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // as on a phone, the public Downloads folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        finishedDownload(activity)

        val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // Expects a content URI from the app's FileProvider authority, with the downloads path and
        // the saved name.
        assertEquals("content://pl.int.poczta.provider/downloads/report.pdf", view.data.toString())
        // The viewer is granted read access to the content URI.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun aDownloadNoAppOpensBringsTheAppBackWithAMessage() {
        val activity = mailbox()
        // With activity checks on, starting an activity that nothing resolves throws, as on a
        // phone with no app for the file.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        finishedDownload(activity)

        val back = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Instead of the viewer, the app restarts its launcher activity.
        assertEquals(IntLauncherActivity::class.java.name, back.component!!.className)
        // The extra carries the resolved message text, not a resource id.
        assertEquals(activity.getString(R.string.error_google_networkError), back.getStringExtra("snackbarToShowId"))
    }
}
