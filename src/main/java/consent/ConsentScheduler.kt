package consent

import ec.f_2
import ib.b_2
import io.reactivex.Observable
import pl.obsalix.rodo.Brand
import java.util.concurrent.TimeUnit

object ConsentScheduler {

    /**
     * Must be assigned before a scheduled fetch fires, because the fetch reads it.
     */
    lateinit var rodoClient: Brand

    /** Fetches the consent data for the client's segment after the given delay. */
    fun scheduleFetch(delayInSecs: Long) {
        // The timer emits once after the delay, so each call makes one request.
        Observable.timer(
            delayInSecs,
            TimeUnit.SECONDS
        ).flatMapSingle(ConsentSegmentFunction.instance)
            .subscribeOn(f_2.b)
            .observeOn(b_2.a())
            .subscribe(this::doOnSuccess, this::doOnError)
    }
}
