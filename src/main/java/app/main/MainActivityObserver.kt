/*
 * Lifecycle observer that ties an activity's lifecycle to IwaSdk app state and sends page-view and
 * notification analytics when the activity resumes. onCreate records this observer's hash code in
 * appState and sets pendingResume, and onStart activates appState under the same hash. onResume
 * takes exactly one of three paths. If pendingIntent was assigned from outside, it sends a push
 * page view and notification events, then clears the intent. If pendingResume is set, it sends a
 * page view. Otherwise it deactivates appState. pendingResume is cleared at the end of every
 * onResume, so only the first resume after onCreate takes the page-view path.
 */
package app.main

import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.analytics.AnalyticsTracker
import app.attachment.AppPrefs
import config.ConfigHolder
import app.model.RodoSdk
import iwa.sdk.IwaSdk
import timber.log.Timber
import java.util.Objects

class MainActivityObserver : DefaultLifecycleObserver {
    /**
     * Set by onCreate and cleared by every onResume, so it marks only the first resume after
     * creation.
     */
    var pendingResume = false
    /**
     * Checked before pendingResume, so a queued intent wins over the first-resume page view.
     * onResume consumes it and sets it back to null.
     */
    var pendingIntent: Intent? = null
    /**
     * Set in onCreate and never reset here.
     */
    var hasBeenCreated = false
    /** Set to skip the next screen tracking of MainActivity (one trackScreen call). */
    var skipScreenTracking = false

    override fun onCreate(owner: LifecycleOwner) {
        val appState = IwaSdk.appState
        // The observer's own hash code is the key that onStart and onResume also pass to appState,
        // so create, activate and deactivate refer to the same instance.
        val hashCode = this.hashCode()
        Timber.d("create: %s", hashCode)
        appState.createdId = hashCode
        pendingResume = true
        hasBeenCreated = true
    }

    override fun onStart(owner: LifecycleOwner) {
        IwaSdk.appState.activate(this.hashCode())
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
        val intent = pendingIntent
        if (intent != null) {
            Timber.d("onPageView(pageName: %s, referrer: %s)", "MainActivity", "push")
            IwaSdk.sendPageView("MainActivity", null, "push", "push", false)
            when {
                // Branches are tested in order, so the 2FA branch runs only when this extra is
                // false or absent.
                intent.getBooleanExtra("sendNotificationEvent", false) -> {
                    // queued entries have the form "sender;mailId;folder"
                    for (muted in AppPrefs.getMutedAddresses()) {
                        // dropLastWhile discards trailing empty pieces, so "a;b;c;" still gives
                        // three parts. Entries such as "a;b" or "a;b;c;d" are logged as errors and
                        // skipped.
                        val parts = muted.split(";").dropLastWhile { it.isEmpty() }
                        if (parts.size == 3) {
                            AnalyticsTracker.sendNewMessagePush(parts[0], parts[1], parts[2])
                            continue
                        }
                        Timber.e(UnknownError("Error when unqueue mail notification arrived %s$muted"))
                    }
                    for (blocked in AppPrefs.getBlockedAddresses()) {
                        val parts = blocked.split(";").dropLastWhile { it.isEmpty() }
                        if (parts.size == 3) {
                            AnalyticsTracker.sendNewMessageView(parts[0], parts[1], parts[2])
                            continue
                        }
                        Timber.e(UnknownError("Error when unqueue mail notification show $blocked"))
                    }
                    // A missing array extra makes requireNonNull throw NullPointerException, and
                    // an empty array makes the [0] reads throw ArrayIndexOutOfBoundsException.
                    // Both are caught below and only logged.
                    try {
                        val senders: Array<String> =
                            Objects.requireNonNull(intent.getStringArrayExtra("notificationSendersDomains"))
                        val mailids: Array<String> =
                            Objects.requireNonNull(intent.getStringArrayExtra("notificationMailsIds"))
                        val folderNames: Array<String> =
                            Objects.requireNonNull(intent.getStringArrayExtra("notificationFoldersNames"))
                        when {
                            intent.hasExtra("messageToReplyId") -> AnalyticsTracker.sendReplyClick(senders[0],
                                    mailids[0],
                                    folderNames[0])
                            intent.hasExtra("messageToDeleteId") -> AnalyticsTracker.sendDeleteClick(senders[0],
                                    mailids[0],
                                    folderNames[0])
                            else -> {
                                // a single folder name when all notifications share it, a list marker otherwise
                                val folderName =
                                    if (folderNames.isEmpty()) ""
                                    else if (folderNames.all { folderNames[0] == it }) folderNames[0]
                                    else "lista_folderow"
                                AnalyticsTracker.sendNotificationClick(folderName, senders, mailids)
                            }
                        }
                    } catch (e: NullPointerException) {
                        Timber.e(e, "Error when send mail notification event")
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        Timber.e(e, "Error when send mail notification event")
                    }
                }
                intent.getBooleanExtra("showTwoFABoard", false) -> {
                    Analytics.sendEvent(
                        "powiadomienie_klik_2fa",
                        AnalyticsTracker,
                        RodoSdk(emptyMap<String, String>(), arrayOf("powiadomienie", "klik", "2fa"))
                    )
                }
            }
            // Clearing the intent keeps a later resume from sending the same notification events
            // again.
            pendingIntent = null
        } else if (pendingResume) {
            // The page name depends only on whether the session has login data: "MainActivity"
            // when it does, "LoginView" when it is null.
            val loggedIn = ConfigHolder.session.getLoginData() != null
            IwaSdk.onPageView2(if (loggedIn) "MainActivity" else "LoginView")
        } else {
            // This path runs on any resume that has no queued intent and is not the first one
            // after onCreate.
            IwaSdk.appState.deactivate(hashCode())
        }
        pendingResume = false
    }
}
