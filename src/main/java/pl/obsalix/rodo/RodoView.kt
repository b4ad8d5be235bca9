/*
 * Shows a consent screen made of a web page in the embedded WebView and a native accept button,
 * and viewType decides how each behaves. The page calls back through the MobileAppConnector bridge
 * (changeCheckbox, close, remindMeLater), and the button calls back through onClick. Both paths
 * may call persistChoices, which writes to ConsentPreferences or BoardPref and refreshes
 * RodoManager tracking, and then both hand control to the host through exitRodo. The host must set
 * viewType, activity and, for boards, viewData before any of these callbacks fire.
 */
package pl.obsalix.rodo

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import pl.obsalix.poczta.R
import pl.obsalix.rodo.dynamic.BoardData
import pl.obsalix.rodo.dynamic.pref.BoardPref
import timber.log.Timber
import iwa.sdk.IwaSdk

class RodoView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), View.OnClickListener {
	@JvmField val viewContext: Context = context
	@JvmField val preferences = ConsentPreferences.getInstance(context)

	@JvmField var viewType: ViewType? = null    // Content to show.
	@JvmField var viewData: Parcelable? = null	// Dynamic board data.
	@JvmField var activity: RodoViewHost? = null    // Parent activity.
	@JvmField var url: String? = null            // Loaded web content URL.
	/**
	 * Expected in milliseconds: persistChoices stores it divided by 1000, so 5000 becomes 5 under
	 * accept_timestamp_clicked, and RodoManager.showDynamicBoard compares that value with board
	 * timestamps.
	 */
	@JvmField var acceptTimestamp: Long = 0       // Saved in seconds when the cookies splash is accepted.
	@JvmField var acceptButtonColor = R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor    // Button colour.

	@JvmField val acceptButton: Button
	@JvmField val progressBarView: FrameLayout
	@JvmField val progressBar: ProgressBar
	@JvmField val contentWebView: WebView
	val checkboxes: Set<ConsentType> // Checkboxes to tick automatically.

	init {
		val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		layoutInflater.inflate(R.layout.pl_obsalix_rodosdk_rodo_view, this)
		acceptButton = findViewById(R.id.acceptButton)!!
		progressBarView = findViewById(R.id.progressBarView)!!
		progressBar = findViewById(R.id.progressBar)!!
		contentWebView = findViewById(R.id.contentWebView)!!
		acceptButton.setOnClickListener(this)
		// Read only once, here, so boards changed later through RodoManager.setBoards do not
		// change what this view ticks.
		checkboxes = RodoManager.getEnabledBoards()
	}

	fun persistChoices() {
		when (viewType) {
			ViewType.SPLASH_COOKIES_VIEW -> {
				preferences.prefs.edit()
					.putBoolean("accept_clicked", true)
					.putLong("accept_timestamp_clicked", acceptTimestamp / 1000)
					.apply()
			}
			ViewType.SPLASH_ENABLE_ALL_VIEW -> {
				preferences.prefs.edit()
					.putBoolean("remind_later_clicked", true)
					.apply()
			}
			ViewType.DYNAMIC_VIEW -> {
				// A viewData that is not BoardData makes this cast throw.
				BoardPref.acceptedId = (viewData as BoardData).version
			}
			else -> {

			}
		}
		// Tick all required consents when leaving a splash screen.
		if (viewType == ViewType.SPLASH_COOKIES_VIEW || viewType == ViewType.SPLASH_ENABLE_ALL_VIEW) {
			// Each required consent is written with its own edit, and tracking is then sent again
			// to IwaSdk with the new values.
			checkboxes.forEach {
				val prefKey = it.prefName
				preferences.prefs.edit().putBoolean(prefKey, true).apply()
			}
			RodoManager.updateTracking()
		}
	}

	fun loadContent(url: String) {
		this.url = url
		contentWebView.settings.javaScriptEnabled = true
		// Lets page script call this view's @JavascriptInterface methods under the name
		// MobileAppConnector.
		contentWebView.addJavascriptInterface(this, "MobileAppConnector")
		contentWebView.webViewClient = RodoWebViewClient(this)
		contentWebView.loadUrl(url)
	}

	@JavascriptInterface
	fun changeCheckbox(name: String, isChecked: Boolean) { // Called from JS.
		// This flag is set before the name is checked, so even an unknown checkbox switches
		// RodoManager to checkbox-based tracking codes and to the enable-all splash.
		preferences.prefs.edit().putBoolean(("is_checkbox_changed"), true).apply()
		val consentType = ConsentType.fromKeyName(name)
		consentType?.let {
			RodoManager.getParentApp().logRodo("klik", consentType.iwaEc3)
			val prefName = it.prefName
			preferences.prefs.edit().putBoolean(prefName, isChecked).apply()
			RodoManager.updateTracking()
		} ?: Timber.e("Unrecognized checkbox name: $name")
	}

	@JavascriptInterface
	fun close() {
		val parentApp = RodoManager.getParentApp()
		// Closing settings or the enable-all splash leaves stored choices as they are, while
		// closing the cookies splash or a dynamic board persists choices as if accepted.
		when (viewType) {
			ViewType.SETTINGS_VIEW -> {
				parentApp.logRodo("klik", "x-polityka_prywatnosci")
				activity!!.exitRodo()
			}
			ViewType.SPLASH_COOKIES_VIEW -> {
				parentApp.logRodo("klik", "x_akceptacja")
				persistChoices()
				activity!!.exitRodo()
			}
			ViewType.SPLASH_ENABLE_ALL_VIEW -> {
				parentApp.logRodo("klik", "x-plansza_po_wyl")
				activity!!.exitRodo()
			}
			ViewType.DYNAMIC_VIEW -> {
				persistChoices()
				activity!!.exitRodo()
			}
			else -> {

			}
		}

	}

	override fun onClick(v: View) {
		if (v == acceptButton) { // Called from native button.
			val parentApp = RodoManager.getParentApp()
			when (viewType) {
				ViewType.SPLASH_COOKIES_VIEW -> {
					parentApp.logRodo("klik", "zaakceptuj")
				}
				ViewType.SPLASH_ENABLE_ALL_VIEW -> {
					val consentValues = preferences.consentPairs
					IwaSdk.onEventWithCustomVariables2(consentValues, "rodo", "klik", "wlacz")
				}
				else -> { }
			}
			// This runs for every view type, and for settings it writes nothing.
			persistChoices()
			activity!!.exitRodo()
		}
	}

	@JavascriptInterface
	fun remindMeLater() { // Called from JS.
		// Unlike persistChoices, this does not tick the required consents.
		preferences.prefs.edit().putBoolean("remind_later_clicked", true).apply()
		RodoManager.getParentApp().logRodo("klik", "na_pozniej")
		activity!!.exitRodo()
	}
}
