/*
 * Stores the app's settings and session state in the default SharedPreferences, behind one object
 * that init must prepare before any other call. Notification switches, quiet hours, login and
 * two-factor state, device registration, snackbar and alert timing, and usage counters are each
 * read and written by paired getters and setters over keys that are either constants here or
 * string resources. Quiet hours are kept as minutes since midnight and checked against the clock
 * on each read. Several timers store an absolute expiry time in milliseconds and are later
 * compared with System.currentTimeMillis().
 */
package app.attachment

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Base64
import app.login.data.EmptyCredentials
import app.login.data.MultiDomainLoginData
import app.login.data.SavedTokenLoginData
import app.webapp.MailAction
import credentials.Credentials
import config.ConfigHolder
import env.Environment
import pl.obsalix.poczta.R
import pl.obsalix.poczta.auth.api.pojo.`in`.STokenDataCorp
import pl.obsalix.poczta.fmc.FCMRegisterWork
import util.CryptoKeys
import json.GsonHelper
import timber.log.Timber
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher

object AppPrefs {

    private const val S_TOKEN_DATA = "sTokenData"
    private const val ACCOUNT_EMAIL = "accountEmail"
    private const val ACCOUNT_PASS = "accountPass"
    private const val APP_VERSION = "appVersion"
    private const val LAST_USE_TIME = "lastUseTime"
    private const val USAGE_COUNTER = "usageCounter"
    private const val LAST_CRASH_TIME = "lastCrashTime"
    private const val REGISTER_TIMESTAMP = "registerTimestamp"
    private const val ENVIRONMENT_PARAM = "env"
    private const val IS_PREMIUM_ACCOUNT_KEY = "isPremiumAccount"
    private const val TWO_FA_PAYLOAD = "twoFAPayload"
    private const val TWO_FA_EMAIL = "twoFAEmail"
    private const val SHOW_TWO_FA_PAYLOAD_TIMESTAMP = "showTwoFAPayloadTimestamp"
    private const val NOTIF_SNACKBAR_COUNTER = "notificationSnackbarCounter"
    private const val NOTIF_SNACKBAR_COUNTER_LIMIT = 3
    private const val NOTIF_SNACKBAR_GAP = "notificationSnackbarGap"
    private const val SHOW_PLAY_ALERT_TIMESTAMP = "showPlayAlertTimestamp"

    /**
     * 30 minutes is 1,800,000 ms; it sets how long a stored two-factor payload stays valid after
     * setTwoFAPayload.
     */
    private val MILISECONDS_30_MINUTES =
        TimeUnit.MILLISECONDS.convert(30L, TimeUnit.MINUTES)
    /**
     * One day is 86,400,000 ms, so a week is 604,800,000 and a 30-day month 2,592,000,000.
     */
    private val MILISECONDS_1_DAY = TimeUnit.MILLISECONDS.convert(1L, TimeUnit.DAYS)
    @JvmField
    val MILISECONDS_1_WEEK = 7 * MILISECONDS_1_DAY
    val MILISECONDS_2_WEEK = 14 * MILISECONDS_1_DAY
    @JvmField
    val MILISECONDS_1_MONTH = 30 * MILISECONDS_1_DAY

    /**
     * Window of 5 minutes (300,000 ms) after which the failed-login counter is reset by
     * getFailedLoginCount.
     */
    private val FAILED_LOGIN_INTERVAL_MS =
        TimeUnit.MILLISECONDS.convert(5L, TimeUnit.MINUTES)
    /**
     * Both lateinit fields are set only by init; calling any accessor first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences
    private lateinit var resources: Resources

    fun isNotificationsEnabled(): Boolean =
        preferences.getBoolean(resources.getString(R.string.system_notifications_enabled), true)

    fun isVibrationEnabled(): Boolean =
        preferences.getBoolean(resources.getString(R.string.notifications_vibration), false)

    fun isSoundEnabled(): Boolean =
        preferences.getBoolean(resources.getString(R.string.notifications_sound), true)

    /**
     * Returns false when the quiet-hours switch is off, which it is only if explicitly set, since
     * the default is on.
     */
    fun isInQuietHours(): Boolean {
        if (!preferences.getBoolean(resources.getString(R.string.notifications_quiet_hours), true)) {
            return false
        } else {
            // The current local time becomes minutes since midnight, for example 23:15 gives 23 *
            // 60 + 15 = 1395.
            val now = Calendar.getInstance()
            val minutes = now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]
            val quietStart = preferences.getInt(resources.getString(R.string.notifications_quiet_hours_start), 22 * 60)
            val quietEnd = preferences.getInt(resources.getString(R.string.notifications_quiet_hours_end), 7 * 60)
            // With a same-day range such as 13:00–15:00 (780–900), quiet means 780 <= minutes <
            // 900; equal start and end skips this branch and makes every minute quiet.
            if (quietStart < quietEnd) {
                return minutes in quietStart until quietEnd
            }
            // Otherwise quiet hours wrap around midnight: everything outside [end, start) is quiet.
            return if (minutes < quietEnd || minutes >= quietStart) {
                true
            } else false
        }
    }

    fun isBadgeEnabled(): Boolean =
        preferences.getBoolean(resources.getString(R.string.notifications_badges), true)

    fun isPreviewEnabled(): Boolean =
        preferences.getBoolean(resources.getString(R.string.notifications_content), true)

    /**
     * High-priority notifications need both the switch on and the current time outside quiet
     * hours.
     */
    fun isNotificationAllowed(): Boolean =
        preferences.getBoolean(resources.getString(R.string.notifications_high_priority), true) && !isInQuietHours()

    fun isSyncEnabled(): Boolean =
        preferences.getBoolean(resources.getString(R.string.system_bulk_sync_enabled), true)

    /**
     * The reminder defaults to off and, when on, is still suppressed during quiet hours.
     */
    fun isReminderEnabled(): Boolean =
        preferences.getBoolean(resources.getString(R.string.notification_reminder), false) && !isInQuietHours()

    fun isPremiumAccount(): Boolean = preferences.getBoolean(IS_PREMIUM_ACCOUNT_KEY, false)

    fun isAutoSyncEnabled(): Boolean =
        preferences.getBoolean(resources.getString(R.string.autosync_new_message), true)

    /**
     * Runs its body when the stored version differs from the literal, including on first install
     * when nothing is stored and the default "" is read.
     */
    fun onAppUpdated(context: Context) {
        if (preferences.getString(APP_VERSION, "") != "2.11.6") {
            setPlayAlertDelay(MILISECONDS_2_WEEK)
            FCMRegisterWork.enqueueTokenUpdate(context)
            preferences.edit().putString(APP_VERSION, "2.11.6").apply()
            // Resetting the usage counter means recordUsage counts days of use again from zero for
            // this version.
            preferences.edit().putInt(USAGE_COUNTER, 0).apply()
        }
    }

    /**
     * Clears the stored login (token, email, password) and resets the registration and premium
     * flags; setMobileDeviceRegistered also stamps REGISTER_TIMESTAMP, so isRegisterDue then
     * returns true because of the cleared flag.
     */
    fun logout() {
        setMobileDeviceRegistered(false)
        setPremiumAccount(false)
        preferences
            .edit()
            .remove(S_TOKEN_DATA)
            .remove(ACCOUNT_EMAIL)
            .remove(ACCOUNT_PASS)
            .apply()
    }

    /**
     * Reads the current set through getMutedAddresses, which also removes the stored key, then
     * writes the enlarged set back synchronously with commit.
     */
    fun addMutedAddress(recipient: String) {
        val current = getMutedAddresses()
        current.add(recipient)
        preferences
            .edit()
            .putStringSet(resources.getString(R.string.notification_muted_recipients), current)
            .commit()
    }

    /**
     * Same read, add and write-back sequence as addMutedAddress, for the blocked-senders key.
     */
    fun addBlockedAddress(sender: String) {
        val current = getBlockedAddresses()
        current.add(sender)
        preferences
            .edit()
            .putStringSet(resources.getString(R.string.notification_blocked_senders), current)
            .commit()
    }

    fun setVibrationEnabled(on: Boolean) {
        preferences
            .edit()
            .putBoolean(resources.getString(R.string.notifications_vibration), on)
            .apply()
    }

    fun setNotificationsEnabled(on: Boolean) {
        preferences
            .edit()
            .putBoolean(resources.getString(R.string.system_notifications_enabled), on)
            .apply()
    }

    fun setEnvironment(e: Environment) {
        preferences
            .edit()
            .putInt(ENVIRONMENT_PARAM, e.code())
            .apply()
    }

    /**
     * Stores the count together with an expiry 5 minutes from now; getFailedLoginCount reports the
     * count only until that expiry passes.
     */
    fun registerFailedLogin(counter: Int) {
        preferences
            .edit()
            .putInt(resources.getString(R.string.failed_login_counter), counter)
            .putLong(
                resources.getString(R.string.failed_login_time),
                System.currentTimeMillis() + FAILED_LOGIN_INTERVAL_MS
            )
            .apply()
    }

    fun setLastCrashTime(timestamp: Long) {
        preferences
            .edit()
            .putLong(LAST_CRASH_TIME, timestamp)
            .apply()
    }

    fun setDeviceToken(token: String) {
        preferences
            .edit()
            .putString(resources.getString(R.string.device_token), token)
            .apply()
    }

    /**
     * Stored as minutes since midnight, for example 22:30 gives 22 * 60 + 30 = 1350;
     * isInQuietHours and the hour/minute getters read this same value.
     */
    fun setQuietHoursStart(hour: Int, minute: Int) {
        val minutes = hour * 60 + minute
        preferences
            .edit()
            .putInt(resources.getString(R.string.notifications_quiet_hours_start), minutes)
            .apply()
    }

    fun setQuietHoursEnd(hour: Int, minute: Int) {
        val minutes = hour * 60 + minute
        preferences
            .edit()
            .putInt(resources.getString(R.string.notifications_quiet_hours_end), minutes)
            .apply()
    }

    fun disableHighPriority() {
        preferences
            .edit()
            .putBoolean(resources.getString(R.string.notifications_high_priority), false)
            .apply()
    }

    fun setRingtone(value: Uri) {
        preferences
            .edit()
            .putString(resources.getString(R.string.notifications_ringtone), value.toString())
            .apply()
    }

    fun setPremiumAccount(premium: Boolean) {
        preferences
            .edit()
            .putBoolean(IS_PREMIUM_ACCOUNT_KEY, premium)
            .apply()
    }

    fun markOnboardingDone() {
        preferences
            .edit()
            .putBoolean(resources.getString(R.string.onboarding_done), true)
            .apply()
    }

    /**
     * The key is a formatted string resource that takes the hash code of the register action's
     * key, and isRegisterDue builds the same key, so both must keep using the same argument.
     */
    fun setMobileDeviceRegistered(registered: Boolean) {
        val key = resources.getString(
            R.string.accessory_registered,
            MailAction.REGISTER_MOBILE_DEVICE.getKey().hashCode()
        )
        preferences
            .edit()
            .putBoolean(key, registered)
            .putLong(REGISTER_TIMESTAMP, System.currentTimeMillis())
            .apply()
    }

    /**
     * Copies the stored ids into a new HashSet before adding, so the set returned by getStringSet
     * is not changed and a new set is what gets written.
     */
    fun addSeenMessageId(messageId: String) {
        val set = HashSet(getSeenMessageIds().toList())
        // A duplicate id leaves the set unchanged, so the method returns without writing.
        if (!set.add(messageId)) return
        preferences.edit().putStringSet(resources.getString(R.string.seenMessageIds), set).apply()
    }

    fun setSecondaryEmail(email: String) {
        preferences.edit().putString(resources.getString(R.string.secondaryEmail), email).apply()
    }

    fun clearTwoFAEmail() {
        preferences.edit().remove(TWO_FA_EMAIL).apply()
    }

    /**
     * The counter starts at 1 when absent and is raised only while it is at most the limit of 3,
     * so it stops at 4.
     */
    fun incrementSnackbarCounter() {
        var counter = preferences.getInt(NOTIF_SNACKBAR_COUNTER, 1)
        if (counter <= NOTIF_SNACKBAR_COUNTER_LIMIT) {
            counter++
            preferences.edit().putInt(NOTIF_SNACKBAR_COUNTER, counter).apply()
        }
        // For example, from 1 the first call stores 2, the second stores 3 and sets the gap a
        // month ahead, the third stores 4 and moves it again; after that each call leaves 4 and
        // pushes the gap another month from now.
        if (counter >= NOTIF_SNACKBAR_COUNTER_LIMIT) {
            preferences.edit()
                .putLong(
                    NOTIF_SNACKBAR_GAP,
                    Calendar.getInstance().apply { add(Calendar.MONTH, 1) }.time.time
                )
                .apply()
        }
    }

    fun clearTwoFAState() {
        preferences.edit()
            .remove(TWO_FA_PAYLOAD)
            .remove(TWO_FA_EMAIL)
            .remove(SHOW_TWO_FA_PAYLOAD_TIMESTAMP)
            .apply()
    }

    /**
     * Long.MAX_VALUE is stored unchanged because adding it to the current time would overflow to a
     * negative value.
     */
    fun setPlayAlertDelay(interval: Long) {
        preferences.edit()
            .putLong(
                SHOW_PLAY_ALERT_TIMESTAMP,
                if (interval != Long.MAX_VALUE) System.currentTimeMillis() + interval else Long.MAX_VALUE
            )
            .apply()
    }

    /**
     * Returns the stored set (empty when missing) and removes its key from the preferences in the
     * same call.
     */
    fun getMutedAddresses(): MutableSet<String> {
        return preferences
            .getStringSet(resources.getString(R.string.notification_muted_recipients), HashSet())!!
            .also {
                preferences.edit().remove(resources.getString(R.string.notification_muted_recipients))
                    .apply()
            }
    }

    fun setTwoFAEmail(twoFAEmail: String) {
        preferences.edit().putString(TWO_FA_EMAIL, twoFAEmail).apply()
    }

    fun getBlockedAddresses(): MutableSet<String> {
        return preferences
            .getStringSet(resources.getString(R.string.notification_blocked_senders), HashSet())!!
            .also {
                preferences.edit().remove(resources.getString(R.string.notification_blocked_senders))
                    .apply()
            }
    }

    fun setTwoFAPayload(twoFAPayload: String) {
        preferences.edit()
            .putString(TWO_FA_PAYLOAD, twoFAPayload)
            .putLong(SHOW_TWO_FA_PAYLOAD_TIMESTAMP, System.currentTimeMillis() + MILISECONDS_30_MINUTES)
            .apply()
    }

    /**
     * A stored 2 maps to Environment(0), and any other value, including the default 1 when nothing
     * is stored, maps to Environment(1).
     */
    fun getEnvironment(): Environment =
        when (preferences.getInt(ENVIRONMENT_PARAM, 1)) {
            2 -> Environment(0)
            else -> Environment(1)
        }

    /**
     * Registration is due when the flag is false or the last registration stamp is over a week
     * old; with no stamp the default 0 makes it outdated.
     */
    fun isRegisterDue(): Boolean {
        val registered = preferences.getBoolean(
            resources.getString(
                R.string.accessory_registered,
                MailAction.REGISTER_MOBILE_DEVICE.getKey().hashCode()
            ),
            false
        )
        val timeout: Long = preferences.getLong(REGISTER_TIMESTAMP, 0L)
        val outdated = System.currentTimeMillis() - timeout > MILISECONDS_1_WEEK
        return (!registered || outdated)
    }

    /**
     * Expired or missing expiry (default 0) resets the counter to 0 first; apply updates the
     * in-memory preferences at once, so the read below already sees 0.
     */
    fun getFailedLoginCount(): Int {
        if (System.currentTimeMillis() > preferences.getLong(resources.getString(R.string.failed_login_time), 0L)) {
            registerFailedLogin(0)
        }
        return preferences.getInt(resources.getString(R.string.failed_login_counter), 0)
    }

    /**
     * Shows the snackbar while the counter is at most 3, then only after the stored gap time
     * passes.
     */
    fun shouldShowSnackbar(): Boolean {
        if (preferences.getInt(NOTIF_SNACKBAR_COUNTER, 1) <= NOTIF_SNACKBAR_COUNTER_LIMIT) {
            return true
        }
        return System.currentTimeMillis() > preferences.getLong(NOTIF_SNACKBAR_GAP, 0L)
    }

    /**
     * -1 is returned when no crash time was ever recorded.
     */
    fun getLastCrashTime(): Long {
        return preferences.getLong(LAST_CRASH_TIME, -1L)
    }

    /**
     * Valid only while the expiry set by setTwoFAPayload (30 minutes after storing) is still in
     * the future; with nothing stored the default 0 makes it invalid.
     */
    fun isTwoFAPayloadValid(): Boolean {
        return preferences.getLong(SHOW_TWO_FA_PAYLOAD_TIMESTAMP, 0L) > System.currentTimeMillis()
    }

    /**
     * Tries sources in order: the session's live login data, then a saved token with email, then
     * email with decrypted password, and otherwise EmptyCredentials.
     */
    fun getCredentials(): Credentials {
        ConfigHolder.session.getLoginData()?.let { return it }
        val sTokenJson = preferences.getString(S_TOKEN_DATA, "")!!
        val email = preferences.getString(ACCOUNT_EMAIL, "")!!
        // A saved token is used only if both the token JSON and the email are non-empty; otherwise
        // the password path is tried.
        sTokenJson.takeIf { it.isNotEmpty() }
            ?.let { if (email.isNotEmpty()) return SavedTokenLoginData(
                null,
                GsonHelper.fromJson(it, STokenDataCorp::class.java),
                email
            ) }
        val pwd = preferences.getString(ACCOUNT_PASS, "")
        // The stored password is AES-encrypted and Base64-encoded.
        var decrypted = ""
        // Decryption uses the shared key from CryptoKeys; any failure is logged and leaves the
        // password empty.
        if (pwd != null && "" != pwd) {
            try {
                val cipher = Cipher.getInstance("AES")
                cipher.init(Cipher.DECRYPT_MODE, CryptoKeys.secretKey)
                decrypted = String(cipher.doFinal(Base64.decode(pwd, Base64.DEFAULT)))
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        // After trimming, a password of only whitespace counts as empty, so with it the method
        // falls through to EmptyCredentials.
        val decryptedPwd = decrypted.trim()
        if (email.isNotEmpty() && decryptedPwd.isNotEmpty()) {
            return MultiDomainLoginData(email, decryptedPwd, null)
        }
        return EmptyCredentials()
    }

    fun isOnboardingDone(): Boolean {
        return preferences.getBoolean(resources.getString(R.string.onboarding_done), false)
    }

    /**
     * 0 means no delay was ever set; onAppUpdated sets it two weeks ahead, and Long.MAX_VALUE
     * stands for no time at all.
     */
    fun getPlayAlertTimestamp(): Long {
        return preferences.getLong(SHOW_PLAY_ALERT_TIMESTAMP, 0L)
    }

    fun getDeviceToken(): String? = preferences.getString(resources.getString(R.string.device_token), null)

    /**
     * The quiet-hours getters split the stored minutes, for example 1350 gives hour 1350 / 60 = 22
     * and minute 1350 % 60 = 30; defaults are 22:00 and 07:00.
     */
    fun getQuietHoursStartHour(): Int {
        return preferences.getInt(resources.getString(R.string.notifications_quiet_hours_start), 22 * 60) / 60
    }

    fun getQuietHoursStartMinute(): Int {
        return preferences.getInt(resources.getString(R.string.notifications_quiet_hours_start), 22 * 60) % 60
    }

    fun getQuietHoursEndHour(): Int {
        return preferences.getInt(resources.getString(R.string.notifications_quiet_hours_end), 7 * 60) / 60
    }

    fun getQuietHoursEndMinute(): Int {
        return preferences.getInt(resources.getString(R.string.notifications_quiet_hours_end), 7 * 60) % 60
    }

    /**
     * Falls back to the system default notification sound when no ringtone was chosen.
     */
    fun getRingtone(): Uri =
        Uri.parse(
            preferences.getString(
                resources.getString(R.string.notifications_ringtone),
                Settings.System.DEFAULT_NOTIFICATION_URI.toString()
            )
        )

    fun getSecondaryEmail(): String? = preferences
        .getString(resources.getString(R.string.secondaryEmail), null)

    /**
     * Returns a copy as an array; an absent key yields an empty array.
     */
    fun getSeenMessageIds(): Array<String> =
        preferences.getStringSet(resources.getString(R.string.seenMessageIds), setOf())!!
            .toTypedArray()

    fun getTwoFAEmail(): String? {
        return preferences.getString(TWO_FA_EMAIL, null)
    }

    fun getTwoFAPayload(): String? {
        return preferences.getString(TWO_FA_PAYLOAD, null)
    }

    fun getUsageCounter(): Int {
        return preferences.getInt(USAGE_COUNTER, 0)
    }

    /**
     * Counts at most one use per elapsed day: the counter rises only when more than 24 hours have
     * passed since the last counted use, and the first call always counts because the default last
     * time is 0.
     */
    fun recordUsage() {
        val now = System.currentTimeMillis()
        // For example, a use 23 hours after the last counted one is ignored and does not move
        // LAST_USE_TIME, so the next use after the full day counts.
        if ((now - preferences.getLong(LAST_USE_TIME, 0L)) > MILISECONDS_1_DAY) {
            preferences.edit().apply {
                putLong(LAST_USE_TIME, now)
                putInt(USAGE_COUNTER, getUsageCounter() + 1)
                apply()
            }
        }
    }

    /**
     * Whether MainActivity is on screen (MainActivity.onResume/onPause set it). Kept in memory
     * only: it describes this process, and GMSMessagingService reads it to show pushes as events
     * instead of notifications.
     */
    private var appVisible = false

    fun setAppVisible(visible: Boolean) {
        appVisible = visible
    }

    fun isInForeground(): Boolean = appVisible

    /**
     * Must run before any other method here, since every accessor reads these two fields.
     */
    fun init(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
        resources = context.resources
    }

    /**
     * Treats a missing stored email as a different account; otherwise compares emails ignoring
     * case, so a stored "User@x" matches "user@x".
     */
    fun isDifferentAccount(account: SavedTokenLoginData): Boolean {
        val email = account.email
        val currentEmail = preferences.getString(ACCOUNT_EMAIL, "")!!
        return currentEmail.isEmpty() || currentEmail.compareTo(email, ignoreCase = true) != 0
    }

    // -- MainActivity's flags (main area)
    private const val POWER_SETTINGS_CHECKED = "powerSettingsChecked"
    private const val VOICE_ASSISTANT = "voiceAssistant"
    private const val LAUNCH_FLAG = "launchFlag"
    private const val PUSH_TOKEN = "pushToken"

    /** The Huawei protected-apps dialog was handled (or is not offered on this device). */
    fun isPowerSettingsChecked(): Boolean = preferences.getBoolean(POWER_SETTINGS_CHECKED, false)

    /**
     * Calling it with no argument marks the check as done.
     */
    fun setPowerSettingsChecked(checked: Boolean = true) {
        preferences.edit().putBoolean(POWER_SETTINGS_CHECKED, checked).apply()
    }

    /** The voice-assistant switch of the settings (key "voiceAssistant"). */
    fun isAssistantEnabled(): Boolean = preferences.getBoolean(VOICE_ASSISTANT, true)

    /**
     * Only writes the flag; nothing here reads LAUNCH_FLAG back.
     */
    fun setLaunchFlag(launched: Boolean) {
        preferences.edit().putBoolean(LAUNCH_FLAG, launched).apply()
    }

    /** The push token last handed to the mailbox page (REGISTER_MOBILE_DEVICE). */
    fun setPushToken(token: String) {
        preferences.edit().putString(PUSH_TOKEN, token).apply()
    }
}
