/*
 * Plays the mailbox page's side of the MobileAppConnector bridge against a running MainActivity
 * and checks what native code does with each call. Mailbox.start or Mailbox.open brings the app to
 * the loading or loaded mailbox with a saved login. Each test then calls WebAppInterface methods
 * directly and asserts on the screen, the stored login data, AppPrefs and the javascript: commands
 * recorded from the log. endProcess runs after every test, removing the log recorder and ending
 * the app process, so commands and state do not carry into the next test.
 */
package app.webapp

import testing.AppTest
import android.content.Intent
import app.attachment.AppPrefs
import app.main.AuthScreen
import assistant.AssistanceConsumer
import assistant.Assistant
import config.AppConfig
import config.ConfigHolder
import event.OnAccountConfigEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppRun
import java.lang.reflect.Proxy

/** The page's calls on MobileAppConnector, group by group, and what native code does with them. */
class BridgeTest : AppTest() {

    @After
    fun endProcess() = Mailbox.close()

    @Test
    fun initDataAndRenderReadyLogInAndShowTheMailbox() {
        // start rather than open, because render is called below with its own renderReady
        // arguments.
        val activity = Mailbox.start()
        // Mailbox.render's default passes 0 to renderReady; this test passes 1 and then finds
        // isPremiumAccount true.
        assertFalse(AppPrefs.isPremiumAccount())
        Mailbox.render(activity) { it.renderReady(1, "", "") }
        assertEquals(AuthScreen.READY, activity.appState)
        assertTrue(AppPrefs.isPremiumAccount())
        // Rendering the mailbox leads to a permission request under request code 11.
        assertEquals(11, shadowOf(activity).lastRequestedPermission.requestCode)
        // The refresh token sent by initData replaces the arn-1 token saved at start.
        assertEquals("arn-2", ConfigHolder.session.getLoginData()!!.tokenData!!.refreshToken)
        // The saved login's address ends up among the seen ids.
        assertTrue(AppPrefs.getSeenMessageIds().contains("jan@poczta.test"))
        val guid = Mailbox.commands.indexOfFirst { it.startsWith("javascript:setIwaGuid('") }
        // guid > 0 rules out a missing setIwaGuid (-1) and leaves a command before it, which must
        // be setRodoParam; the whole list is the failure message.
        assertTrue(Mailbox.commands.toString(), guid > 0 && Mailbox.commands[guid - 1].startsWith("javascript:setRodoParam('"))
        assertTrue(activity.requireWebView().mWebViewReady)
    }

    @Test
    fun initDataWithoutTokensEndsTheSession() {
        val activity = Mailbox.open()
        // Sends an acn token but no arn token, which ends the session and returns to the login
        // form.
        Mailbox.bridge(activity).initData("""{"acnToken":"acn-3"}""")
        assertEquals(AuthScreen.LOGIN, activity.appState)
        assertNull(ConfigHolder.session.getLoginData())
    }

    @Test
    fun logoutFromThePageAndItsStatus() {
        val activity = Mailbox.open()
        Mailbox.bridge(activity).logout()
        // logoutWebmail carries the refresh token from initData, the client id and the package
        // name; the session is cleared only when logoutStatus(true) comes back.
        assertEquals("javascript:logoutWebmail('arn-2', '${AppConfig.instance.clientId}', 'com.example.mailapp')",
            Mailbox.commands.last())
        Mailbox.bridge(activity).logoutStatus(true)
        assertEquals(AuthScreen.LOGIN, activity.appState)
        assertNull(ConfigHolder.session.getLoginData())
    }

    @Test
    fun screensAskedByThePage() {
        val activity = Mailbox.open()
        val bridge = Mailbox.bridge(activity)
        bridge.confirmLoginRenderReady()
        // The two-factor screen also sends setUuid to the page.
        assertEquals(AuthScreen.TWO_FA, activity.appState)
        assertTrue(Mailbox.commands.last().startsWith("javascript:setUuid('"))
        bridge.showSettings()
        assertEquals(AuthScreen.SETTINGS, activity.appState)
        bridge.openLoginForm()
        assertEquals(AuthScreen.LOGIN, activity.appState)
        // Reporting a connection error for the mailbox URL sets both the screen and the web view's
        // load state to ERROR.
        bridge.connectionError("${AppRun.server.baseUrl()}mailbox")
        assertEquals(AuthScreen.ERROR, activity.appState)
        assertEquals(LoadState.ERROR, activity.requireWebView().loadState)
    }

    @Test
    fun accountDataFromThePage() {
        val activity = Mailbox.open()
        val bridge = Mailbox.bridge(activity)
        val events = ArrayList<OnAccountConfigEvent>()
        // EventBus's default POSTING mode delivers on the calling thread, so the event is already
        // in events when accountConfig returns; unregistering right after keeps this subscriber
        // out of later tests.
        val subscriber = object {
            @Subscribe
            fun on(event: OnAccountConfigEvent) { events.add(event) }
        }
        EventBus.getDefault().register(subscriber)
        bridge.accountConfig("""{"isTeen":true}""")
        EventBus.getDefault().unregister(subscriber)
        assertTrue(events.single().accountConfigData.isTeen)
        // accountConfig marks registration as due, and registerStatus(true) clears it again.
        assertTrue(AppPrefs.isRegisterDue())
        bridge.registerStatus(true)
        assertFalse(AppPrefs.isRegisterDue())
        bridge.refreshFolder()
        // refreshFolder stamps lastRefreshNanos, which the resume refresh in CommandsTest measures
        // against.
        assertTrue(activity.lastRefreshNanos > 0)
        assertEquals("pl.int.poczta:1900021106", bridge.getNativeAppIdent())
        bridge.onUnreadCountChange(3)
        // These calls are only required not to throw.
        bridge.hitIWA("error", "500", "${AppRun.server.baseUrl()}mailbox")
        bridge.sendGemiusHit()
        bridge.appClose()
    }

    @Test
    fun assistantAndCompositionCallsReachTheAssistant() {
        val activity = Mailbox.open()
        val bridge = Mailbox.bridge(activity)
        val calls = ArrayList<String>()
        // A dynamic proxy implements AssistanceConsumer and records each method name; it returns
        // false for primitive boolean methods, because null cannot be unboxed to boolean, and null
        // otherwise.
        Assistant.assistanceConsumer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AssistanceConsumer::class.java)) { _, method, _ ->
            calls.add(method.name)
            if (method.returnType == java.lang.Boolean.TYPE) false else null
        } as AssistanceConsumer
        bridge.onCompositionComplete("{\"to\":\"ala@poczta.test\"}", "[]")
        bridge.onCompositionClose()
        bridge.sync("list", "{}")
        bridge.tooltipMicrophoneClose()
        bridge.stop() // the assistant is off: nothing to stop
        bridge.start("{}") // no voice consent: the assistant's dialogs are cleared
        // tooltipMicrophoneClose shows up as setHighlighted, stop adds nothing, and start adds
        // clearDialogs.
        assertEquals(listOf("onCompositionComplete", "onCompositionClose", "sync", "setHighlighted", "clearDialogs"), calls)
        // The picker is started for a result with request code 1 and ACTION_GET_CONTENT.
        bridge.onChooseFiles("uid-1", "msg-1", 0)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, picker.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
    }
}
