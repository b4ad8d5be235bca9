/*
 * Implements many single-method callback, factory and view interfaces in one class. The
 * constructor's kind number selects the behavior of createCollection and toString. Most listener
 * and view callbacks do nothing. The predicate accepts everything, and corruption handling
 * rethrows. The companion holds three shared instances of kinds 10 to 12, plus a helper that
 * builds a one-segment Path. Both thread-pool entry points funnel into zac, which builds a
 * fixed-size pool whose idle threads time out.
 */
package support

import android.graphics.Path
import android.location.Location
import android.os.Parcel
import android.os.RemoteException
import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.core.CorruptionException
import app.DialogCallback
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.internal.ads.k2_2
import com.google.android.gms.internal.base.zaq
import com.google.android.gms.internal.common.zze
import com.google.android.gms.internal.location.zzbi
import com.google.android.gms.internal.location.zzdz
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.components.ComponentRegistrar
import components.ComponentDefinition
import components.InstanceFactory
import core.ResultFactory
import defaults.DefaultValue
import json.CollectionFactory
import json.OrderedMap
import messages.MessageView
import org.parceler.j0_2
import store.CorruptionRecovery
import store.ResultListener
import util.ValueConsumer
import util.ValuePredicate
import wrappers.NamedFactory
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.TreeSet

open class MultiPurposeHandler(@JvmField val kind: Int) : zaq, ResultFactory, zze, InstanceFactory,
    Continuation<Any, Any?>, RemoteCall<Any?, Any?>, CorruptionRecovery, MessageView, j0_2,
    ResultListener, ValueConsumer, ValuePredicate, CollectionFactory {

    companion object {
        @JvmField
        var current: MultiPurposeHandler? = null
        @JvmField
        val firstInstance: MultiPurposeHandler = MultiPurposeHandler(10)
        @JvmField
        val secondInstance = MultiPurposeHandler(11)
        @JvmField
        val thirdInstance = MultiPurposeHandler(12)

        @JvmStatic
        fun createLine(x1: Float, y1: Float, x2: Float, y2: Float) = Path().apply {
            moveTo(x1, y1)
            lineTo(x2, y2)
        }
    }

    /**
     * Each call returns a new DefaultValue.
     */
    override fun createResult(): Any? = DefaultValue()

    override fun onResult(value: Any?) {}

    /**
     * Produces no replacement value, so the corruption always reaches the caller.
     */
    override fun handleCorruption(exception: CorruptionException): Any = throw exception

    override fun setReadOnly(readOnly: Boolean) {}
    override fun destroy() {}
    override fun setHighlighted(highlighted: Boolean) {}
    override fun refresh() {}
    override fun showDialog(activity: AppCompatActivity, isCancelable: Boolean, isDismissible: Boolean, callback: DialogCallback?) {}
    override fun hideDialog() {}
    override fun setProgressVisible(visible: Boolean) {}

    override fun createComponent(container: k2_2) = AnalyticsConnectorRegistrar.`_lambda$getComponents$0`(container)

    @Suppress("UNCHECKED_CAST")
    @Throws(RemoteException::class)
    override fun accept(client: Any?, result: Any?) {
        // Both casts are unchecked; a client of another type fails with ClassCastException.
        val source = result as TaskCompletionSource<Location>
        (client as zzdz).zzB(source)
    }

    override fun consume(value: Any?) {}

    override fun clearDialogs() {}

    /**
     * Reads the layout written by n: a length, where -1 stands for null, followed by the
     * characters.
     */
    fun readCharArray(parcel: Parcel): CharArray? {
        val length = parcel.readInt()
        // The buffer must be exactly length long, because Parcel.readCharArray rejects an array
        // whose size differs from the stored one.
        return if (length == -1) null else CharArray(length).apply {
            parcel.readCharArray(this)
        }
    }

    /**
     * A three-char array is written as 3 followed by the chars, and null as a lone -1, so the
     * reader can tell null apart from an empty array, which is written as 0.
     */
    override fun n(value: Any?, parcel: Parcel) {
        (value as CharArray?)?.let {
            parcel.writeInt(it.size)
            parcel.writeCharArray(it)
        } ?: parcel.writeInt(-1)
    }

    override fun onCompositionClose() {}
    override fun onCompositionComplete(uid: String, messageId: String) {}
    override fun onPause() {}

    /**
     * Each named component is rebuilt around a NamedFactory wrapping the original, with all other
     * fields kept; unnamed components pass through as they are, and list order is kept.
     */
    @Suppress("UNCHECKED_CAST")
    fun getComponentList(registrar: ComponentRegistrar) =
        (registrar.components as List<ComponentDefinition>).map { component ->
            component.name?.let {
                val factory = NamedFactory(it, 16, component)
                ComponentDefinition(
                    it, component.providedTypes, component.dependencies, component.instantiation, component.type, factory, component.events
                )
            } ?: component
    }

    /**
     * Kind 27 yields a TreeSet, kind 28 a ConcurrentSkipListMap, and any other kind an OrderedMap,
     * so the result may be a set or a map.
     */
    override fun createCollection() = when (kind) {
        27 -> TreeSet<Any>()
        28 -> ConcurrentSkipListMap<Any, Any>()
        else -> OrderedMap(true)
    }

    /**
     * Accepts every value, null included.
     */
    override fun test(value: Any?) = true

    override fun start(type: String) {}
    override fun stop() {}
    override fun sync(type: String, data: String) {}

    override fun then(task: Task<Any>): Any? =
        when (kind) {
            10 -> {
                val clientKey: Api.ClientKey<*> = zzbi.k
                null
            }
            else -> null
        }

    override fun toString() = when (kind) {
        24 -> "EmptyConsumer"
        else -> super.toString()
    }

    /**
     * The flags are ignored; this builds a single-thread pool with the given factory.
     */
    override fun zaa(threadFactory: ThreadFactory?, flags: Int) =
        zac(1, threadFactory, 1)

    /**
     * Both arguments are ignored; this always builds a four-thread pool on the default thread
     * factory.
     */
    override fun zab(poolSize: Int, flags: Int) =
        zac(4, Executors.defaultThreadFactory(), 2)

    override fun zac(
        poolSize: Int,
        threadFactory: ThreadFactory?,
        flags: Int
    ): ExecutorService {
        // Core size equals maximum size and the queue is unbounded, so the pool never grows past
        // poolSize and extra tasks wait in the queue.
        val threadPool =
            ThreadPoolExecutor(
                poolSize,
                poolSize,
                60L,
                TimeUnit.SECONDS,
                LinkedBlockingQueue(),
                threadFactory
            )
        threadPool.let {
            // Core threads also exit after 60 idle seconds, so an unused pool holds no threads.
            it.allowCoreThreadTimeOut(true)
        }
        // The wrapper hides the ThreadPoolExecutor, so callers cannot cast it back to change its
        // size or timeout.
        return Executors.unconfigurableExecutorService(threadPool)
    }
}
