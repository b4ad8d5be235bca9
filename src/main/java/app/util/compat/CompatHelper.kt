/*
 * Gathers many unrelated callback and factory implementations into one class whose integer kind
 * selects behaviour in result, execute and toString. Several callbacks have empty bodies. Other
 * overrides cover a preference summary, a SHA-256 digest holder, a database open helper and a
 * nullable boolean-array parcel format whose writer n and reader readBooleanArray must agree. The
 * companion adds deletion around the cursor that removes AtomicSpans whole, suspend cleanups run
 * with suppressed errors, and buffer-size clamping.
 */
package app.util.compat

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Parcel
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.view.inputmethod.InputConnection
import androidx.lifecycle.c1_2
import androidx.lifecycle.e1_2
import androidx.lifecycle.z0_2
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.l0_2
import androidx.preference.p_2
import ab.WindowCounter
import com.google.android.gms.ads.internal.util.zzbv
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.internal.location.zzbi
import com.google.android.gms.internal.location.zzdz
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.location.zzac
import com.google.android.gms.tasks.TaskCompletionSource
import dialog.DialogCallback
import events.EventHandler
import form.FormField
import location.fused.ListenerOperation
import helper.DatabaseOpenHelper
import app.image.DigestHolder
import io.reactivex.exceptions.OnErrorNotImplementedException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import json.QueryStage
import lifecycle.StringFormatUtils
import migration.DataUpdater
import migration.MigrationStep
import org.parceler.j0_2
import app.json.query.DatabaseConfig
import query.OpenHelper
import query.QueryTarget
import rx.RxCallback
import rx.RxHandler
import spans.AtomicSpan
import stream.StreamState
import viewmodel.ModelExtras

/**
 * kind is fixed at construction; only 28, 11 and 24 are tested below, and other values take the
 * default branch.
 */
class CompatHelper(val kind: Int) : e1_2, p_2, zzbv, RemoteCall<zzdz, Any?>, ListenerOperation, QueryTarget, zze, DialogCallback,
    j0_2, RxCallback, RxHandler, EventHandler, QueryStage {

    override fun onMessage(message: String) {

    }

    override fun onItemSelected(index: Int, id: String) {

    }

    /**
     * The argument must be a ListPreference or the cast throws. When A() is null or empty per
     * TextUtils.isEmpty, the l0_2.not_set string is looked up through m; otherwise A() is
     * returned.
     */
    override fun j(preference: Preference): CharSequence {
        preference as ListPreference
        return if (TextUtils.isEmpty(preference.A()))
            preference.m.getString(l0_2.not_set)
        else
            preference.A()
    }

    override fun p(modelClass: kotlin.jvm.internal.d_2, extras: ModelExtras): c1_2 {
        return StringFormatUtils.create(this, modelClass, extras)
    }

    override fun q(modelClass: Class<*>, extras: ModelExtras): c1_2 {
        return z0_2()
    }

    override fun onRemoved(id: String) {

    }

    override fun d(modelClass: Class<*>): c1_2 {
        throw UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.")
    }

    /**
     * SHA-256 is required on every Java platform, so the catch mostly turns the checked exception
     * into an unchecked one; each call makes a new digest.
     */
    override fun create(): Any {
        return try {
            DigestHolder(MessageDigest.getInstance("SHA-256"))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }

    /**
     * value must be a Throwable or the cast throws; it is wrapped in
     * OnErrorNotImplementedException before being handed on.
     */
    override fun accept(value: Any?) {
        com.google.android.play.core.appupdate.b_2.q(OnErrorNotImplementedException(value as Throwable))
    }

    override fun accept(client: zzdz, source: TaskCompletionSource<Any?>) {
        val clientKey = zzbi.k
        client.zzp(zzac.zza(), source)
    }

    /**
     * kind 28 yields an empty ArrayList; every other kind yields an empty, insertion-ordered
     * LinkedHashMap, new on each call.
     */
    override fun result(): Any {
        return when (kind) {
            28 -> ArrayList<Any>()
            else -> LinkedHashMap<Any, Any>()
        }
    }

    /**
     * Passes the config fields in declaration order; each call builds a new DatabaseOpenHelper.
     */
    override fun open(config: DatabaseConfig): OpenHelper {
        return DatabaseOpenHelper(config.context, config.name, config.callback, config.useWriteAheadLogging, config.allowDataLoss)
    }

    override fun setCodes(vararg ecs: String) {

    }

    override fun onOpened() {

    }

    override fun onClosed() {

    }

    override fun onFieldChanged(field: FormField, value: String) {

    }

    override fun onStep(step: Int) {

    }

    override fun onReset() {

    }

    override fun onSelected(id: String) {

    }

    override fun run() {

    }

    /**
     * Writes -1 for null, otherwise the size then the array itself; readBooleanArray depends on
     * this exact order. Example: [true, false] writes 2, then the array.
     */
    override fun n(c: Any?, parser: Parcel) {
        when (val p = c as BooleanArray?) {
            null -> parser.writeInt(-1)
            else -> {
                parser.writeInt(p.size)
                parser.writeBooleanArray(p)
            }
        }
    }

    /**
     * Only kind 11, as in ARRAY_CAPACITY_ELEVEN, routes to zzw; every other kind routes to zzv
     * with the same arguments.
     */
    override fun execute(parser: zzdz, key: ListenerHolder.ListenerKey<*>, value: Boolean, tasks: TaskCompletionSource<*>) {
        when (kind) {
            11 -> parser.zzw(key, value, tasks)
            else -> parser.zzv(key, value, tasks)
        }
    }

    /**
     * Reads the layout n writes: -1 gives null; otherwise the size allocates the array first,
     * because Parcel.readBooleanArray fills an existing array of matching length.
     */
    fun readBooleanArray(parser: Parcel): BooleanArray? {
        val size = parser.readInt()
        return if (size == -1) {
            null
        } else {
            val arr = BooleanArray(size)
            parser.readBooleanArray(arr)
            arr
        }
    }

    override fun toString(): String {
        return when (kind) {
            24 -> "EmptyAction"
            else -> super.toString()
        }
    }

    /**
     * Throws NameNotFoundException when the package is not installed.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature?>? {
        return manager
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                .signatures
    }

    companion object {
        var sharedInstance = null as CompatHelper?

        val ARRAY_CAPACITY_TWELVE = CompatHelper(12)
        val ARRAY_CAPACITY_ELEVEN = CompatHelper(11)
        val ARRAY_CAPACITY_TEN = CompatHelper(10)

        /**
         * Deletes around a collapsed selection and widens the range over every [AtomicSpan] it touches.
         */
        fun deleteSurroundingText(
            ic: InputConnection?,
            content: Editable?,
            leftLength: Int,
            rightLength: Int,
            composing: Boolean
        ): Boolean {
            if (content == null || ic == null) return false
            if (leftLength < 0 || rightLength < 0) return false
            var startPos = Selection.getSelectionStart(content)
            var endPos = Selection.getSelectionEnd(content)
            if (startPos == -1 || endPos == -1) return false
            if (startPos != endPos) return false
            if (composing) {
                // Lengths count code points; a broken surrogate pair cancels the deletion.
                val textLength = content.length
                var n: Int
                var c: Char
                var pending: Boolean
                // Walking left, a low surrogate sets pending and the next char must be its high
                // half before n drops. Example: "ab😀c", cursor 4, leftLength 2: index 3 sets
                // pending, index 2 counts 1, 'b' counts 2, so startPos is 1.
                n = leftLength.coerceAtLeast(0)
                pending = false
                if (startPos < 0 || startPos > textLength) {
                    startPos = -1
                } else {
                    while (n > 0) {
                        if (--startPos < 0) {
                            // Running past the start ends at 0 with fewer characters than asked,
                            // unless a low surrogate still waits for its high half.
                            startPos = if (pending) -1 else 0
                            break
                        }
                        c = content[startPos]
                        if (pending) {
                            if (!Character.isHighSurrogate(c)) {
                                startPos = -1
                                break
                            }
                            n--
                            pending = false
                        } else if (!Character.isSurrogate(c)) {
                            n--
                        } else if (Character.isHighSurrogate(c)) {
                            startPos = -1
                            break
                        } else {
                            pending = true
                        }
                    }
                }
                // Walking right mirrors this: a high surrogate must be followed by a low one, and
                // endPos advances past each unit it accepts.
                n = rightLength.coerceAtLeast(0)
                pending = false
                if (endPos < 0 || endPos > textLength) {
                    endPos = -1
                } else {
                    while (n > 0) {
                        if (endPos >= textLength) {
                            // Reaching the end stops early at textLength; only an unfinished pair
                            // cancels.
                            if (pending) endPos = -1
                            break
                        }
                        c = content[endPos]
                        if (pending) {
                            if (!Character.isLowSurrogate(c)) {
                                endPos = -1
                                break
                            }
                            n--
                            endPos++
                            pending = false
                        } else if (!Character.isSurrogate(c)) {
                            n--
                            endPos++
                        } else if (Character.isLowSurrogate(c)) {
                            endPos = -1
                            break
                        } else {
                            endPos++
                            pending = true
                        }
                    }
                }
                if (startPos == -1 || endPos == -1) return false
            } else {
                // Outside composing mode, lengths are UTF-16 units clamped to the text. Example:
                // cursor 3, leftLength 5, rightLength 2 in a 4-char text gives 0 to 4.
                startPos = (startPos - leftLength).coerceAtLeast(0)
                endPos = (endPos + rightLength).coerceAtMost(content.length)
            }
            val spans = content.getSpans(
                startPos,
                endPos,
                AtomicSpan::class.java
            )
            // Without any AtomicSpan in the range nothing is deleted and false is returned, so
            // only deletions reaching such a span are handled here.
            if (spans == null || spans.isEmpty()) return false
            // Each span widens the range to cover it fully. Example: range 5..6 touching a span at
            // 2..8 becomes 2..8, so the span goes whole.
            for (span in spans) {
                val start = content.getSpanStart(span)
                val end = content.getSpanEnd(span)
                startPos = startPos.coerceAtMost(start)
                endPos = endPos.coerceAtLeast(end)
            }
            startPos = startPos.coerceAtLeast(0)
            endPos = endPos.coerceAtMost(content.length)
            ic.beginBatchEdit()
            content.delete(startPos, endPos)
            ic.endBatchEdit()
            return true
        }

        /**
         * Runs every collected cleanup; the first failure is rethrown with later ones suppressed.
         */
        suspend fun collectAll(
            jobs: List<*>,
            job: DataUpdater
        ) {
            // update receives the list inside a MigrationStep; whatever blocks it holds once
            // update returns are run here in list order.
            val list = ArrayList<suspend () -> Unit>()
            job.update(MigrationStep(jobs, list, null))
            var result: Throwable? = null
            // Every block runs even after a failure. Example: if A and C of A, B, C throw, A's
            // exception is thrown with C's suppressed.
            list.forEach {
                try {
                    it.invoke()
                } catch (e: Throwable) {
                    val first = result
                    if (first == null) result = e else first.addSuppressed(e)
                }
            }
            if (result == null) return
            throw result!!
        }

        /**
         * Clamps size to 4096..1048576 before building the counter. Examples: 100 gives 4096,
         * 50000 stays 50000, 2000000 gives 1048576.
         */
        fun createBuffer(size: Int): WindowCounter {
            val minimum = 4096.coerceAtLeast(size)
            val limit = 1048576.coerceAtMost(minimum)
            return WindowCounter(limit, StreamState())
        }

    }

}
