/*
 * Carries out the JavaScript bridge calls that pass one string payload; WebAppInterface posts it
 * to the UI thread with an action code. initData parses tokens. On success it saves them and
 * leaves pendingLoginData for WebAppInterface.onLoggedIn. On failure it clears the session and
 * returns to LOGIN. The start and tooltip branches check voice-assistant consent and RECORD_AUDIO
 * permission, parking the payload in pendingAssistantPayload when a permission request with code
 * 10 is needed. accountConfig parses the account settings, sets the assistant read-only for teen
 * accounts and posts them on EventBus.
 */
package app.webapp

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import timber.log.Timber
import app.main.AuthScreen
import app.main.MainActivity
import assistant.Assistant
import assistant.AssistantState
import config.ConfigHolder
import app.login.data.SavedTokenLoginData
import com.google.gson.Gson
import event.OnAccountConfigEvent
import pl.obsalix.poczta.auth.api.pojo.`in`.STokenData
import pl.obsalix.poczta.model.account.AccountConfigData
import pl.obsalix.poczta.model.account.InitData
import pl.obsalix.rodo.RodoManager

// Handles JS-Bridge calls which pass a String payload to the main thread.
internal class WebAppValueTask(
    private val bridge: WebAppInterface,
    private val payload: String,
    private val action: Int
) : Runnable {
    override fun run() {
        // Codes 0 to 3 have their own branches; any other value, including the 4 that
        // WebAppInterface sends, is handled as tooltipMicrophoneTurnOn.
        when (action) {
            0 -> { // initData
                val webView = bridge.webView
                // reloadPending is set before parsing, so it stays true even when the payload is
                // rejected.
                webView.reloadPending = true
                var initData: InitData? = null
                try {
                    // A malformed payload throws and is logged. Both an exception and a null
                    // result lead to the else branch below.
                    initData = Gson().fromJson(payload, InitData::class.java)
                    Timber.i("initData %s", initData)
                } catch (e: Exception) {
                    Timber.w("initData %s", payload)
                    Timber.e(e)
                }
                // Both tokens are required; a payload with acnToken but no arnToken takes the
                // error path. webView.userId must be non-null here.
                if (initData != null && initData.acnToken != null && initData.arnToken != null) {
                    val savedData = SavedTokenLoginData(
                        STokenData(initData.acnToken!!, initData.arnToken!!),
                        null,
                        webView.userId!!
                    )
                    // The data is saved at once and also kept as pendingLoginData, so onLoggedIn
                    // can update the seen logins and check for an account switch later.
                    MainActivity.saveLoginData(savedData)
                    (webView.context as MainActivity).pendingLoginData = savedData
                } else {
                    val error = IllegalArgumentException("Incorrect initData: $initData")
                    Timber.e(error)
                    val activity = webView.context as MainActivity
                    activity.stateHandler.removeMessages(2)
                    ConfigHolder.session.clearSession()
                    activity.setAppState(AuthScreen.LOGIN)
                }
            }
            1 -> { // start
                Timber.i("WebAppInterface.start(%s)", payload)
                val state = bridge.webView.assistantState
                // When posted through runOnActivity, this task already runs on the UI thread, so
                // bridge.stop() makes runOnUiThread execute the stop task immediately.
                if (state == AssistantState.SPEAKING || state == AssistantState.LISTENING) {
                    bridge.stop()
                } else {
                    val activity = bridge.getActivity()
                    Timber.i("start, %s", payload)
                    // Without voice-assistant consent, dialogs are cleared and neither the
                    // assistant nor a permission request is started.
                    if (RodoManager.isVoiceAssistantEnabled().not()) {
                        Timber.i("assistant showPermissionTooltipToUser")
                        Assistant.assistanceConsumer.clearDialogs()
                    } else if (Build.VERSION.SDK_INT < 23 ||
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // Below API 23 permissions are granted at install, so the runtime check
                        // matters only from API 23 on.
                        Assistant.start(payload)
                    } else {
                        // The payload is kept on the activity before the request, so it is still
                        // there when the code 10 result arrives.
                        activity.pendingAssistantPayload = payload
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(Manifest.permission.RECORD_AUDIO),
                            10
                        )
                    }
                }
            }
            2 -> { // accountConfigData
                val webView = bridge.webView
                try {
                    // A parse exception falls back to a default AccountConfigData, so the branch
                    // continues with a config object.
                    webView.accountConfig = Gson().fromJson(payload, AccountConfigData::class.java)
                    Timber.i("accountConfigData %s", webView.accountConfig)
                } catch (e: Exception) {
                    webView.accountConfig = AccountConfigData()
                    Timber.e(e)
                }
                // Teen accounts make the assistant read-only. The same config object is then
                // posted as an OnAccountConfigEvent.
                val isSupported = webView.accountConfig!!.isNotTeen()
                Timber.i("assistance supported by account type: $isSupported")
                Assistant.assistanceConsumer.setReadOnly(!isSupported)
                org.greenrobot.eventbus.EventBus.getDefault().post(OnAccountConfigEvent(webView.accountConfig!!))
            }
            3 -> { // connectionError
                Timber.w("WebAppInterface.connectionError(%s)", payload)
                // The payload is forwarded to handleTimeout with false as the second argument.
                bridge.webView.handleTimeout(payload, false)
            }
            else -> { // tooltipMicrophoneTurnOn
                Timber.i("WebAppInterface.tooltipMicrophoneTurnOn(%s)", payload)
                val activity = bridge.getActivity()
                Timber.i("tooltipMicrophoneTurnOn, %s", payload)
                // Consent is enabled before the permission check, so it stays on even if the
                // permission is later denied.
                RodoManager.enableVoiceAssistant()
                if (Build.VERSION.SDK_INT < 23 ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                ) {
                    Assistant.start(payload)
                } else {
                    activity.pendingAssistantPayload = payload
                    // Uses the same request code 10 and pendingAssistantPayload as the start path,
                    // so one permission result serves both.
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        10
                    )
                    Timber.i("assistant onPermissionTooltipUser - Agreed")
                    // The highlight is set only when a permission request was made;
                    // tooltipMicrophoneClose clears it again.
                    Assistant.assistanceConsumer.setHighlighted(true)
                }
            }
        }
    }
}
