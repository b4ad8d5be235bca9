package consent

import android.content.SharedPreferences
import consent.sync.DynamicHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.obsalix.rodo.Brand
import java.util.concurrent.TimeUnit

object ConsentScheduler {

    /**
     * Must be assigned before a scheduled fetch fires, because the fetch reads it.
     */
    lateinit var rodoClient: Brand

    /** The app's default shared preferences, where the IABTCF_* values for the ad SDKs go (set by RodoManager.init). */
    lateinit var pref: SharedPreferences

    /** Fetches the consent data for the client's segment after the given delay. */
    fun scheduleFetch(delayInSecs: Long) {
        // The timer emits once after the delay, so each call makes one request.
        Observable.timer(
            delayInSecs,
            TimeUnit.SECONDS
        ).flatMapSingle(ConsentSegmentFunction.instance::invoke)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DynamicHandler(2, this)::invoke, DynamicHandler(3, this)::invoke)
    }
}
