/*
 * Routes many unrelated callback interfaces through one class whose behaviour depends on two
 * fields set by the constructors: an integer `kind` and an untyped `payload`. Each callback method
 * casts `payload` to the one type it needs, so an instance only works for the callbacks that match
 * what it was built with. The callbacks cover Play services location calls and task bridging, Room
 * migration registration, RecyclerView position bookkeeping and child-bound helpers,
 * profile-installer result logging, text collection into a StringBuilder during node traversal,
 * and ad overlay events. Construct with the right payload first; every later call reads it and
 * never replaces it.
 */
package app.core

import android.app.PendingIntent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.g1
import androidx.appcompat.widget.n3_2
import androidx.appcompat.widget.r1_2
import androidx.datastore.core.CorruptionException
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.d1
import androidx.recyclerview.widget.o0_2
import androidx.recyclerview.widget.o1_2
import androidx.recyclerview.widget.p0
import callback.ResultFunction
import checks.Checks
import com.google.android.gms.ads.internal.client.zzba
import com.google.android.gms.ads.internal.overlay.zzx
import com.google.android.gms.ads.nonagon.signalgeneration.zzax
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BaseImplementation
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.api.internal.StatusCallback
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.ICancelToken
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.ads.zzari
import com.google.android.gms.internal.ads.zzarn
import com.google.android.gms.internal.ads.zzbep
import com.google.android.gms.internal.ads.zzcci
import com.google.android.gms.internal.ads.zzccn
import com.google.android.gms.internal.ads.zzdhx
import com.google.android.gms.internal.ads.zzfwr
import com.google.android.gms.internal.ads.zzfws
import com.google.android.gms.internal.ads.zzgfp
import com.google.android.gms.internal.location.zzaj
import com.google.android.gms.internal.location.zzbi
import com.google.android.gms.internal.location.zzdz
import com.google.android.gms.internal.location.zzg
import com.google.android.gms.internal.location.zzv
import com.google.android.gms.location.LastLocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnTokenCanceledListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.play.core.appupdate.d_2
import com.google.android.play.core.appupdate.f_2
import com.google.android.play.core.appupdate.g_2
import compat.EditTextHelper
import compat.LinkedFactory
import database.Migration
import events.EventSink
import factory.CompositeFactory
import geo.SettingsResultCallback
import geo.TaskResultHolder
import inject.CachedProvider
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects
import java.util.TreeMap
import legacy.LegacyImpl
import messaging.MessageListener
import nodes.CDataNode
import nodes.Element
import nodes.Node
import nodes.TextNode
import platform.Api24Impl
import profile.DiagnosticsCallback
import provider.ProviderAdapter
import storage.CorruptionHandler
import strings.WhitespaceUtil
import traversal.NodeVisitor

// handlers
open class ActionHandler : DiagnosticsCallback,
    r1_2,
    n3_2,
    g1,
    o1_2,
    com.google.android.material.button.a_2,
    CorruptionHandler,
    zzfws,
    MessageListener,
    zzari,
    RemoteCall<Any, Any>,
    Continuation<Any?, Any?>,
    OnCompleteListener<Any?>,
    OnTokenCanceledListener,
    zzgfp<Any?>,
    NodeVisitor {

    /**
     * Read only by `accept`, where 18 and 19 pick their own branches and every other value takes
     * the location-settings branch.
     */
    @JvmField
    val kind: Int

    /**
     * Holds a different type for each use; each method casts it with `as`, so calling a method on
     * an instance built with another payload type throws ClassCastException.
     */
    @JvmField
    var payload: Any? = null

    /** binds action + handler */
    constructor(action: Int, handler: Any?) {
        this.kind = action
        this.payload = handler
    }

    /** binds an action without a handler */
    @Suppress("UNUSED_PARAMETER")
    constructor(action: Int, flag: Boolean) {
        // The flag is never read, and payload keeps its null initial value.
        this.kind = action
    }

    /**
     * Builds four CachedProvider-wrapped factories over one `g_2` module: the second and third
     * feed a CompositeFactory, and payload keeps a further CachedProvider around a ProviderAdapter
     * over that composite.
     */
    constructor(source: f_2) {
        this.kind = 13
        val module = g_2(source)
        val first = CachedProvider.of(d_2(module, 1))
        val second = CachedProvider.of(LinkedFactory(14, module, first, false))
        val third = CachedProvider.of(d_2(module, 0))
        val fourth = CachedProvider.of(CompositeFactory(second, third, module, 14))
        this.payload = CachedProvider.of(ProviderAdapter(10, fourth))
    }

    constructor(editText: EditText) {
        this.kind = 29
        // The null check runs before wrapping, so EditTextHelper is never built around a missing
        // view.
        Checks.checkNotNull(editText, "editText cannot be null")
        this.payload = EditTextHelper(editText)
    }

    constructor(action: Int) {
        this.kind = action
        // Action 25 picks Api24Impl on API 24 or newer and LegacyImpl(14) below it, and 26 leaves
        // payload null. Any other action gets an empty LinkedHashMap, which is the shape
        // `addMigrations` casts to. For example, ActionHandler(5) gets a map ready for migrations.
        when (action) {
            25 -> {
                if (Build.VERSION.SDK_INT >= 24) {
                    payload = Api24Impl()
                } else {
                    payload = LegacyImpl(14)
                }
            }
            26 -> payload = null
            else -> payload = LinkedHashMap<Any?, Any?>()
        }
    }

    /**
     * These three overrides have empty bodies, so the matching callbacks are accepted and ignored.
     */
    override fun a(state: Int) {}

    override fun b(state: Int) {}

    override fun m(position: Int, offset: Float) {}

    @Throws(RemoteException::class)
    override fun accept(client: Any, result: Any) {
        val source = result as TaskCompletionSource<*>
        when (kind) {
            18 -> {
                // Kind 18 needs a PendingIntent payload. The completion source is wrapped in
                // TaskResultHolder and then in StatusCallback, so the callback handed to the
                // service through `zzn` is tied to this call's task.
                val gmsClient: BaseGmsClient<*> = client as zzg
                @Suppress("UNUSED_VARIABLE")
                val api = zzaj.zzb
                val holder = TaskResultHolder(source)
                val pendingIntent = payload as PendingIntent?
                Preconditions.checkNotNull(pendingIntent, "PendingIntent must be specified.")
                Preconditions.checkNotNull(holder, "ResultHolder not provided.")
                val callback = StatusCallback(holder)
                (gmsClient.service as zzv).zzn(pendingIntent, callback)
            }
            19 -> {
                // Kind 19 needs a LastLocationRequest payload. The source is passed on with an
                // unchecked cast to a Location task.
                val locationClient = client as zzdz
                @Suppress("UNUSED_VARIABLE")
                val clientKey = zzbi.k
                @Suppress("UNCHECKED_CAST")
                locationClient.zzq(payload as LastLocationRequest, source as TaskCompletionSource<Location>)
            }
            else -> {
                // Every other kind needs a non-null LocationSettingsRequest payload. It passes the
                // source to the service inside SettingsResultCallback, with null as the third
                // argument.
                val gmsClient: BaseGmsClient<*> = client as zzdz
                val request = payload as LocationSettingsRequest?
                Preconditions.checkArgument(request != null, "locationSettingsRequest can't be null")
                (gmsClient.service as zzv).zzD(request, SettingsResultCallback(source), null)
            }
        }
    }

    /**
     * Whatever the ResultFunction in payload returns becomes the handler's result for the
     * corruption exception.
     */
    override fun handleCorruption(e: CorruptionException): Any? =
        (payload as ResultFunction).invoke(e)

    // Vertical child bounds inside the layout manager, including decorations and margins.
    override fun d(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as p0
        // Subtracts the params' `b.top` and `topMargin` from the view's top. For example, top 100,
        // b.top 8 and topMargin 4 give 88.
        return view.top - (view.layoutParams as p0).b.top - layoutParams.topMargin
    }

    override fun l(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as p0
        // Mirror of `d` for the bottom edge. For example, bottom 200, b.bottom 8 and bottomMargin
        // 4 give 212.
        return view.bottom + (view.layoutParams as p0).b.bottom + layoutParams.bottomMargin
    }

    override fun h(): Int = (payload as o0_2).G()

    override fun j(): Int {
        val layoutManager = payload as o0_2
        // Returns the layout manager's `o` field minus its `D()` value.
        return layoutManager.o - layoutManager.D()
    }

    override fun k(index: Int): View? = (payload as o0_2).u(index)

    override fun onResultReceived(code: Int, data: Serializable?) {
        // Codes 9 and any unlisted code map to an empty name, which is still logged.
        val name = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6, 7 and 8 are logged as errors, with `data` cast to Throwable. For example,
        // code 7 logs "RESULT_IO_EXCEPTION" at error level with that throwable. Every code, logged
        // either way, is then stored on the receiver via setResultCode.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", name)
        } else {
            Log.e("ProfileInstaller", name, data as Throwable?)
        }
        (payload as ProfileInstallReceiver).setResultCode(code)
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    // Separates block elements from following text when collecting text.
    override fun tail(node: Node, depth: Int) {
        // Adds a space only when the element's `tag.o` is true, its next sibling is text, and the
        // builder does not already end in whitespace, so the boundary never produces two spaces.
        if (node is Element && node.tag.o && node.nextSibling() is TextNode) {
            val builder = payload as StringBuilder
            if (!TextNode.lastCharIsWhitespace(builder)) {
                builder.append(' ')
            }
        }
    }

    override fun head(node: Node, depth: Int) {
        val isText = node is TextNode
        val builder = payload as StringBuilder
        if (isText) {
            val textNode = node as TextNode
            val text = textNode.wholeText
            // Text is normalised unless the parent preserves whitespace or the node is CDATA;
            // those cases are appended verbatim. The normaliser is told whether the builder
            // already ends in whitespace.
            if (!Element.preserveWhitespace(textNode.parentNode) && textNode !is CDataNode) {
                WhitespaceUtil.appendNormalised(builder, text, TextNode.lastCharIsWhitespace(builder))
            } else {
                builder.append(text)
            }
        } else if (node is Element) {
            // With an empty builder no space is added, so output never starts with a separator.
            // For example, builder "foo" meeting a `br` element becomes "foo ".
            if (builder.length > 0) {
                val tag = node.tag
                if ((tag.o || tag.n == "br") && !TextNode.lastCharIsWhitespace(builder)) {
                    builder.append(' ')
                }
            }
        }
    }

    /**
     * Payload must be the LinkedHashMap from the single-Int constructor, keyed by start version,
     * each entry a TreeMap keyed by end version. Registering 1→2 and then 1→3 yields {1: {2, 3}}.
     */
    fun addMigrations(vararg migrations: Migration) {
        for (migration in migrations) {
            val start = migration.startVersion
            @Suppress("UNCHECKED_CAST")
            val migrationsByStart = payload as LinkedHashMap<Int, TreeMap<Int, Migration>>
            var targets = migrationsByStart[start]
            if (targets == null) {
                targets = TreeMap()
                migrationsByStart[start] = targets
            }
            val end = migration.endVersion
            // A second migration with the same start and end replaces the first; the later one
            // wins, with a warning under the "ROOM" tag.
            if (targets.containsKey(end)) {
                Log.w("ROOM", "Overriding migration " + targets[end] + " with " + migration)
            }
            targets[end] = migration
        }
    }

    fun dispatchUpdate(op: androidx.recyclerview.widget.a_2) {
        // Only commands 1, 2, 4 and 8 call a method on `recyclerView.y`, each passing op.b and
        // op.d. Any other command does nothing.
        val command = op.a
        val recyclerView = payload as RecyclerView
        when (command) {
            1 -> recyclerView.y.W(op.b, op.d)
            2 -> recyclerView.y.Z(op.b, op.d)
            4 -> recyclerView.y.a0(op.b, op.d)
            8 -> recyclerView.y.Y(op.b, op.d)
        }
    }

    override fun onCanceled() {
        val token = payload as ICancelToken
        try {
            // Only RemoteException is caught, so any other exception from cancel still propagates.
            token.cancel()
        } catch (e: RemoteException) {
            // the remote side is gone; nothing left to cancel
        }
    }

    /**
     * The checks run in a fixed order: success, then cancellation, then ApiException. A cancelled
     * task reports RESULT_CANCELED whatever its exception, and a null or non-API exception becomes
     * RESULT_INTERNAL_ERROR.
     */
    override fun onComplete(task: Task<Any?>) {
        val successful = task.isSuccessful
        @Suppress("UNCHECKED_CAST")
        val holder = payload as BaseImplementation.ResultHolder<Status>
        if (successful) {
            holder.setResult(Status.RESULT_SUCCESS)
            return
        }
        if (task.isCanceled) {
            holder.setFailedResult(Status.RESULT_CANCELED)
            return
        }
        val exception = task.exception
        if (exception is ApiException) {
            holder.setFailedResult(exception.status)
            return
        }
        holder.setFailedResult(Status.RESULT_INTERNAL_ERROR)
    }

    override fun onMessageTriggered(code: Int, bundle: Bundle) {
        // Only code 2 is forwarded. A bundle without "events" passes null to onNext.
        if (code == 2) {
            val events = bundle.getString("events")
            (payload as EventSink).onNext(events)
        }
    }

    // Prefers a holder whose view is not hidden.
    fun findViewHolder(position: Int): d1? {
        // Matches skip null holders and holders whose i() is true. The first match with q.z false
        // ends the loop; a match with q.z true is only remembered, and a later one overwrites it.
        val recyclerView = payload as RecyclerView
        val childCount = recyclerView.q.t()
        var holder: d1? = null
        for (index in 0 until childCount) {
            val candidate = RecyclerView.I(recyclerView.q.s(index))
            if (candidate != null && !candidate.i() && candidate.c == position) {
                if (!recyclerView.q.z(candidate.a)) {
                    holder = candidate
                    break
                }
                holder = candidate
            }
        }
        if (holder == null) {
            return null
        }
        // A holder kept only through the fallback assignment always fails this check. The result
        // is therefore the first match with q.z false, or null.
        if (recyclerView.q.z(holder.a)) {
            return null
        }
        return holder
    }

    fun markViewHoldersUpdated(positionStart: Int, itemCount: Int, update: Any?) {
        val recyclerView = payload as RecyclerView
        val childCount = recyclerView.q.t()
        // The range is half-open, [positionStart, positionEnd). For example, start 3 with count 2
        // covers positions 3 and 4.
        val positionEnd = itemCount + positionStart
        for (index in 0 until childCount) {
            val view = recyclerView.q.s(index)
            val holder = RecyclerView.I(view)
            if (holder != null && !holder.p()) {
                val position = holder.c
                if (position >= positionStart && position < positionEnd) {
                    holder.a(2)
                    // A null update adds flag 1024. Because 0x400 equals 1024, once that flag is
                    // set, later non-null updates are no longer appended to `k`.
                    if (update == null) {
                        holder.a(1024)
                    } else if ((0x400 and holder.j) == 0) {
                        // The mutable list `k` and its unmodifiable view `l` are created together
                        // on first use and share the same backing list.
                        if (holder.k == null) {
                            val payloads = ArrayList<Any?>()
                            holder.k = payloads
                            holder.l = Collections.unmodifiableList(payloads)
                        }
                        holder.k.add(update)
                    }
                    (view.layoutParams as p0).c = true
                }
            }
        }
        val recycler = recyclerView.n
        val cached = recycler.c
        // The cached list is walked from the last index down. Each in-range holder gets flag 2 and
        // its index is passed to `recycler.e`.
        for (index in cached.size - 1 downTo 0) {
            val holder = cached[index] as d1?
            if (holder != null) {
                val position = holder.c
                if (position >= positionStart && position < positionEnd) {
                    holder.a(2)
                    recycler.e(index)
                }
            }
        }
        recyclerView.u0_3 = true
    }

    /**
     * Holders at or after positionStart are passed itemCount. For example, inserting 2 at 5 passes
     * 2 to holders at 5 and beyond and leaves 4 alone. Attached holders with p() true are skipped;
     * cached holders are not filtered by p() and get `true` as the second argument.
     */
    fun offsetPositionsForAdd(positionStart: Int, itemCount: Int) {
        val recyclerView = payload as RecyclerView
        val childCount = recyclerView.q.t()
        for (index in 0 until childCount) {
            val holder = RecyclerView.I(recyclerView.q.s(index))
            if (holder != null && !holder.p() && holder.c >= positionStart) {
                holder.m(itemCount, false)
                recyclerView.q0_3.f = true
            }
        }
        val cached = recyclerView.n.c
        val size = cached.size
        for (index in 0 until size) {
            val holder = cached[index] as d1?
            if (holder != null && holder.c >= positionStart) {
                holder.m(itemCount, true)
            }
        }
        recyclerView.requestLayout()
        recyclerView.t0 = true
    }

    fun offsetPositionsForMove(from: Int, to: Int) {
        val recyclerView = payload as RecyclerView
        val childCount = recyclerView.q.t()
        var cachedOffset = -1
        val start: Int
        val end: Int
        val offset: Int
        // For a forward move, from 2 to 5, holders at 3 to 5 get -1 and the holder at 2 gets +3.
        // For a backward move, 5 to 2, holders at 2 to 4 get +1 and the holder at 5 gets -3. The
        // range is inclusive at both ends.
        if (from < to) {
            start = from
            end = to
            offset = -1
        } else {
            end = from
            start = to
            offset = 1
        }
        for (index in 0 until childCount) {
            val holder = RecyclerView.I(recyclerView.q.s(index))
            if (holder != null) {
                val position = holder.c
                if (position >= start && position <= end) {
                    if (position == from) {
                        holder.m(to - from, false)
                    } else {
                        holder.m(offset, false)
                    }
                    recyclerView.q0_3.f = true
                }
            }
        }
        val recycler = recyclerView.n
        val cachedStart: Int
        val cachedEnd: Int
        // Recomputes the same range for the cached list. `cachedOffset` starts at -1 and becomes 1
        // only for backward moves, so cached holders get the same offsets as attached ones.
        if (from < to) {
            cachedStart = from
            cachedEnd = to
        } else {
            cachedEnd = from
            cachedStart = to
            cachedOffset = 1
        }
        val cached = recycler.c
        val size = cached.size
        for (index in 0 until size) {
            val holder = cached[index] as d1?
            if (holder != null) {
                val position = holder.c
                if (position >= cachedStart && position <= cachedEnd) {
                    if (position == from) {
                        holder.m(to - from, false)
                    } else {
                        holder.m(cachedOffset, false)
                    }
                }
            }
        }
        recyclerView.requestLayout()
        recyclerView.t0 = true
    }

    /**
     * Copies the task's outcome onto the Location completion source in payload. The trySet calls
     * do not throw if that source is already complete.
     */
    override fun then(task: Task<Any?>): Any? {
        @Suppress("UNUSED_VARIABLE")
        val clientKey = zzbi.k
        val successful = task.isSuccessful
        @Suppress("UNCHECKED_CAST")
        val source = payload as TaskCompletionSource<Location>
        if (successful) {
            source.trySetResult(task.result as Location?)
        } else {
            val exception = task.exception
            // A failed task must carry an exception; requireNonNull throws if it is null. The
            // method then returns null.
            Objects.requireNonNull(exception)
            source.trySetException(exception!!)
        }
        return null
    }

    /**
     * Forwards the value unchanged to the payload's `zzd`.
     */
    override fun zza(zzarn: zzarn) {
        (payload as zzccn).zzd(zzarn)
    }

    /**
     * The result is cast to `zzax` before being handed to the payload's `zza`.
     */
    override fun zzb(result: Any?) {
        (payload as zzdhx).zza(result as zzax)
    }

    override fun zza(event: zzfwr) {
        val overlay = payload as zzx
        // `overlay.a` takes the event's non-empty text only when the `zzlx` flag read through
        // `zzba.zzc()` is false.
        if (!TextUtils.isEmpty(event.zzb())) {
            val flag = zzbep.zzlx
            if (!(zzba.zzc().zza(flag) as Boolean)) {
                overlay.a = event.zzb()
            }
        }
        // Each reported event runs asynchronously on `zzcci.zze` under its own name. Code 8157
        // clears `a`, `b` and `e` after the text assignment above, so it always ends with `a`
        // null. Unlisted codes do nothing.
        when (event.zza()) {
            8152 -> {
                val params = HashMap<String, String>()
                zzcci.zze.execute(com.google.android.gms.ads.internal.overlay.zzv(overlay, "onLMDOverlayOpened", params))
            }
            8153 -> {
                val params = HashMap<String, String>()
                zzcci.zze.execute(com.google.android.gms.ads.internal.overlay.zzv(overlay, "onLMDOverlayClicked", params))
            }
            8155 -> {
                val params = HashMap<String, String>()
                zzcci.zze.execute(com.google.android.gms.ads.internal.overlay.zzv(overlay, "onLMDOverlayClose", params))
            }
            8157 -> {
                overlay.a = null
                overlay.b = null
                overlay.e = false
            }
            8160, 8161, 8162 -> {
                val params = HashMap<String, String>()
                // The failing code becomes the "error" parameter. For example, 8161 sends
                // {"error": "8161"}.
                params["error"] = event.zza().toString()
                zzcci.zze.execute(
                    com.google.android.gms.ads.internal.overlay.zzv(overlay, "onLMDOverlayFailedToOpen", params)
                )
            }
            else -> {}
        }
    }

    /**
     * Only the message is forwarded, and it may be null.
     */
    override fun zza(e: Throwable) {
        (payload as zzdhx).zzb(e.message)
    }
}
