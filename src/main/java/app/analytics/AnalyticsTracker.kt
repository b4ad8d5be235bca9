/*
 * Builds analytics events and sends them by three routes: IwaSdk actions with temporary custom
 * variables, Gemius audience page views, and a named-event logger held by appComponent. The
 * notification, no-webview and no-internet helpers build a parameter map and an action array, wrap
 * them in RodoSdk, and pass them with an event name to EventSender. sendEvent unpacks such a
 * RodoSdk for IwaSdk. Setting up the object configures the Gemius SDK before appComponent is
 * resolved. firstGemScreen is the only mutable state, and it makes trackScreen send a full page
 * view on its first call only.
 */
package app.analytics

import app.context.AppComponent
import app.events.EventSender
import timber.log.Timber
import app.model.RodoSdk
import app.notifications.NotificationCache
import services.ServiceDetector
import services.ServiceImplementation
import com.gemius.sdk.Config
import com.gemius.sdk.audience.AudienceConfig
import com.gemius.sdk.audience.AudienceEvent
import com.gemius.sdk.audience.BaseEvent
import iwa.sdk.IwaSdk
import pl.obsalix.poczta.NextApplication
import pl.obsalix.poczta.R
import pl.obsalix.rodo.RodoManager
import java.util.regex.Pattern

object AnalyticsTracker {

    private const val MAIL_ID = "mailId"

    private const val FOLDER = "folder"

    private const val SENDER = "sender"

    private const val NEW_MESSAGE = "nowa_wiadomosc_"

    private const val NOTIFICATION = "powiadomienie"

    private const val TWO_FA = "2fa"

    private const val CAPTCHA = "plansza_captcha"

    /**
     * Worked out once, when the object is set up. Any implementation other than HMS is reported as
     * "GMS".
     */
    private val mobileServicesParamValue = if (ServiceDetector.currentImplementation == ServiceImplementation.HMS) {
        "HMS"
    } else {
        "GMS"
    }

    /**
     * Cleared by the first trackScreen call and never set again, so only one full page view is
     * sent per process.
     */
    private var firstGemScreen = true

    const val IWA_PV_LOGIN = "LoginView"

    const val IWA_PV_CUSTOM = "MainActivity"

    /**
     * Runs on first access to the object, before appComponent below is resolved and before any event
     * is sent.
     */
    init {
        Config.setLoggingEnabled(false)
        Config.setAppInfo(
            "MailApp",
            "2.11.6"
        )
        Timber.d("attach Gemius collector")
        AudienceConfig.getSingleton()
            .setHitCollectorHost("https://collector.hit.example")
    }

    /**
     * Resolved once from NextApplication.instance when the object is first accessed, and reused by
     * every sendFirebaseEvent call.
     */
    private val appComponent = AppComponent.getInstance(NextApplication.instance)

    /**
     * Returns a bare action array for callers to wrap. JvmStatic makes it a static method for Java
     * callers.
     */
    @JvmStatic
    fun settingsClickEvent(item: String) = arrayOf(
        "ustawienia",
        "klik",
        item
    )

    /**
     * Example: settingsCheckboxEvent("x", false) gives ["ustawienia", "klik", "x", "odznacz"].
     */
    @JvmStatic
    fun settingsCheckboxEvent(
        item: String,
        checked: Boolean
    ) = arrayOf(
        "ustawienia",
        "klik",
        item,
        if (checked) "zaznacz" else "odznacz"
    )

    @JvmStatic
    fun sendEvent(event: RodoSdk<*, *>) {
        // The RodoSdk holds an action array whose entries are spread into onEvent2 as separate
        // arguments.
        val action = event.events as Array<String>
        Timber.i("sendEvent, iwa: %s", action.contentToString())

        val params = event.params as Map<String, String>
        // Each parameter is set as a custom variable before the event fires, so it goes out with
        // that event.
        params.forEach { (key, value) ->
            IwaSdk.putCustomVariable(key, value)
        }

        IwaSdk.onEvent2(*action)

        // The same keys are removed after onEvent2, so a variable put here does not stay set for
        // later events.
        params.keys.forEach { key ->
            IwaSdk.removeCustomVariable(key)
        }
    }

    fun sendNoWebviewEvent(trackedFeatureName: String) {
        // The event name joins the screen prefix with the feature name. The action array keeps
        // them as separate parts, and no parameters are sent.
        EventSender.send(
            "plansza_brak_webview_$trackedFeatureName",
            this,
            RodoSdk(
                emptyMap<String, String>(),
                arrayOf(
                    "plansza_brak_webview",
                    "klik",
                    trackedFeatureName
                )
            )
        )
    }

    fun sendFirebaseEvent(event: String) {
        Timber.i("sendEvent, firebase: %s", event)
        // Names longer than 40 characters are cut to their first 40. For example,
        // "plansza_brak_webview_" (21 characters) plus a 20-character feature name makes 41
        // characters, which is cut to 40.
        val tracked = if (event.length > 40) {
            event.substring(
                startIndex = 0,
                endIndex = 40
            )
        } else event
        appComponent.analyticsTracker.logEvent(tracked)
    }

    fun trackScreen() {
        // The open-screen code and event go out only once. Every later screen uses the
        // other-screens code and a partial page view.
        if (firstGemScreen) {
            sendScreen(
                code = NextApplication.instance.resources.getString(R.string.gemius_open_screen_code),
                firstScreen = true
            )
            sendFirebaseEvent(event = "ekran_otwarcie")
            firstGemScreen = false
        } else {
            sendScreen(
                code = NextApplication.instance.resources.getString(R.string.gemius_other_screens_code),
                firstScreen = false
            )
            sendFirebaseEvent(event = "ekran_pozostale")
        }
    }

    fun sendScreen(
        code: String?,
        firstScreen: Boolean
    ) {
        // Nothing is sent, not even the log line, unless RodoManager reports analytics as enabled.
        if (RodoManager.isAnalyticsEnabled()) {
            Timber.i("sendScreen gemius code: %s", code)
            // A null or empty code stops here, after logging, so Gemius never gets an event
            // without a script identifier.
            if (code.isNullOrEmpty()) {
                return
            }
            AudienceEvent(NextApplication.instance).apply {
                setEventType(
                    if (firstScreen) {
                        // Full page view for the first screen, partial page views afterwards.
                        BaseEvent.EventType.FULL_PAGEVIEW
                    } else {
                        BaseEvent.EventType.PARTIAL_PAGEVIEW
                    }
                )
                setScriptIdentifier(code)
                // Every screen event carries the HMS/GMS value fixed when the object was set up.
                addExtraParameter(
                    "mobile_services",
                    mobileServicesParamValue
                )
                sendEvent()
            }
        }
    }

    fun sendNewMessagePush(
        from: String,
        mailId: String?,
        folder: String
    ) {
        val folderPrefixed = NotificationCache.folderOf(folder)
        // java.util.Map.of throws on null values, which is why a null mailId is turned into an
        // empty string. The three keys are distinct constants, so the duplicate-key check always
        // passes.
        val params = java.util.Map.of(
            SENDER, from,
            MAIL_ID, mailId.orEmpty(),
            FOLDER, folderPrefixed
        )
        EventSender.send(
            "powiadomienie_push_nowa_wiadomosc",
            this,
            RodoSdk(params, arrayOf(NOTIFICATION, "push", "nowa_wiadomosc"))
        )
    }

    fun sendNotificationClick(
        folder: String,
        from: Array<String>,
        mailId: Array<String>
    ) {
        // Example: from = ["a", "b"] gives the sender "a,b" and the suffix _2 in both the event
        // name and the last action.
        val fromCommaSeparated = from.joinToString(",")
        val mailIdCommaSeparated = mailId.joinToString(",")
        val params = java.util.Map.of(
            SENDER, fromCommaSeparated,
            MAIL_ID, mailIdCommaSeparated,
            FOLDER, folder
        )

        EventSender.send(
            "powiadomienie_klik_nowa_wiadomosc_${from.size}",
            this,
            RodoSdk(
                params,
                arrayOf(
                    NOTIFICATION,
                    "klik",
                    "$NEW_MESSAGE${from.size}"
                )
            )
        )
    }

    fun sendDeleteClick(
        from: String,
        mailId: String,
        folder: String
    ) {
        // Map.of throws if from, mailId or folder is null.
        val params = java.util.Map.of(
            SENDER, from,
            MAIL_ID, mailId,
            FOLDER, folder
        )
        EventSender.send(
            "powiadomienie_klik_usun",
            this,
            RodoSdk(
                params,
                arrayOf(
                    NOTIFICATION,
                    "klik",
                    "usun"
                )
            )
        )
    }

    fun sendReplyClick(
        from: String,
        mailId: String,
        folder: String
    ) {
        // Same parameter shape as sendDeleteClick; only the event name and the last action differ.
        val params = java.util.Map.of(
            SENDER, from,
            MAIL_ID, mailId,
            FOLDER, folder
        )
        EventSender.send(
            "powiadomienie_klik_odpowiedz",
            this,
            RodoSdk(
                params,
                arrayOf(
                    NOTIFICATION,
                    "klik",
                    "odpowiedz"
                )
            )
        )
    }

    fun sendNewMessageView(
        from: String,
        mailId: String,
        folder: String
    ) {
        // Senders are counted by splitting on commas. "a,b,c" gives 3. "a,b," gives 2, because
        // Pattern.split drops trailing empty strings. An empty string gives 1.
        val sendersCount = Pattern.compile(",").split(from).size
        val params = java.util.Map.of(
            SENDER, from,
            MAIL_ID, mailId,
            FOLDER, folder
        )
        EventSender.send(
            "powiadomienie_view_nowa_wiadomosc_$sendersCount",
            this,
            RodoSdk(
                params,
                arrayOf(
                    NOTIFICATION,
                    "view",
                    "$NEW_MESSAGE$sendersCount"
                )
            )
        )
    }

    fun sendNoInternetClick(trackedFeatureName: String) {
        // Mirrors sendNoWebviewEvent, using the no-internet screen prefix.
        EventSender.send(
            "plansza_brak_internetu_$trackedFeatureName",
            this,
            RodoSdk(
                emptyMap<String, String>(),
                arrayOf(
                    "plansza_brak_internetu",
                    "klik",
                    trackedFeatureName
                )
            )
        )
    }
}
