package pl.obsalix.rodo

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.util.Pair
import androidx.activity.result.ActivityResultLauncher
import com.chibatching.kotpref.Kotpref
import consent.ConsentScheduler
import iwa.sdk.IwaSdk
import timber.log.Timber
import reflection.SystemPropertiesHolder
import consent.sync.RodoEventListener
import consent.sync.RodoScheduler
import pl.obsalix.rodo.dynamic.BoardData
import pl.obsalix.rodo.dynamic.pref.BoardPref
import java.util.Locale
import java.util.concurrent.TimeUnit

// GDPR (RODO) consent manager.
object RodoManager : RodoEventListener {
	/**
	 * lateinit: every method reading params or context throws until init has run.
	 */
	private lateinit var params: ConsentSettings
	private lateinit var context: Context
	private const val LOGGER_KEY = "RodoAppConnector"
	// Interval limit is set in seconds.
	private val SHOW_SPLASH_ENABLE_ALL_BOARD_NOT_OFTEN_THAN_IN_SECS = TimeUnit.DAYS.toSeconds(30)

	// Data -- init.
	fun init(context: Context, config: ConsentSettings) {
		// Initialize log flag.
		DebugFlags.debugLogs = if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			// Non-debuggable builds log only when the debug.rodo system property is set.
			try {
				// Reads debug.rodo through reflection; any failure, such as a missing method,
				// falls back to false.
				val get = SystemPropertiesHolder.systemPropertiesClass.getMethod("getBoolean", String::class.java, Boolean::class.javaPrimitiveType)
				get.invoke(null, "debug.rodo", false) as Boolean
			} catch (e: Exception) {
				false
			}
		} else {
			true
		}

		// Save passed field instances locally for future use.
		RodoManager.context = context
		// BoardPref (Kotpref) keeps its preferences through the application context.
		Kotpref.init(context)
		// Both must be set before updateTracking below, which reads them.
		params = config

		// Update tracking based on current consent.
		updateTracking()

		// Initialize RodoScheduler.
		val packageName = RodoManager.context.packageName
		val rodoClient = params.brand
		// Added on every init call, so calling init twice registers this object twice.
		RodoScheduler.listeners.add(this)
		RodoScheduler.parentAppPackageName = packageName
		RodoScheduler.rodoClient = rodoClient
		RodoScheduler.scheduleRefresh(0)

		// Initialize ConsentScheduler.
		val schedulerContext = RodoManager.context
		// packageName + "_preferences" is the file PreferenceManager uses for default shared
		// preferences.
		val sharedPreferences = schedulerContext.getSharedPreferences(schedulerContext.packageName + "_preferences", Context.MODE_PRIVATE)
		ConsentScheduler.pref = sharedPreferences
		ConsentScheduler.rodoClient = rodoClient
		ConsentScheduler.scheduleFetch(0L)
	}

	// Data -- consent.
	fun getEnabledBoards(): Set<ConsentType> {
		// Only required tags; persistChoices ticks these when a splash screen is left.
		return params.tags.filter { it.isRequired }.toSet()
	}

	fun getBoards(): Set<ConsentType> {
		return params.tags
	}

	fun setBoards(boards: Set<ConsentType>) {
		params.tags = boards
	}

	fun getParentApp(): AppProvider {
		return params.provider
	}

	fun getRodoClient(): Brand {
		return params.brand
	}

	fun isAnalyticsEnabled(): Boolean {
		val preferences = ConsentPreferences.getInstance(context)
		return preferences.isConsentGiven(ConsentType.ANALYTICS)
	}

	fun isAdsPartnersEnabled(): Boolean {
		val preferences = ConsentPreferences.getInstance(context)
		return preferences.isConsentGiven(ConsentType.ADS_PARTNERS)
	}

	fun isVoiceAssistantEnabled(): Boolean {
		val preferences = ConsentPreferences.getInstance(context)
		return preferences.isConsentGiven(ConsentType.VOICE_ASSISTANT)
	}

	fun getSegment(): AppSegment {
		return params.segment
	}

	fun setSegment(segment: AppSegment) {
		params.segment = segment
	}

	fun enableVoiceAssistant() {
		val preferences = ConsentPreferences.getInstance(context)
		preferences.prefs.edit().putBoolean(ConsentType.VOICE_ASSISTANT.prefName, true).apply()
		updateTracking()
	}

	// Data -- tracking.
	fun getTrackingState(): Pair<String, String> {
		val preferences = ConsentPreferences.getInstance(context)
		val adsPVEnabled = preferences.isConsentGiven(ConsentType.ADS_OBSALIX)
		val profilingEnabled = preferences.isConsentGiven(ConsentType.ADS_PARTNERS)
		val consentAndTracking: Pair<String, String>
		if (preferences.prefs.getBoolean("is_checkbox_changed", false)) {
			// Checkbox changes take precedence over acceptance: both on gives "1", only
			// ADS_OBSALIX "2", only ADS_PARTNERS "3", neither "4". Nothing clicked gives "5".
			consentAndTracking = if (adsPVEnabled && profilingEnabled) {
				Pair("rodo", "1")
			} else if (adsPVEnabled && !profilingEnabled) {
				Pair("rodo", "2")
			} else if (!adsPVEnabled && profilingEnabled) {
				Pair("rodo", "3")
			} else {
				Pair("rodo", "4")
			}
		} else if (preferences.prefs.getBoolean("accept_clicked", false)) {
			consentAndTracking = Pair("rodo", "1")
		} else if (!preferences.prefs.getBoolean("remind_later_clicked", false) &&
			(preferences.prefs.getBoolean("accept_clicked", false) ||
			preferences.prefs.getBoolean("remind_later_clicked", false))) {
			consentAndTracking = Pair("rodo", "")
		} else {
			consentAndTracking = Pair("rodo", "5")
		}
		return consentAndTracking
	}

	fun getLanguage(): String {
		// "en" only when englishEnabled and the device language is not Polish: "de" gives "en", "pl"
		// gives "pl", and englishEnabled=false always gives "pl".
		return if (params.englishEnabled && !Locale.getDefault().language.equals("pl")) "en" else "pl"
	}

	override fun showDynamicBoard(boardData: BoardData) {
		if (DebugFlags.debugLogs) {
			Timber.d("boardData: %s", boardData)
		}
		val preferences = ConsentPreferences.getInstance(context)
		// If first-time screen has not been accepted, don't show dynamic board.
		if (preferences.prefs.getBoolean("accept_clicked", false)) {
			// Time (in seconds) when the first-time screen was accepted.
			val acceptTimestamp = ConsentPreferences.getInstance(context).prefs.getLong("accept_timestamp_clicked", -1).takeIf { it != -1L }
			acceptTimestamp?.let {
				// Both values are seconds: a board at 100 against acceptance at 200 is accepted
				// silently.
				if (boardData.timestamp < it) {
					// Board is older than the acceptance: mark it as accepted without showing it.
					BoardPref.acceptedId = boardData.version
					return
				}
			}
			val intent = Intent().apply {
				setClass(context, RodoActivity::class.java)
				putExtra("view_type_key", ViewType.DYNAMIC_VIEW)
				// The intent carries no activity, so the context must be able to start one.
				putExtra("view_color_key", params.colorId)
				putExtra("is_started_for_result", false)
				putExtra("dynamic_board_data", boardData)
				// Started from the application context; an already running RodoActivity is reused.
				addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
					Intent.FLAG_ACTIVITY_NEW_TASK or
					Intent.FLAG_ACTIVITY_SINGLE_TOP)
			}
			context.startActivity(intent)
		}
	}

	@JvmStatic
	fun showIfNeeded(
		activity: Context,
		resultStarter: ActivityResultLauncher<Intent>): Boolean {
		// Check if all required checkboxes have been checked.
		val checkboxes = getEnabledBoards()
		val preferences = ConsentPreferences.getInstance(activity)
		val isEverythingConsented = checkboxes.all { preferences.isConsentGiven(it) }
		// Check for the last timestamp of shown Rodo Screen 2.
		val hasRodoScreen2BeenShownNotOftenThanInSecs = preferences.prefs
			.takeIf { it.getBoolean("is_checkbox_changed", false) }
			?.run { getLong("view_splash_enable_all_board_timestamp", -1).takeIf { it != -1L } }
			?.run { ((System.currentTimeMillis() / 1000) - this) < SHOW_SPLASH_ENABLE_ALL_BOARD_NOT_OFTEN_THAN_IN_SECS } ?: false
		// First-time screen has already been shown.
		val alreadyAccepted = preferences.prefs.getBoolean("first_time_display", false)

		// The screen is skipped only when first_time_display is set and either every required
		// consent is given or enable-all was shown within 30 days.
		if (!(alreadyAccepted && (isEverythingConsented || // Splash Cookies.
				(	// Splash Enable All.
					(preferences.prefs.getBoolean("is_checkbox_changed", false)) &&
					hasRodoScreen2BeenShownNotOftenThanInSecs
				)
			)
		)) {
			val intent = Intent(activity, RodoActivity::class.java).apply {
				putExtra("view_color_key", params.colorId)
				putExtra("is_started_for_result", true)
				// Get view type.
				val viewType = if (ConsentPreferences.getInstance(activity).prefs.getBoolean(
						"is_checkbox_changed", false)) {
					ViewType.SPLASH_ENABLE_ALL_VIEW
				} else {
					ViewType.SPLASH_COOKIES_VIEW
				}
				putExtra("view_type_key", viewType)
			}
			resultStarter.launch(intent)
			// true means a screen was launched for a result.
			return true
		}
		return false
	}

	@JvmStatic
	fun showSettings(activity: Context, resultStarter: ActivityResultLauncher<Intent>) {
		val intent = Intent(activity, RodoActivity::class.java).apply {
			putExtra("view_type_key", ViewType.SETTINGS_VIEW)
			putExtra("view_color_key", params.colorId)
			putExtra("is_started_for_result", true)
		}
		resultStarter.launch(intent)
	}

	fun updateTracking() {
		// Without a listener, IwaSdk receives neither value.
		params.listener?.let {
			// Update IwaSDK.
			val profilingAccepted = ConsentPreferences.getInstance(context).isConsentGiven(ConsentType.PROFILING)
			// Profiling follows PROFILING, not ADS_PARTNERS as in getTrackingState.
			IwaSdk.setProfilingAccepted2(profilingAccepted)
			// Add individual consents.
			val agree = let {
				var out = ""
				val preferences = ConsentPreferences.getInstance(context)
				params.tags.forEach { consentType ->
					if (out.isNotEmpty()) { out += '&' }
					val pref = preferences.prefs.getBoolean(consentType.prefName, false)
					val value = if (pref) 1 else 0
					out += consentType.iwaName + '=' + value
				}
				return@let out
			}
			IwaSdk.setAgree2(agree)
		}
	}
}
