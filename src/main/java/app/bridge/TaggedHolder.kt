/*
 * Adapts many callback and provider interfaces onto one object: the int `kind` is a tag and
 * `payload` is the object the work is handed to. Most methods cast `payload` to the one type they
 * need and call into it. `kind` changes behaviour only in `provide`, `onCloseMenu`,
 * `onOpenSubMenu` and `toString`. An instance therefore works only for the methods that match its
 * payload type; calling any other method throws ClassCastException. The constructors set the tag
 * and payload together, and `zzb` is the only method here that replaces the payload afterwards.
 */
package app.bridge

import wire.OutboundStream

import android.location.Location
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.appcompat.app.k0_2
import androidx.appcompat.app.r0_2
import androidx.appcompat.widget.n_2
import androidx.appcompat.widget.r
import androidx.appcompat.widget.v3_2
import androidx.work.impl.WorkDatabase

import modules.ModuleProvider

import com.google.android.gms.ads.internal.zzj
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.internal.ads.zzfsl
import com.google.android.gms.internal.consent_sdk.zzdq
import com.google.android.gms.internal.location.zzbi
import com.google.android.gms.internal.location.zzdr
import com.google.android.gms.internal.location.zzdz
import com.google.android.gms.measurement.internal.zzim
import com.google.android.gms.measurement.internal.zzin
import com.google.android.gms.measurement.internal.zziv
import com.google.android.gms.measurement.internal.zznc
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.textfield.i_2
import com.google.android.play.core.appupdate.e_2
import com.google.gson.q_2
import com.google.gson.w_2

import java.io.IOException
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.CountDownLatch

import sessions.SessionRecord

import callbacks.Receiver
import callbacks.Check

import transport.Urgency

import net.FetchCallback
import net.EventSink

import menus.SubMenuModel
import menus.MenuCallback
import menus.MenuModel
import menus.PresenterCallback

import headers.HeaderBlock

class TaggedHolder : PresenterCallback, MenuCallback, r, zzfsl, providers.InstanceSource, w_2, q_2, zzdq, zzdr, RemoteCall<Api.AnyClient, Void>, OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener, FetchCallback, EventSink, Receiver, Check, callbacks.Routine {
    /**
     * Tag read by the `when` branches; constructors fix it to codes such as 12, 21, 24 or 26.
     */
    @JvmField
    val kind: Int

    /**
     * Delegation target whose runtime type must match the method being called; `zzb` swaps it
     * under the instance lock.
     */
    @JvmField
    var payload: Any? = null

    constructor(kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
    }

    constructor(workDatabase: WorkDatabase) {
        this.kind = 12
        this.payload = workDatabase
    }

    /**
     * Needs a non-null DependencyModule payload: null throws IllegalStateException, and any other
     * type fails the cast. The result's slots a, b and c come from ModuleProvider indexes 0, 2 and
     * 1; d to g each combine those three with codes 6, 7, 4 and 5.
     */
    fun createBindings(): v3_2 {
        val requestDependenciesHolder = this.payload as modules.DependencyModule?
        requestDependenciesHolder ?: run {
            throw IllegalStateException("${modules.DependencyModule::class.java.canonicalName} must be set")
        }
        val builder = v3_2()
        // a, b and c must be set first because d to g read them back from the builder.
        builder.a = caching.Memoizer.wrap(ModuleProvider(requestDependenciesHolder, 0))

        builder.b = caching.Memoizer.wrap(ModuleProvider(requestDependenciesHolder, 2))

        // c is stored unwrapped, and the later casts read it back as a ModuleProvider.
        builder.c = ModuleProvider(requestDependenciesHolder, 1)

        builder.d = caching.Memoizer.wrap(
            factories.CombinedFactory(
                builder.a as supply.ValueSupplier<*>,
                builder.b as supply.ValueSupplier<*>,
                builder.c as ModuleProvider,
                6
            )
        )

        builder.e = caching.Memoizer.wrap(
            factories.CombinedFactory(
                builder.a as supply.ValueSupplier<*>,
                builder.b as supply.ValueSupplier<*>,
                builder.c as ModuleProvider,
                7
            )
        )

        builder.f = caching.Memoizer.wrap(
            factories.CombinedFactory(
                builder.a as supply.ValueSupplier<*>,
                builder.b as supply.ValueSupplier<*>,
                builder.c as ModuleProvider,
                4
            )
        )

        builder.g = caching.Memoizer.wrap(
            factories.CombinedFactory(
                builder.a as supply.ValueSupplier<*>,
                builder.b as supply.ValueSupplier<*>,
                builder.c as ModuleProvider,
                5
            )
        )

        return builder
    }

    override fun test(
        any: Any?
    ): Boolean {
        // The payload must be a Class; a null argument gives false.
        return (payload as Class<*>).isInstance(any)
    }

    @Throws(RemoteException::class)
    override fun accept(
        client: Api.AnyClient?,
        source: TaskCompletionSource<Void>?
    ) {
        val locationClient = client as zzdz
        val clientKey = zzbi.k
        // Hands the Location payload and the completion source to the client, which completes the
        // task.
        locationClient.zzA(payload as Location, source)
    }

    @Synchronized
    public override fun zza_5(): ListenerHolder<*> {
        return payload as ListenerHolder<*>
    }

    @Synchronized
    public override fun zzb(n1: ListenerHolder<*>) {
        val prev = payload as ListenerHolder<*>
        // Setting the same holder again does nothing; a different one causes the old holder to be
        // cleared before it is dropped.
        if (prev !== n1) {
            prev.clear()
            payload = n1
        }
    }

    /**
     * `l` is a start time in `currentTimeMillis` terms; for example, l = 1000 and now = 1250 pass
     * an elapsed time of 250.
     */
    override fun zza(i: Int, l: Long) {
        (payload as zzj).t.zzd(i, System.currentTimeMillis() - l)
    }

    override fun zzb(i: Int, l: Long, s: String?) {
        (payload as zzj).t.zze(i, System.currentTimeMillis() - l, s)
    }

    override fun zzc() {

    }

    override fun provide(): Any? {
        // Kind 10 delegates to a nested source and turns a null result into NullPointerException;
        // any other kind wraps `SourceHolder.value`.
        return when(kind) {
            10 -> {
                val provided = (payload as providers.InstanceSource).provide() as e_2?
                if (provided == null) {
                    throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
                }
                provided
            }
            else -> {
                wrappers.ValueWrapper((payload as sources.SourceHolder).value)
            }
        }
    }

    /**
     * `run` and `receive` bridge the two interfaces in opposite directions; `receive` ignores its
     * argument.
     */
    override fun run() {
        (payload as Receiver).receive(signals.Signal.INSTANCE)
    }

    override fun receive(or: Any?) {
        (payload as callbacks.Routine).run()
    }

    override fun onMenuItemSelected(
        menu: MenuModel?,
        item: MenuItem?
    ): Boolean {
        // Leaves every item selection unhandled.
        return false
    }

    override fun onCloseMenu(
        menu: MenuModel?,
        closing: Boolean
    ) {

        when(kind) {
            3 -> {
                (payload as k0_2).r(menu)
            }
            else -> {
                // For a submenu, the whole menu tree is closed from its root before the optional
                // callback `q` is told.
                if (menu is SubMenuModel) {
                    menu.parentMenu.findRootMenu().close(false)
                }

                val clickHandler: PresenterCallback? = (payload as n_2).q

                if (clickHandler !== null) {
                    clickHandler.onCloseMenu(menu, closing)
                }
            }
        }
    }

    override fun onOpenSubMenu(
        menu: MenuModel?
    ): Boolean {
        when(kind) {
            3 -> {
                // Feature id 108 is passed to the window callback; kind 3 reports true even when
                // there is no callback.
                val callback: Window.Callback? = (payload as k0_2).x.callback

                if (callback !== null) {
                    callback.onMenuOpened(108, menu)
                }
                return true
            }
            else -> {
                val wrapper = payload as n_2
                var opened = false
                // Returns false for the wrapper's own menu `o` or when there is no callback;
                // otherwise it returns the callback's answer.
                if (menu !== wrapper.o) {
                    val presenterCallback = wrapper.q
                    if (presenterCallback != null) {
                        opened = presenterCallback.onOpenSubMenu(menu)
                    }
                }
                return opened
            }
        }
    }

    override fun onMenuModeChange(menu: MenuModel?) {
        val windowContext = payload as r0_2
        val panelOpen: Boolean = windowContext.n.a.r()
        val callback = windowContext.o

        // When `n.a.r()` is true, the panel is reported closed. Otherwise the menu is reported
        // opened only if `onPreparePanel` accepts it.
        if (panelOpen) {
            callback.onPanelClosed(108, menu)
        }
        else if (callback.onPreparePanel(
                0,
                null,
                menu
            )
        ) {
            callback.onMenuOpened(108, menu)
        }
    }


    /**
     * The three outcome listeners each count down the same latch. With the count of 1 set by kind
     * 18, the first outcome releases waiters and later calls have no effect.
     */
    override fun onSuccess(any: Any?) {
        (payload as CountDownLatch).countDown()
    }

    override fun onFailure(it: Exception) {
        (payload as CountDownLatch).countDown()
    }

    override fun onCanceled() {
        (payload as CountDownLatch).countDown()
    }

    override fun toString(): String {
        return when(kind) {
            14 -> {
                // Kind 14 returns the text built up in the StringBuilder created by the Int
                // constructor.
                return (payload as Appendable).toString()
            }
            else -> super.toString()
        }

    }

    companion object {
        @JvmField
        @Volatile
        var instance: TaggedHolder? = null

        @JvmStatic
        fun ofSingleChar(s: String?): TaggedHolder {
            // Only a string of exactly one character is mapped through `zzin.b`. For example, "x"
            // maps `'x'`, while null, "" or "xy" give UNINITIALIZED.
            val state = if (!TextUtils.isEmpty(s) && s!!.length <= 1)
                zzin.b(s[0])
            else
                zzim.UNINITIALIZED

            return TaggedHolder(24, state)
        }
    }

    fun items(): Set<*> {
        synchronized(payload as HashSet<*>) {
            // Returns a read-only view rather than a copy, so later changes to the set show
            // through it.
            return Collections.unmodifiableSet(payload as HashSet<*>)
        }
    }

    fun reportAppQualitySession(session: SessionRecord?) {
        // The factory is resolved from the deferred value on each call and must be a
        // DefaultSenderFactory, or the cast fails. The event is scheduled as JSON with DEFAULT
        // urgency.
        val factory = (payload as deps.DeferredValue<*>).get() as transport.SenderFactory
        val encoding = transport.EventEncoding("json")
        val transformer = i_2(17, this)
        (factory as delivery.DefaultSenderFactory).getSender("FIREBASE_APPQUALITY_SESSION", encoding, transformer)
            .schedule(transport.QueuedEvent(session, Urgency.DEFAULT, null), handlers.ScheduleCallback(3))
    }

    fun hideView(view: View) {
        // Only an attached view is hidden, but the controller gets state 0 either way.
        if (view.parent !== null) {
            view.visibility = View.GONE
        }
        (payload as panels.PanelController).updateState(0)
    }

    fun writeHeaders(metadata: HeaderBlock?, body: ByteArray?) {
        tracing.Trace.begin()
        val stream = payload as OutboundStream
        // For example, fullName "svc/M" with a body gives "/svc/M?<encoded body>" and also sets
        // `useGet`.
        var path = "/" + stream.descriptor.fullName
        if (body != null) {
            stream.useGet = true
            path = path + "?" + codec.ByteEncoding.STANDARD.encode(body)
        }
        // Holding the state lock keeps `start` from interleaving with other code that locks the
        // same object.
        synchronized(stream.state.lock) {
            wire.StreamState.start(stream.state, metadata, path)
        }
    }

    override fun zza(text: String?, detail: String?, params: Bundle?) {
        // A non-empty text is logged with the "_err" event; otherwise the event is logged without
        // it.
        if (!TextUtils.isEmpty(text)) {
            (payload as zziv).zza("auto", "_err", params, text)
        } else {
            (payload as zziv).zzb("auto", "_err", params)
        }
    }

    override fun onFetched(url: String?, status: Int, error: IOException?, body: ByteArray?, responseHeaders: Map<*, *>?) {
        (payload as zznc).s(true, status, error, body)
    }

    constructor(int: Int) {
        this.kind = int
        // 1 gives a null payload, 18 a latch for the outcome listeners, 14 a builder for
        // `toString`, and any other code an empty HashSet for `items`.
        this.payload = when(int) {
            1 -> {
                null
            }
            18 -> CountDownLatch(1)
            14 -> StringBuilder()
            else -> HashSet<Any>()
        }
    }

    constructor(measurement: zznc?, name: String?) {
        // `name` is not stored.
        this.kind = 26
        this.payload = measurement
    }

    constructor(textView: TextView?) {
        this.kind = 21
        // The view is checked before it is wrapped in TextViewSupport.
        checks.Guard.requireNonNull(textView, "textView cannot be null")
        this.payload = textviews.TextViewSupport(textView)
    }
}
