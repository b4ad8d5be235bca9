/*
 * Base for property delegates that read and write preference values, and also a general holder
 * whose meaning depends on target. Target can be the bound KProperty, a pool deque, an identity
 * in-use set, a measurement scope, a token type, a string or a loader converter. Preference
 * subclasses start with a null target. Kotlin calls provideDelegate where the property is
 * declared, which binds the property, and getValue and setValue then pass the holder's preferences
 * to the subclass's read and write. Each other role uses only the methods that match its target.
 */
package app.prefs.delegate

import android.content.Context
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.util.Clock
import com.google.android.gms.measurement.internal.zzab
import com.google.android.gms.measurement.internal.zzfw
import com.google.android.gms.measurement.internal.zzhc
import com.google.android.gms.measurement.internal.zzhj
import java.util.ArrayDeque
import java.util.Collections
import java.util.IdentityHashMap
import kotlin.reflect.KProperty
import loader.Loader
import loader.LoaderConverter
import loader.LoaderFactory
import loader.MultiLoaderFactory
import loader.TaggedLoader
import measurement.MeasurementScope
import org.jsoup.parser.Token
import preferences.PreferenceHolder
import preferences.PreferencesWrapper
import request.PooledItem

abstract class PreferenceDelegate : MeasurementScope, LoaderFactory {
    val tag: Int
    var target: Any?

    constructor(tag: Int, target: Any?) {
        this.tag = tag
        this.target = target
    }

    constructor(tag: Int, empty: Boolean) {
        this.tag = tag
        this.target = null
    }

    constructor(tag: Int) {
        this.tag = tag
        // Tag 6 keeps an identity set for updateObjectInUse; any other tag gets a deque, pre-sized
        // for 20, that release fills.
        target = when (tag) {
            // identity-based set of the objects currently in use
            6 -> Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>())
            else -> ArrayDeque<PooledItem>(20)
        }
    }

    constructor(scope: zzhj) {
        tag = 2
        // A null scope is rejected up front, before the zz methods cast target.
        Preconditions.checkNotNull(scope)
        target = scope
    }

    /** Returns the explicit key, falling back to the name of the bound property. */
    fun preferenceKey(): String {
        var key = customKey()
        if (key == null) {
            // Without a custom key, provideDelegate must have run first; otherwise this throws.
            val property = target as KProperty<*>?
                ?: throw UninitializedPropertyAccessException("lateinit property property has not been initialized")
            key = property.name
        }
        return key
    }

    operator fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): Any? {
        return read(property, thisRef.preferences.value)
    }

    operator fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: Any?) {
        write(property, value, thisRef.preferences.value)
    }

    fun provideDelegate(thisRef: PreferenceHolder, property: KProperty<*>) {
        // Records the property so preferenceKey can fall back to its name, and registers this
        // delegate under that name in the holder.
        target = property
        thisRef.delegates[property.name] = this
    }

    /**
     * A null target compares unequal to every constant, so each of these checks returns false.
     */
    fun isComment(): Boolean = (target as Token.TokenType?) == Token.TokenType.Comment

    fun isDoctype(): Boolean = (target as Token.TokenType?) == Token.TokenType.Doctype

    fun isEOF(): Boolean = (target as Token.TokenType?) == Token.TokenType.EOF

    fun isEndTag(): Boolean = (target as Token.TokenType?) == Token.TokenType.EndTag

    fun isStartTag(): Boolean = (target as Token.TokenType?) == Token.TokenType.StartTag

    override fun build(factory: MultiLoaderFactory): Loader {
        return TaggedLoader(2, target as LoaderConverter)
    }

    /** Returns the item to the pool unless the pool already holds 20 items. */
    @Suppress("UNCHECKED_CAST")
    fun release(item: PooledItem) {
        val pool = target as ArrayDeque<PooledItem>
        if (pool.size < 20) {
            pool.offer(item)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun updateObjectInUse(obj: Any?, inUse: Boolean) {
        val inUseObjects = target as MutableSet<Any?>
        // The size is read before the change, so the handlers fire only on the empty-to-nonempty
        // and one-to-empty transitions. Adding a to {} calls handleInUse, removing a from {a}
        // calls handleNotInUse, and removing an absent object does nothing.
        val size = inUseObjects.size
        if (inUse) {
            inUseObjects.add(obj)
            if (size == 0) {
                handleInUse()
            }
        } else if (inUseObjects.remove(obj) && size == 1) {
            handleNotInUse()
        }
    }

    override fun toString(): String {
        return when (tag) {
            // Tag 5 holds a string as target and prints it; other tags use the default.
            5 -> target as String
            else -> super.toString()
        }
    }

    /**
     * These forward to the scope from the zzhj constructor and fail at the cast for any other
     * target.
     */
    override fun zza(): Context = (target as zzhj).zza()

    override fun zzb(): Clock = (target as zzhj).zzb()

    override fun zzd(): zzab = (target as zzhj).zzd()

    override fun zzj(): zzfw = (target as zzhj).zzj()

    override fun zzl(): zzhc = (target as zzhj).zzl()

    fun zzr() {
        (target as zzhj).zzl().zzr()
    }

    fun zzs() {
        // Always throws, whatever the state.
        throw IllegalStateException("Unexpected call on client side")
    }

    fun zzt() {
        (target as zzhj).zzl().zzt()
    }

    abstract fun read(property: KProperty<*>, preference: PreferencesWrapper): Any?

    abstract fun customKey(): String?

    open fun handleInUse() {}

    open fun handleNotInUse() {}

    open fun reset() {}

    abstract fun write(property: KProperty<*>, value: Any?, preference: PreferencesWrapper)

    companion object {
        @JvmStatic
        fun clearBuilder(builder: StringBuilder?) {
            if (builder != null) {
                // Empties the builder in place so the same instance can be reused; null is
                // ignored.
                builder.delete(0, builder.length)
            }
        }
    }
}
