package consent.sync

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.obsalix.rodo.Brand
import pl.obsalix.rodo.RodoManager
import java.util.ArrayList
import java.util.concurrent.TimeUnit

object RodoScheduler {

    lateinit var parentAppPackageName: String
    lateinit var rodoClient: Brand

    internal val listeners = ArrayList<RodoManager>()

    /**
     * After initialDelay seconds this fetches once, then every 3600 seconds, and each call adds a
     * separate subscription. The first tick reads parentAppPackageName and rodoClient, so both
     * must be assigned before it fires.
     */
    fun scheduleRefresh(initialDelay: Long) {
        Observable.interval(initialDelay, 60 * 60, TimeUnit.SECONDS)
            .flatMapSingle(SyncRequestFactory.instance::invoke)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DynamicHandler(0, this)::invoke, DynamicHandler(1, this)::invoke)
    }
}
