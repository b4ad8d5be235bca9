/*
 * Handles the outcome of a captcha load as an Rx consumer. With type 0 it pulls the JSON object
 * out of the response text, parses it into the view's response and loads the captcha image. With
 * any other type it treats the input as an error: it clears the response, shows the error image,
 * logs some error kinds and shows a general error snackbar. Any failure in the success path is
 * passed to a new type 1 instance, so it reaches the same error handling.
 */
package app.captcha

import com.google.gson.JsonSyntaxException
import json.GsonHelper
import io.reactivex.functions.Consumer
import timber.log.Timber
import pl.obsalix.poczta.R
import app.main.MainActivity
import pl.obsalix.poczta.auth.api.response.error.ApplicationException
import pl.obsalix.poczta.auth.api.response.success.ApiResponse
import pl.obsalix.poczta.auth.captcha.CaptchaResponse
import pl.obsalix.poczta.view.login.captcha.CaptchaView

class CaptchaLoadCallback(
	val view: CaptchaView,
	val type: Int
) : Consumer<Any> {

	// type 0 handles a loaded captcha response, any other type handles a load error
	override fun accept(o: Any) {
		val binding = view.binding
		when (type) {
			0 -> {
				val result = o as ApiResponse<*>
				Timber.d(result.toString())
				try {
					val data = result.data as String

					// The JSON object is wrapped in other text
					val start = data.indexOf("{")
					// Example: for x{"a":1}y, start is 1 and end is 8, so the substring is
					// {"a":1}.
					val end = data.lastIndexOf("}") + 1
					// With no "{", start is -1 and substring throws into the catch below.
					val responseJson = data.substring(start, end)
					val response: CaptchaResponse? = GsonHelper.gson.fromJson(responseJson, CaptchaResponse::class.java)
					view.response = response
					if (response != null) {
						val picasso = CaptchaView.createPicasso(view.context)
						val request = picasso.load(response.imageUrl)
						// The error drawable replaces the image only when loading the URL fails.
						request.error(R.drawable.captcha_error)
						request.into(binding.captchaImage)
					}
				} catch (e: Exception) {
					CaptchaLoadCallback(view, 1).accept(e)
				}
				return
			}
			else -> {
				val result = o as Throwable
				view.response = null
				val picasso = CaptchaView.createPicasso(view.context)
				val request = picasso.load(R.drawable.captcha_error)
				request.into(binding.captchaImage)
				if (result is ApplicationException || result is JsonSyntaxException) {
					val cause = result.cause
					if (cause != null) {
						Timber.e(cause)
					}
					Timber.e(result, "onCaptchaLoadError")
				}
				// Assumes the view's context is a MainActivity; any other context makes this cast
				// throw.
				val activity = view.context as MainActivity
				activity.showSnackbar(view.context.resources.getString(R.string.error_general))
			}
		}
	}

}
