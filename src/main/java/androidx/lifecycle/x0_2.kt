/*
 * Produces one value per call to invoke, chosen by the mode m and built from the source n, which
 * each branch casts to the type it needs. The branches check data store and preference files,
 * build a database open helper and a preferences wrapper, wrap arrays and handles, share one
 * update handler and otherwise return n unchanged. If n does not match the type its mode expects,
 * the cast fails and throws.
 */
package androidx.lifecycle

import activities.ActivityHelper
import android.app.Activity
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import app.core.ActionHandler
import arrays.ArrayWrapper
import channels.Stepper
import datastore.FileDataStore
import datastore.StoreHandle
import delegates.HandleDelegate
import factories.ValueFactory
import flows.FlowHolder
import functions.ProviderFunction
import java.io.File
import launch.Launcher
import preferences.PreferenceContext
import preferences.PreferenceModel
import preferences.PreferencesWrapper
import providers.InstanceProvider
import sqlite.OpenHelper
import sqlite.OpenHelperConfig
import text.StringUtils
import updates.UpdateHelper
import work.constraints.Constraint

// Creates one of several values on demand; m selects which one, n is its source.
class x0_2(@JvmField val m: Int, @JvmField val n: Any?) : kotlin.jvm.internal.i_2(0), ProviderFunction {

    /**
     * Uses mode 9 with a null source, so invoke on an instance made here returns null.
     */
    constructor() : this(9, null)

    /**
     * Sets b_2.a at most once, under a lock on the b_2 class, so concurrent callers share one
     * ActionHandler; later calls reuse it and only ask its payload provider for an e_2.
     */
    private fun a(): Any {
        val applicationContext = (n as UpdateHelper).context.applicationContext
        val handler = synchronized(com.google.android.play.core.appupdate.b_2::class.java) {
            if (com.google.android.play.core.appupdate.b_2.a == null) {
                // Falls back to the outer application context when this one is null.
                val appContext = applicationContext.applicationContext
                com.google.android.play.core.appupdate.b_2.a = ActionHandler(
                    com.google.android.play.core.appupdate.f_2(appContext ?: applicationContext, 0)
                )
            }
            com.google.android.play.core.appupdate.b_2.a
        }
        return (handler.payload as InstanceProvider).provide() as com.google.android.play.core.appupdate.e_2
    }

    override fun invoke() : Any? {
        when(this.m) {
            0 -> {
                (n as g1).let {
                    return w0_2.f(it)
                }
            }
            1 -> {
                (n as FileDataStore).let { parent ->
                    val file = parent.produceFile.invoke() as File
                    val absolutePath = file.absolutePath
                    // The check and the add sit under one lock, so two stores opening the same
                    // path at the same moment cannot both pass; a path already in activeFiles
                    // throws instead of being registered twice.
                    synchronized(FileDataStore.activeFilesLock) {
                        val set = FileDataStore.activeFiles
                        if (set.contains(absolutePath)) {
                            throw IllegalStateException("There are multiple DataStores active for the same file: $file. You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).".toString())
                        }
                        set.add(absolutePath)
                    }
                    return file
                }
            }
            2 -> {
                (n as ValueFactory).let {
                    return it.create()
                }
            }
            3 -> {
                (n as Activity).let {
                    return ActivityHelper(it)
                }
            }
            4 -> {
                return a()
            }
            5 -> {
                (n as ProviderFunction).let { parent ->
                    val file = parent.invoke() as File
                    // A file whose extension, as computed by StringUtils.extension with an empty
                    // default, is not preferences_pb is rejected before being returned.
                    if (StringUtils.extension(file.name, "") != "preferences_pb") {
                        throw IllegalStateException("File extension for file: $file does not match required extension for Preferences file: preferences_pb".toString())
                    }
                    return file
                }
            }
            6 -> {
                (n as OpenHelperConfig).let { parent ->
                    val name = parent.name
                    // The no-backup directory is used only when all three hold: API 23 or later, a
                    // non-null name and useNoBackupDirectory; otherwise the name is passed through
                    // unchanged, null included.
                    val helper: SQLiteOpenHelper = if (Build.VERSION.SDK_INT >= 23 && name != null && parent.useNoBackupDirectory) {
                        val noBackupFilesDir = parent.context.noBackupFilesDir
                        val absolutePath = File(noBackupFilesDir, name).absolutePath
                        OpenHelper(parent.context, absolutePath, ActionHandler(26), parent.callback, parent.allowDataLossOnRecovery)
                    } else {
                        OpenHelper(parent.context, parent.name, ActionHandler(26), parent.callback, parent.allowDataLossOnRecovery)
                    }
                    // Applied after construction, so both branches get the same logging setting.
                    helper.setWriteAheadLoggingEnabled(parent.writeAheadLoggingEnabled)
                    return helper
                }
            }
            7 -> {
                (n as PreferenceModel).let { parent ->
                    val context = PreferenceContext.context
                        ?: throw IllegalStateException("Kotpref has not been initialized.")
                    // Mode 0 opens the preferences file as private to the app, under the name the
                    // model supplies.
                    val sharedPreferences = context.getSharedPreferences(parent.preferencesName(), 0)
                    return PreferencesWrapper(sharedPreferences)
                }
            }
            8 -> {
                (n as Array<Any?>).let {
                    ArrayWrapper(it).let { return it }
                }
            }
            // Returns the source as is; the no-argument constructor makes this null.
            9 -> return n
            10 -> {
                (n as StoreHandle).let {
                    HandleDelegate(it).let { return it }
                }
            }
            11 -> {
                (n as FlowHolder).let {
                    // Starts the holder with its own state.
                    return Launcher.start(it, it.state)
                }
            }
            else -> {
                (n as Array<Stepper>).let {
                    // Every mode other than 0 to 11 lands here and yields an array of nulls as
                    // long as the Stepper array; for example, three steppers give three null
                    // slots.
                    arrayOfNulls<Constraint>(it.size).let { return it }
                }
            }
        }
    }
}
