/*
 * Tests the push path from a Firebase data message to the notification shade, the page and the
 * token-registration work, with Robolectric playing the phone. Each push builds the messaging
 * service and calls onMessageReceived directly, as FCM would. Results are read from the shadow
 * NotificationManager, from the web view's last loaded URL when the app is in front, or from
 * NotificationBuilder's stored mail ids. Whether a mail is shown depends on the logged-in account,
 * app visibility, channel importance and the push process, and each test sets these before
 * pushing. Token work is enqueued through WorkManager but started by hand.
 */
package pl.obsalix.msb.messaging.gms

import testing.AppTest
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Process
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import app.attachment.AppPrefs
import app.attachment.NotificationBuilder
import app.main.AuthScreen
import app.main.MainActivity
import app.push.ActionCallback
import app.push.FcmRegisterCallback
import channels.NotificationChannels
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import config.ConfigHolder
import iwa.sdk.IwaSdk
import json.GsonHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.obsalix.poczta.NextApplication
import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.IntLauncherActivity
import pl.obsalix.poczta.auth.api.pojo.`in`.STokenData
import pl.obsalix.poczta.fmc.FCMRegisterWork
import platform.PlatformImplementation
import testing.AppRun
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.Executors

/** The push service as FCM drives it, from the app's start; the tests play the push server and the phone. */
class PushTest : AppTest() {

    /** The app's memory of being on screen outlives an app run in this JVM. */
    @Before
    fun inBackground() = AppPrefs.setAppVisible(false)

    private val app get() = RuntimeEnvironment.getApplication()
    private val shown get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * All mail shares this one notification id, so a second mail updates the same notification
     * instead of adding another.
     */
    private val mailNotification: Notification? get() = shown.getNotification(762983)

    private fun logIn() {
        // Logging in means a login and token data in the session prefs; a mail push is shown only
        // when its email matches this login.
        ConfigHolder.session.pref.login = "jan@poczta.test"
        ConfigHolder.session.pref.tokenData = GsonHelper.toJson(STokenData("access", "refresh"))
    }

    /**
     * The key is a string resource id, resolved to the preference key before writing.
     */
    private fun setting(key: Int, on: Boolean) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), on).apply()

    /**
     * A freshly created service for every push, as when FCM starts it.
     */
    private fun service() = Robolectric.buildService(GMSMessagingService::class.java).create().get()

    /** What FCM does with a data message: starts the service and hands it the message. */
    private fun push(vararg data: Pair<String, String>) =
        service().onMessageReceived(RemoteMessage.Builder("1234@fcm.googleapis.com").setData(mapOf(*data)).build())

    /**
     * The id also goes into the subject, and unseenTotal 3 becomes the notification's number.
     */
    private fun mail(id: String, folder: String = "1") = push("type" to "MAIL", "email" to "jan@poczta.test",
        "mailId" to id, "folderId" to folder, "senderName" to "Ala", "subject" to "Temat $id", "unseenTotal" to "3")

    private fun twoFA(type: String, email: String = "jan@poczta.test") = push("type" to type, "email" to email,
        "alertTitle" to "Logowanie", "alertBody" to "Potwierdź logowanie", "alertButton" to "Pokaż")

    private fun title(n: Notification) = n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString()

    private fun lastPage(activity: MainActivity) = shadowOf(activity.requireWebView()).lastLoadedUrl

    private fun runUntil(done: () -> Boolean) {
        // Polls up to 300 times, sleeping 10 ms each, about three seconds, then returns without
        // failing; the caller's assertion reports a timeout.
        repeat(300) { if (!done()) { AppRun.idle(); Thread.sleep(10) } }
    }

    @Test
    fun aNewMailInTheBackgroundIsShownWithReplyAndDelete() {
        logIn()
        mail("42")
        val n = mailNotification!!
        // A mail in folder 1 goes to the secondary channel.
        assertEquals(NotificationChannels.CHANNEL_SECONDARY, n.channelId)
        assertEquals("Ala", title(n))
        assertEquals(listOf("Odpowiedz", "Usuń"), n.actions.map { it.title.toString() })
        assertEquals(3, n.number)
        // The big text prefixes the subject with the folder name in brackets and ends with a
        // newline, since the push carries no snippet.
        assertEquals("[Odebrane] Temat 42\n", n.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString()) // no snippet
        assertEquals("42", shadowOf(n.contentIntent).savedIntent.getStringExtra("messageToShowId"))
        // A new builder still reads the mail's id, so the stored ids outlive the notification
        // object.
        assertEquals(listOf("42"), NotificationBuilder().notificationData.mailIds.toList())
    }

    @Test
    fun severalMailsAreListedInOneNotification() {
        logIn()
        mail("42")
        mail("43")
        val n = mailNotification!!
        // Two mails collapse into one notification with a counting title, one line per mail and no
        // actions.
        assertEquals("Nowe wiadomości: 2", title(n))
        assertEquals(2, n.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES)!!.size)
        assertNull(n.actions)
    }

    @Test
    fun mailIsDroppedForAnotherAccountNobodyLoggedInOrTheOpenApp() {
        // Pushed before any login, so this mail is dropped.
        mail("42")
        logIn()
        // A push for another account than the logged-in one is dropped.
        push("type" to "MAIL", "email" to "ola@poczta.test", "mailId" to "43")
        // A push carrying reregister is dropped too, even for the logged-in account.
        push("type" to "MAIL", "email" to "jan@poczta.test", "mailId" to "44", "reregister" to "1")
        // With the app visible, the mail is not shown either.
        AppPrefs.setAppVisible(true)
        mail("45")
        assertNull(mailNotification)
    }

    @Test
    fun aMutedChannelDropsOnlyItsFolders() {
        logIn()
        val manager = app.getSystemService(NotificationManager::class.java)!!
        // Muting the primary channel drops the mail in the folder below, while folder 1 on another
        // channel is still stored.
        manager.getNotificationChannel(NotificationChannels.CHANNEL_PRIMARY).importance = NotificationManager.IMPORTANCE_NONE
        mail("42", folder = "8388608")
        assertNull(mailNotification)
        mail("43", folder = "1")
        assertEquals(listOf("43"), NotificationBuilder().notificationData.mailIds.toList())
    }

    @Test
    fun quietHoursSilenceSoundAndVibration() {
        setting(R.string.notifications_vibration, true)
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        AppPrefs.setQuietHoursStart((hour + 23) % 24, 0) // from an hour ago to two hours on
        AppPrefs.setQuietHoursEnd((hour + 2) % 24, 0)
        // Android 8+ takes sound and vibration from the channel: a builder without one shows the rule
        @Suppress("DEPRECATION")
        val alert = { NotificationCompat.Builder(app).also { NotificationBuilder().applyAlertEffects(it) }.build() }
        // Inside quiet hours the built notification has neither sound nor vibration.
        assertNull(alert().sound)
        assertNull(alert().vibrate)
        AppPrefs.setQuietHoursStart((hour + 12) % 24, 0) // a range within one day that leaves now out
        // With the hour at 10, quiet hours run from 22:00 to 23:00, which leaves now out.
        AppPrefs.setQuietHoursEnd((hour + 12) % 24 + 1, 0)
        assertEquals(AppPrefs.getRingtone(), alert().sound)
        // Outside quiet hours the ringtone plays and the vibration switch gives the pattern 100,
        // 500, 500 ms.
        assertEquals(listOf(100L, 500L, 500L), alert().vibrate.toList())
        setting(R.string.notifications_vibration, false) // vibration has its own switch, apart from the reminder
        setting(R.string.notification_reminder, true)
        // With the vibration switch off there is no vibration, even with the reminder on.
        assertNull(alert().vibrate)
        AppPrefs.setQuietHoursStart((hour + 23) % 24, 0) // now within quiet hours again, but they are switched off
        AppPrefs.setQuietHoursEnd((hour + 2) % 24, 0)
        setting(R.string.notifications_quiet_hours, false)
        assertEquals(AppPrefs.getRingtone(), alert().sound)
    }

    @Test
    fun aMailWithoutAnIdIsCountedAndShown() {
        AppRun.launch() // a screen was seen: pushes are counted at once
        AppPrefs.setAppVisible(false)
        logIn()
        val events = IwaSdk.events.size
        // A mail without a mailId carries a sender address instead and is still shown.
        push("type" to "MAIL", "email" to "jan@poczta.test", "senderAddr" to "ala@poczta.test", "subject" to "Bez id")
        // Since a screen was seen, the push is recorded at once as a tracking event.
        assertTrue(IwaSdk.events.drop(events).contains(listOf("powiadomienie", "push", "nowa_wiadomosc")))
        assertEquals("[Odebrane] Bez id", mailNotification!!.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
    }

    @Test
    fun twoFAInTheBackgroundShowsItsPromptAndLogoutKeepsThePayload() {
        twoFA("2FA")
        twoFA("2FA_LOGOUT", email = "ola@poczta.test")
        // The two notifications on the 2FA channel are paired with their content intents, and the
        // lower twoFANotificationId is taken as the prompt pushed first.
        val (prompt, logout) = shown.allNotifications.filter { it.channelId == NotificationChannels.CHANNEL_2FA }
            .map { shadowOf(it.contentIntent).savedIntent to it }.sortedBy { it.first.getIntExtra("twoFANotificationId", 0) }
        assertTrue(prompt.first.getBooleanExtra("showTwoFABoard", false))
        assertTrue(prompt.first.getStringExtra("twoFAPayload")!!.contains("Potwierdź logowanie"))
        assertEquals("Pokaż", prompt.second.actions.single().title.toString())
        assertEquals("Logowanie", title(prompt.second))
        assertTrue(logout.first.getBooleanExtra("twoFALogout", false))
        assertFalse(logout.first.getBooleanExtra("showTwoFABoard", true))
        // The logout push's payload is stored, though it is for an account other than the
        // logged-in one.
        assertTrue(AppPrefs.getTwoFAPayload()!!.contains("ola@poczta.test"))
    }

    @Test
    fun twoFAInTheForegroundOpensTheBoardOrTheLogoutDialog() {
        val activity = AppRun.launch()
        twoFA("2FA")
        // With the app in front, a 2FA push becomes a showTwoFactorBoard call on the page.
        assertTrue(lastPage(activity).startsWith("javascript:showTwoFactorBoard({"))
        twoFA("2FA_LOGOUT", email = "ola@poczta.test")
        assertTrue(activity.logoutDialog!!.isShowing)
        // Nothing reaches the shade while the app is in front.
        assertTrue(shown.allNotifications.isEmpty())
    }

    @Test
    fun aMailWhileTheMailboxIsOpenBehindIsSentToThePage() {
        val controller = Robolectric.buildActivity(IntLauncherActivity::class.java).setup()
        val activity = controller.get() as MainActivity
        // Runs until the login screen, then logs in and marks the app ready, so the mailbox exists
        // when the activity is paused.
        AppRun.runUntil(activity, AuthScreen.LOGIN)
        logIn()
        activity.setAppState(AuthScreen.READY)
        controller.pause()
        mail("42")
        // The mailbox is open behind the pause, so the mail goes to the page, marked as notified,
        // rather than to a notification.
        assertEquals("javascript:newMessages([{\"mailId\":\"42\",\"notified\":true}])", lastPage(activity))
    }

    @Test
    fun swipingTheNotificationAwayClearsTheStoredMails() {
        logIn()
        mail("42")
        // Sending the delete intent plays the swipe; idling lets its receiver run before the count
        // is read.
        mailNotification!!.deleteIntent.send()
        AppRun.idle()
        assertEquals(0, NotificationBuilder().notificationData.messageCount)
    }

    /** WorkManager's scheduler runs nothing under Robolectric: the test starts the queued work as it would. */
    private fun worker(work: WorkInfo): FCMRegisterWork {
        val executor = Executors.newSingleThreadExecutor()
        // WorkerParameters built by hand with run attempt 0; the last two lambdas are updaters
        // whose futures never complete.
        return FCMRegisterWork(app, WorkerParameters(work.id, Data.EMPTY, work.tags, WorkerParameters.RuntimeExtras(), 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() }))
    }

    private fun run(work: WorkInfo): ListenableWorker.Result {
        val result = worker(work).startWork()
        runUntil { result.isDone }
        // Called only after the future is done, so get() does not block.
        return result.get()
    }

    @Test
    fun aNewTokenIsRegisteredWithThePage() {
        val activity = AppRun.launch()
        // A new token enqueues the unique work update_fcm_token, which the test then runs by hand.
        service().onNewToken("new-token")
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("update_fcm_token").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertEquals(ListenableWorker.Result.success(), run(work))
        // The page receives the token FirebaseMessaging reports, not the string given to
        // onNewToken.
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals("javascript:registerMobileDevice('$token', 'com.example.mailapp', '2.11.6')", lastPage(activity))
    }

    @Test
    fun aBlankOrUnavailableTokenFailsTheWork() {
        service().onNewToken("new-token")
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("update_fcm_token").get().single()
        // A blank token fails the work, as does an exception from the token call below.
        val blank = CallbackToFutureAdapter.getFuture<ListenableWorker.Result> { FcmRegisterCallback(worker(work), it).invoke(" ") }
        assertEquals(ListenableWorker.Result.failure(), blank.get())
        val failed = CallbackToFutureAdapter.getFuture<ListenableWorker.Result> { ActionCallback(0, it).invoke(IOException("offline")) }
        assertEquals(ListenableWorker.Result.failure(), failed.get())
    }

    @Test
    fun thePushServiceProcessShowsNothing() {
        // Ending the process lets a second application object start as if in a fresh process.
        AppRun.endProcess()
        // The process list reports this pid under the :pushservice name, so the new application
        // sees itself as the push process.
        val info = ActivityManager.RunningAppProcessInfo(app.packageName + ":pushservice", Process.myPid(), null)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(info))
        val pushProcess = NextApplication()
        // attachBaseContext is protected, so reflection attaches the app's context as the system
        // would before onCreate.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(pushProcess, app.baseContext)
        pushProcess.onCreate()
        // The push process registers no messaging service, so the mail below shows nothing.
        assertNull(PlatformImplementation.messagingService)
        logIn()
        mail("42")
        assertNull(mailNotification)
    }
}
