/*
 * A captcha widget that combines an image, a text input for the answer and a reload button.
 * Construction inflates the layout, looks up the three child views by id and throws if any is
 * missing, then makes the reload button call loadCaptcha. loadCaptcha asks the auth API's captcha
 * endpoint for a script, maps the response off the main thread and hands success or failure to
 * CaptchaLoadCallback. getCCaptchaData pairs the uid of response, once it is set, with the typed
 * answer, and createPicasso builds a Picasso instance.
 */
package pl.obsalix.poczta.view.login.captcha

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.captcha.CaptchaLoadCallback
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import config.ConfigHolder
import app.databinding.CaptchaBinding
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import network.result.ResponseMapper
import okhttp3.OkHttpClient
import pl.obsalix.poczta.R
import pl.obsalix.poczta.auth.api.pojo.out.CCaptchaData
import pl.obsalix.poczta.auth.captcha.CaptchaResponse
import pl.obsalix.poczta.view.ValidableEditText
import retrofit2.Response

/**
 * DEFAULT_STYLE of 0 as defStyleAttr means no default style attribute is looked up.
 */
class CaptchaView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs, DEFAULT_STYLE) {

    /**
     * While this is null, getCCaptchaData returns null.
     */
    var response: CaptchaResponse? = null
    val binding: CaptchaBinding

    fun loadCaptcha() {
        val api = ConfigHolder.authConfig.api
        // Each request passes the current time, so repeated calls differ in this argument.
        val currentTimeMillis = System.currentTimeMillis()

        val call: Single<Response<String>> = api.captchaApi.fetchCaptchaScript(
                1,
                300,
                "aa",
                currentTimeMillis
        )

        // The mapping step runs on the io scheduler, and results are observed on the main thread.
        val mapped = call.map { ResponseMapper.responseMapper(it) }.subscribeOn(Schedulers.io())
        // Success reaches CaptchaLoadCallback with code 0 and errors reach one with code 1.
        mapped.observeOn(AndroidSchedulers.mainThread()).subscribe(CaptchaLoadCallback(this, 0), CaptchaLoadCallback(this, 1))
    }

    /**
     * Once response is set its uid must be non-null, or the !! throws.
     */
    fun getCCaptchaData(): CCaptchaData? = response?.let {
        CCaptchaData(
                it.uid!!,
                binding.captchaText.text
        )
    }

    val text: String
        get() = binding.captchaText.text

    init {
        val view =
                LayoutInflater.from(context).inflate(R.layout.captcha, this, false)
        addView(view)

        // missingId tracks the first id not found, so the exception names it. It moves from
        // captchaImage to captchaText and then to captchaReload as each earlier lookup succeeds.
        var missingId = R.id.captchaImage
        val captchaImage = view.findViewById<ImageView>(missingId)
        var captchaText: ValidableEditText? = null
        var captchaReload: ImageView? = null
        if (captchaImage != null) {
            missingId = R.id.captchaText
            captchaText = view.findViewById<ValidableEditText>(missingId)
            if (captchaText != null) {
                captchaReload = view.findViewById<ImageView>(R.id.captchaReload)
                if (captchaReload == null) {
                    missingId = R.id.captchaReload
                }
            }
        }

        // Any missing child view stops construction with a NullPointerException that names the
        // resource.
        if (captchaImage == null || captchaText == null || captchaReload == null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }

        binding = CaptchaBinding(
                captchaImage,
                captchaText,
                captchaReload
        )

        binding.captchaReload.run {
            setOnClickListener { loadCaptcha() }
        }
    }

    companion object {
        const val DEFAULT_STYLE = 0
        fun createPicasso(context: Context): Picasso {

            // The builder gets the application context rather than whatever context is passed in.
            val ctx = context.applicationContext
            // Every image request made through this instance goes through its own OkHttp client.
            val downloader = OkHttp3Downloader(OkHttpClient.Builder().build())

            // Picasso's defaults: a memory cache and a pool of three threads fed from a priority
            // queue.
            return Picasso.Builder(ctx).downloader(downloader).build()
        }
    }
}
