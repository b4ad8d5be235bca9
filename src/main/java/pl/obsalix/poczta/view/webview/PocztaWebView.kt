/*
 * WebView whose user agent gets a prefix naming GMS or HMS and a fixed version, as
 * "MobileServices/GMS/2.11.6 " before the default string.
 */
package pl.obsalix.poczta.view.webview

import services.ServiceDetector
import services.ServiceImplementation
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

open class PocztaWebView : WebView {
	constructor(context: Context) : super(context)
	/**
	 * Only this constructor adds the prefix, and each later call to updateUserAgent prepends it
	 * again.
	 */
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		updateUserAgent()
	}

	fun updateUserAgent() {
		val impl = if (ServiceDetector.currentImplementation == ServiceImplementation.GMS) "GMS/" else "HMS/"
		val version = "2.11.6"
		settings.userAgentString = "MobileServices/$impl$version ${settings.userAgentString}"
	}
}
