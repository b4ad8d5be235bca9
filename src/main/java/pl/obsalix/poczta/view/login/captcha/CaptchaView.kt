package pl.obsalix.poczta.view.login.captcha

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import captcha.CaptchaInterceptor
import app.captcha.CaptchaLoadCallback
import com.google.android.material.datepicker.u_2
import com.squareup.picasso.d0_2
import com.squareup.picasso.g0_2
import com.squareup.picasso.k0_2
import com.squareup.picasso.k_2
import com.squareup.picasso.n0_2
import com.squareup.picasso.x_2
import configuration.ConfigHolder
import app.databinding.IconHolder
import ab.ResponseHolder
import mappers.ResponseMapper
import net.ApiHolder
import observers.CallbackPair
import okhttp3.OkHttpClient
import operators.CallbackObserver
import operators.Operator
import pl.obsalix.poczta.R
import pl.obsalix.poczta.auth.api.pojo.out.CCaptchaData
import pl.obsalix.poczta.auth.captcha.CaptchaResponse
import pl.obsalix.poczta.view.ValidableEditText
import reactive.ApiCall
import app.auth.api.AnalyticsProvider
import retrofit2.Response
import schedulers.RxSchedulers
import shared.Errors
import threading.AndroidSchedulers
import views.ViewFinder
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Captcha image, input and reload button. response stays null until a captcha has been loaded.
 */
class CaptchaView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs, 0) {

    var response: CaptchaResponse? = null
    val binding: IconHolder

    fun loadCaptcha() {
        val api = ConfigHolder.service.api as ApiHolder
        val currentTimeMillis = System.currentTimeMillis()

        val call: ApiCall<Response<String>> = (api.delegate as AnalyticsProvider).validation.fetchCaptcha(
                1,
                300,
                "aa",
                currentTimeMillis
        )

        // Both mapping steps run on the io scheduler, and results are observed on the main thread.
        val mapped = Operator(Operator(call, ResponseMapper(7), 2), ResponseMapper(8), 0).subscribeOn(RxSchedulers.io)
        val observer = CallbackPair(CaptchaLoadCallback(this, 0), CaptchaLoadCallback(this, 1))

        // Results are delivered on the main thread; subscription failures are rethrown wrapped in a NullPointerException
        try {
            mapped.subscribe(CallbackObserver(observer, AndroidSchedulers.mainThread()))
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            Errors.throwIfFatal(e)
            val wrapped = NullPointerException("subscribeActual failed")
            wrapped.initCause(e)
            throw wrapped
        }
    }

    /**
     * Returns null until response is set. Once it is set, uid must be non-null.
     */
    fun getCCaptchaData(): CCaptchaData? = response?.let {
        CCaptchaData(
                it.uid!!,
                (binding.viewModel.view as ValidableEditText).text
        )
    }

    val text: String
        get() = (binding.viewModel.view as ValidableEditText).text

    init {
        val view =
                LayoutInflater.from(context).inflate(R.layout.captcha, this, false)
        addView(view)

        // missingId follows the lookup order of image, text, reload, so the exception names the
        // first view that was not found.
        var missingId = R.id.captchaImage
        val captchaImage = ViewFinder.findChildView(view, missingId) as ImageView?
        var captchaText: ValidableEditText? = null
        var captchaReload: ImageView? = null
        if (captchaImage != null) {
            missingId = R.id.captchaText
            captchaText = ViewFinder.findChildView(view, missingId) as ValidableEditText?
            if (captchaText != null) {
                captchaReload = ViewFinder.findChildView(view, R.id.captchaReload) as ImageView?
                if (captchaReload == null) {
                    missingId = R.id.captchaReload
                }
            }
        }

        // If any of the three views is missing, construction fails with the resource name in the
        // message.
        if (captchaImage == null || captchaText == null || captchaReload == null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }

        view as ConstraintLayout
        binding = IconHolder(
                captchaImage,
                ResponseHolder(8, captchaText),
                captchaReload
        )

        binding.captchaReload.run {
            setOnClickListener(u_2(8, this@CaptchaView))
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
        fun createPicasso(context: Context): d0_2 {

            // The application context is used so the returned instance does not hold on to the
            // view's context.
            val ctx = context.applicationContext
            // Every image request made through this instance passes through CaptchaInterceptor.
            val downloader = x_2(OkHttpClient.Builder().addInterceptor(CaptchaInterceptor()).build())

            val mc = ResponseHolder(ctx)

            // A fixed pool of three threads with zero keep-alive, fed from a priority queue.
            val threadPool = g0_2(3, 3, 0L, TimeUnit.MILLISECONDS, PriorityBlockingQueue(), n0_2())

            val requestHandler = k0_2(mc)

            val dispatcher = k_2(ctx, threadPool, d0_2.k, downloader, mc, requestHandler)

            return d0_2(ctx, dispatcher, mc, requestHandler)
        }
    }
}
