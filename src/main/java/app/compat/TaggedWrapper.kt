/*
 * Adapts one wrapped object, target, to many listener, factory and callback interfaces. Each call
 * casts target to the type it needs and forwards to it, so an instance works only through the
 * interfaces that match what it was built around, and calls meant for another role fail at the
 * cast. The tag is fixed at construction. It picks the branch where one method serves several
 * roles (apply, build, onSuccess), and in the convenience constructors it picks which target to
 * create. Shared state lives only in target, such as a latch, a counter, a parser pool or a menu's
 * hover handler, which several callbacks on the same instance change.
 */
package app.compat

import android.content.ClipDescription
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.view.GestureDetector
import android.view.View
import androidx.appcompat.widget.q2
import androidx.appcompat.widget.v3_2
import app.R
import checks.NullChecks
import com.google.android.gms.common.api.internal.zabe
import com.google.android.gms.common.internal.zaj
import com.google.android.gms.dynamic.DeferredLifecycleHelper
import com.google.android.gms.dynamic.LifecycleDelegate
import com.google.android.gms.dynamic.OnDelegateCreatedListener
import com.google.android.gms.measurement.internal.zzfu
import com.google.android.gms.measurement.internal.zzhj
import com.google.android.gms.measurement.internal.zznc
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.OnTokenCanceledListener
import compatdata.ContentInfoFields
import contexts.ContextBinding
import counters.Counter
import deferred.DeferredAction
import disposables.DisposableHelpers
import disposal.Disposable
import encoders.JsonEncoderConfig
import encoders.JsonObjectEncoder
import engine.JobListener
import engine.LoadJob
import engine.ResourceListener
import executor.JobExecutor
import factories.Factory
import fetcher.AssetPathFetcher
import fetcher.ContentFetcher
import fetcher.DataFetcher
import functions.Mapper
import functions.ValueConsumer
import gestures.GestureListener
import gif.HeaderParser
import handlers.AsyncHandlerFactory
import inputcontent.FrameworkContentInfo
import insets.InsetsListener
import insets.WindowInsetsValues
import java.io.IOException
import java.io.StringWriter
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.util.ArrayDeque
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicLong
import loader.AssetFetcherFactory
import loader.AssetLoader
import loader.Loader
import loader.LoaderFactory
import loader.MultiLoaderFactory
import loader.UriFetcherFactory
import loader.UriLoader
import measurement.ResponseCallback
import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuModel
import menu.ShownMenu
import observers.ForwardingObserver
import operators.CombineOperator
import operators.IterableSource
import pooling.ObjectPool
import provider.ProviderQuery
import reactive.ResultObserver
import reactive.StreamObserver
import rpc.CallStatus
import runnables.TaggedRunnable
import transport.ChannelListener
import transport.ManagedChannel
import transport.TransportListener
import validation.StateChecks

class TaggedWrapper : InsetsListener, Factory, zzfu, ResponseCallback, Mapper, q2, zaj, Counter, LoaderFactory,
    AssetFetcherFactory, UriFetcherFactory, OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener,
    ProviderQuery, ResultObserver, ValueConsumer, OnDelegateCreatedListener<LifecycleDelegate>, TransportListener,
    ChannelListener {
    /**
     * Selects behavior only in the methods and constructors that branch on it; most methods ignore
     * it.
     */
    val tag: Int
    /**
     * Holds whatever type the tag's role expects; it is null only after the empty constructor or
     * when the Uri constructor gets no client.
     */
    var target: Any?

    constructor(tag: Int, target: Any?) {
        this.tag = tag
        this.target = target
    }

    /**
     * Builds a new LoadJob on each call from the v3_2 fields in order: a to d as the four
     * executors, e as the job listener, f as the resource listener and g as the object pool.
     */
    override fun create(): Any {
        val config = target as v3_2
        return LoadJob(
            config.a as JobExecutor,
            config.b as JobExecutor,
            config.c as JobExecutor,
            config.d as JobExecutor,
            config.e as JobListener,
            config.f as ResourceListener,
            config.g as ObjectPool
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): Any? {
        // Tag 5 sorts the list in place and returns the same list, and tag 21 maps the value to an
        // Iterable and wraps it. Any other tag feeds the value alone to the combiner, so x becomes
        // combiner.apply([x]).
        when (tag) {
            5 -> {
                val list = value as MutableList<Any?>
                Collections.sort(list, target as Comparator<Any?>)
                return list
            }
            21 -> {
                val mapped = (target as Mapper).apply(value)
                NullChecks.requireNonNull(mapped, "The mapper returned a null Iterable")
                val iterable = mapped as Iterable<*>
                return IterableSource(1, iterable)
            }
            else -> {
                val combined = (target as CombineOperator).combiner.apply(arrayOf<Any?>(value))
                NullChecks.requireNonNull(combined, "The combiner returned a null value")
                return combined
            }
        }
    }

    override fun accept(value: Any?) {
        // Only Throwables are expected; anything else fails the cast before it reaches the
        // observer.
        val error = value as Throwable
        (target as StreamObserver).onError(error)
    }

    override fun transportShutdown(status: CallStatus) {
        // Only checks that the channel's shutdown flag is already set; unlike transportTerminated,
        // it changes no state.
        StateChecks.checkState("Channel must have been shut down", (target as ManagedChannel).shutdown.get())
    }

    override fun close() {
        // A null client is ignored, which matches the Uri constructor finding no provider.
        val client = target as ContentProviderClient?
        if (client != null) {
            client.release()
        }
    }

    override fun onResponse(name: String?, status: Int, error: IOException?, body: ByteArray?, headers: Map<*, *>?) {
        (target as zznc).n(name, status, error, body, headers)
    }

    /**
     * The increment is atomic, so callbacks from several threads each add exactly one.
     */
    override fun increment() {
        (target as AtomicLong).getAndAdd(1L)
    }

    override fun transportReady() {}

    /**
     * Removes only the hover callbacks posted with this menu as token and leaves other menus'
     * pending callbacks in place.
     */
    override fun g(menu: MenuModel, item: MenuEntry) {
        (target as CascadingPopup).hoverHandler.removeCallbacksAndMessages(menu)
    }

    override fun query(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        // With no client, the query yields null instead of a Cursor.
        val client = target as ContentProviderClient? ?: return null
        return try {
            // The selection is fixed and the caller's selectionArgs fill its placeholder; the sort
            // order and cancellation signal are null.
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            // Remote failures are logged and reported as null, the same result as having no
            // client.
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    override fun build(factory: MultiLoaderFactory): Loader {
        // Both loaders get this instance as their fetcher factory and so call back into the
        // matching buildFetcher overload. Tag 11 passes the wrapped AssetManager; any other tag
        // uses the Uri path.
        return when (tag) {
            11 -> AssetLoader(target as AssetManager, 0, this)
            else -> UriLoader(this)
        }
    }

    override fun isConnected(): Boolean {
        return (target as zabe).isConnected()
    }

    override fun j(menu: MenuModel, item: MenuEntry) {
        val popup = target as CascadingPopup
        // A null token clears every pending hover callback, not just those for this menu.
        popup.hoverHandler.removeCallbacksAndMessages(null)
        val showingMenus = popup.showingMenus
        val size = showingMenus.size
        var index = -1
        // Finds the menu's position by identity among the menus currently shown.
        for (i in 0 until size) {
            if (menu === (showingMenus[i] as ShownMenu).menu) {
                index = i
                break
            }
        }
        // A menu that is not currently shown schedules nothing.
        if (index == -1) {
            return
        }
        index++
        val nextMenu = if (index < showingMenus.size) showingMenus[index] as ShownMenu else null
        val runnable = TaggedRunnable(this, nextMenu, item, menu, 7)
        // Scheduled 200 ms ahead on the uptime clock with menu as token, so g or a later j call
        // can cancel it before it runs.
        val uptime = SystemClock.uptimeMillis() + 200L
        popup.hoverHandler.postAtTime(runnable, menu, uptime)
    }

    override fun transportTerminated() {
        val channel = target as ManagedChannel
        StateChecks.checkState("Channel must have been shut down", channel.shutdown.get())
        // The terminating flag is set and the resolver shut down before maybeTerminate runs.
        channel.terminating = true
        channel.shutdownResolver(false)
        ManagedChannel.maybeTerminate(channel)
    }

    override fun buildFetcher(uri: Uri): DataFetcher {
        // Each call creates a new fetcher for the Uri over the wrapped ContentResolver.
        return ContentFetcher(target as ContentResolver, uri, 1)
    }

    override fun transportInUse(inUse: Boolean) {
        val channel = target as ManagedChannel
        // Reports the channel's delayed transport as in use or idle, not this listener.
        channel.inUseAggregator.updateObjectInUse(channel.delayedTransport, inUse)
    }

    override fun buildFetcher(manager: AssetManager, path: String): DataFetcher {
        // Uses the AssetManager passed in rather than target.
        return AssetPathFetcher(manager, path, 0)
    }

    override fun onApplyInsets(view: View, insets: WindowInsetsValues): WindowInsetsValues {
        val left = insets.left()
        // Copies the left, top and right insets but not the bottom one, then returns the insets
        // unchanged.
        val padding = target as RelativePadding
        padding.left = left
        padding.top = insets.top()
        padding.right = insets.right()
        padding.applyPadding()
        return insets
    }

    /**
     * Cancellation, failure and, for tag 14, success all release the latch, so a waiter wakes on
     * any outcome.
     */
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun onComplete() {
        (target as ForwardingObserver).downstream.onComplete()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onDelegateCreated(delegate: LifecycleDelegate) {
        // Stores the delegate in a before running the queued actions, then empties the queue and
        // clears b, so this method runs each queued action once.
        val helper = target as DeferredLifecycleHelper<LifecycleDelegate>
        helper.a = delegate
        val iterator = helper.c.iterator()
        while (iterator.hasNext()) {
            (iterator.next() as DeferredAction).zab()
        }
        helper.c.clear()
        helper.b = null
    }

    override fun onError(e: Throwable) {
        (target as ForwardingObserver).downstream.onError(e)
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun onSubscribe(disposable: Disposable) {
        DisposableHelpers.setOnce(target as ForwardingObserver, disposable)
    }

    override fun onSuccess(value: Any?) {
        // Tag 13 turns success into a cancellation callback, and tag 14 only releases the latch
        // and ignores the value. Other tags forward the value downstream.
        when (tag) {
            13 -> (target as OnTokenCanceledListener).onCanceled()
            14 -> (target as CountDownLatch).countDown()
            else -> (target as ForwardingObserver).downstream.onSuccess(value)
        }
    }

    fun encode(value: Any?): String {
        val writer = StringWriter()
        // An IOException from add, close or flush is swallowed, and the text written to the
        // in-memory writer so far, possibly empty, is returned.
        try {
            val config = target as JsonEncoderConfig
            // The encoder maps, the fallback encoder and the null-skipping setting all come from
            // the wrapped JsonEncoderConfig.
            val encoder = JsonObjectEncoder(
                writer,
                config.objectEncoders,
                config.valueEncoders,
                config.fallbackEncoder,
                config.ignoreNulls
            )
            encoder.add(value)
            encoder.close()
            encoder.writer.flush()
        } catch (e: IOException) {
        }
        return writer.toString()
    }

    /**
     * Synchronized on this wrapper because ArrayDeque is not thread-safe. The fields are cleared
     * so a pooled parser does not keep the previous data alive, and the pool has no size limit.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun release(parser: HeaderParser) {
        parser.rawData = null
        parser.header = null
        (target as ArrayDeque<HeaderParser>).offer(parser)
    }

    override fun zza(): Boolean {
        val scope = target as zzhj
        // Both conditions must hold, and && skips zzj().z(3) when zzae() is false.
        return scope.zzae() && scope.zzj().z(3)
    }

    constructor(tag: Int, empty: Boolean) {
        this.tag = tag
        this.target = null
    }

    constructor(tag: Int) {
        this.tag = tag
        // Tag 20 builds a main-looper Handler, 24 an empty parser pool and 27 a counter starting
        // at zero. Any other tag gets a latch that a single countDown releases.
        when (tag) {
            20 -> {
                val mainLooper = Looper.getMainLooper()
                val handler: Handler
                // API 28 and newer use the factory. Older levels reach the Handler(Looper,
                // Callback, boolean) constructor by reflection and pass true.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = AsyncHandlerFactory.createAsync(mainLooper)
                } else {
                    handler = try {
                        Handler::class.java
                            .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
                            .newInstance(mainLooper, null, true)
                    } catch (e: IllegalAccessException) {
                        // If the constructor cannot be found or called, a plain main-looper
                        // Handler is used instead.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: InstantiationException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: NoSuchMethodException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: InvocationTargetException) {
                        // An exception thrown inside the constructor is rethrown as-is when it is
                        // a RuntimeException or Error, and is wrapped in RuntimeException
                        // otherwise.
                        val cause = e.cause
                        if (cause is RuntimeException) {
                            throw cause
                        }
                        if (cause is Error) {
                            throw cause
                        }
                        throw RuntimeException(cause)
                    }
                }
                target = handler
            }
            24 -> target = ArrayDeque<HeaderParser>(0)
            27 -> target = AtomicLong()
            else -> target = CountDownLatch(1)
        }
    }

    constructor(context: Context, tag: Int) {
        this.tag = tag
        target = when (tag) {
            // Tag 8 opens the preferences file named by a string resource in mode 0, which is
            // MODE_PRIVATE; other tags wrap the context.
            8 -> context.getSharedPreferences(context.getString(R.string.pref_filename), 0)
            else -> ContextBinding(context, 27)
        }
    }

    constructor(context: Context, listener: GestureListener) {
        tag = 19
        // With a null handler, GestureDetector uses the calling thread's Looper, so this must run
        // on a thread that has one.
        target = GestureDetector(context, listener, null)
    }

    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri?) {
        tag = 26
        // API 25 and newer use the framework-backed content info; older levels keep the three
        // values in ContentInfoFields.
        target = if (Build.VERSION.SDK_INT >= 25) {
            FrameworkContentInfo(contentUri, description, linkUri)
        } else {
            ContentInfoFields(contentUri, description, linkUri, 20)
        }
    }

    constructor(field: Field) {
        tag = 18
        target = field
        // Made accessible once here so later reflective access skips language access checks.
        field.isAccessible = true
    }

    constructor(context: Context, uri: Uri) {
        tag = 15
        // The unstable client is null if no provider matches the Uri; close releases it, and query
        // treats null as no result.
        target = context.contentResolver.acquireUnstableContentProviderClient(uri)
    }
}
