/*
 * One BroadcastReceiver serves many unrelated handlers: the kind fixed at construction picks the
 * branch in onReceive, and target holds the object that branch works on. Kind 0 forwards to a
 * constraint tracker, kinds 1 to 3 call one method on their target, kind 4 reports a network code,
 * kind 7 opens finished downloads, kind 8 fans out to registered receivers, kind 10 relays install
 * state updates, and kind 11 triggers a Firebase Messaging call once, after it has been registered
 * through register. Any kind outside 0 to 11 tracks connectivity for a NetworkMonitor. Each branch
 * casts target to its own type, so a target of the wrong type for its kind fails with
 * ClassCastException.
 */
package app.constraints.trackers

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.appcompat.app.g0_2
import androidx.core.content.FileProvider
import com.bumptech.glide.g_2
import com.google.android.gms.ads.internal.util.zzcm
import com.google.android.gms.ads.internal.util.zzt
import com.google.android.gms.internal.ads.h3_2
import com.google.android.gms.internal.ads.oe_2
import com.google.android.gms.internal.ads.vc_2
import com.google.android.gms.internal.ads.zzayl
import com.google.android.gms.internal.ads.zzbao
import com.google.android.gms.internal.ads.zzfs
import com.google.android.gms.internal.ads.zzgd
import com.google.android.gms.internal.ads.zzpp
import com.google.android.gms.internal.ads.zzpw
import com.google.android.play.core.appupdate.c_2
import com.google.android.play.core.install.zza
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.k_2
import connectivity.NetworkMonitor
import fileprovider.PathStrategy
import install.InstallStateCallback
import pl.obsalix.poczta.NextApplication
import pl.obsalix.poczta.R
import pl.obsalix.poczta.activity.IntLauncherActivity
import reporting.Logger
import requests.RequestConnectivityListener
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale

class ReceiverDispatcher : BroadcastReceiver {
    /**
     * Set once in a constructor and read only by onReceive to pick the branch.
     */
    val kind: Int
    /**
     * Only the kind 11 branch reassigns this field, setting it to null after its single run.
     */
    var target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * With one argument, kind 11 starts without a target, so one must be assigned before register
     * or any broadcast. Every other kind gets an empty HashMap, which the kind 7 branch reads as
     * download ids mapped to URLs.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.target = if (kind == 11) null else HashMap<Any?, Any?>()
    }

    /**
     * Binds a k_2 object to kind 6, which forwards airplane mode and connectivity broadcasts to
     * its handler.
     */
    constructor(dispatcher: k_2) {
        this.kind = 6
        this.target = dispatcher
    }

    /**
     * Used for kind 8. It treats each entry of the target's b map as a receiver key with an
     * IntentFilter value, and calls onReceive on every receiver whose filter lists the intent's
     * action, all while holding the target's monitor.
     */
    private fun dispatchToRegisteredReceivers(context: Context, intent: Intent?) {
        val registry = target as zzcm
        synchronized(registry) {
            // Matches are gathered before any receiver runs, so a receiver that changes the map
            // does not disturb the loop over its entries; an empty map does nothing.
            val matchingReceivers: ArrayList<BroadcastReceiver> = ArrayList()
            for (entry in registry.b.entries) {
                val value = entry.value as IntentFilter
                if (value.hasAction(intent!!.action)) {
                    matchingReceivers.add(entry.key as BroadcastReceiver)
                }
            }
            val size: Int = matchingReceivers.size
            for (index: Int in 0 until size) matchingReceivers[index].onReceive(context, intent)
        }
    }

    /**
     * Used for kind 10. It turns an install status broadcast into a zza state and passes that
     * state to each InstallStateCallback in the target's d set.
     */
    private fun handleInstallStateUpdate(context: Context, intent: Intent) {
        val updateRegistry = target as c_2
        // Broadcasts naming another package are logged and dropped. This check also ensures that
        // extras exist below, because without extras the package extra reads null, which never
        // equals packageName.
        if (context.packageName != intent.getStringExtra("package.name")) {
            updateRegistry.a.log("ListenerRegistryBroadcastReceiver received broadcast for third party app: %s", intent.getStringExtra("package.name"))
            return
        }
        updateRegistry.a.log("List of extras in received intent:")
        for (key in intent.extras!!.keySet()) updateRegistry.a.log("Key: %s; value: %s", key, intent.extras!![key])
        updateRegistry.a.log("List of extras in received intent needed by fromUpdateIntent:")
        updateRegistry.a.log("Key: %s; value: %s", "install.status", intent.getIntExtra("install.status", 0))
        updateRegistry.a.log("Key: %s; value: %s", "error.code", intent.getIntExtra("error.code", 0))
        // Missing extras default to 0, so a broadcast carrying only the package name yields status
        // 0, zero bytes and error code 0.
        val updateState = zza(
            intent.getIntExtra("install.status", 0),
            intent.getLongExtra("bytes.downloaded", 0),
            intent.getLongExtra("total.bytes.to.download", 0),
            intent.getIntExtra("error.code", 0),
            intent.getStringExtra("package.name")
        )
        updateRegistry.a.log("ListenerRegistryBroadcastReceiver.onReceive: %s", updateState)
        synchronized(updateRegistry) {
            // The set is copied before the loop, so a callback that adds or removes listeners does
            // not break the iteration.
            for (listener in HashSet(updateRegistry.d)) {
                (listener as InstallStateCallback).onStateUpdate(updateState)
            }
        }
    }

    /**
     * Registers this receiver for connectivity changes through the b member of the
     * FirebaseMessaging held in the target's p field. The target must already be an h3_2, so with
     * the kind 11 constructor it has to be assigned first.
     */
    fun register() {
        if (Log.isLoggable("FirebaseMessaging", 3) || Build.VERSION.SDK_INT == 23 && Log.isLoggable(
                "FirebaseMessaging",
                3
            )
        ) {
            Log.d("FirebaseMessaging", "Connectivity change received registered")
        }
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        val firebaseMessaging = (target as h3_2).p as FirebaseMessaging
        firebaseMessaging.b.registerReceiver(this, intentFilter)
    }

    /**
     * Kinds 0, 7, 9 and 10 throw at !! on a null intent, while kind 6 ignores one.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        val kind = kind
        if (kind == 0) {
            (target as BroadcastReceiverConstraintTracker<*>).handleIntent(intent!!)
        } else if (kind == 1) {
            (target as g0_2).g()
        } else if (kind == 2) {
            (target as zzayl).c()
        } else if (kind == 3) {
            (target as zzbao).c(3)
        } else if (kind == 4) {
            // Kind 4 reduces the active network to a code and reports that code for the zzfs
            // target through zzfs.a.
            val connectionStateMonitor = target as zzfs?
            val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager?
            val networkType = if (connectivityManager != null) {
                try {
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                        val type = activeNetworkInfo.type
                        // Connected types map this way: type 1 gives 2, type 6 gives 5, type 9
                        // gives 7, and any other type outside 0, 4 and 5 gives 8. Types 0, 4 and 5
                        // are resolved by subtype.
                        if (type != 0) {
                            if (type == 1) {
                                2
                            } else if (type != 4 && type != 5) {
                                if (type != 6) {
                                    if (type != 9) {
                                        8
                                    } else {
                                        7
                                    }
                                } else {
                                    5
                                }
                            } else {
                                // This subtype table is repeated for type 0 below. For example,
                                // subtype 13 gives 5, subtype 8 gives 4, and an unlisted subtype
                                // such as 16 gives 6.
                                when (activeNetworkInfo.subtype) {
                                    1 /* NETWORK_TYPE_GPRS */, 2 /* NETWORK_TYPE_EDGE */ -> 3
                                    3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                                    13 /* NETWORK_TYPE_LTE */ -> 5
                                    18 /* NETWORK_TYPE_IWLAN */ -> 2
                                    // Subtype 20 gives 9 only when zzgd.zza is at least 29, and 0
                                    // otherwise.
                                    20 /* NETWORK_TYPE_NR */ -> if (zzgd.zza >= 29) {
                                        9
                                    } else {
                                        0
                                    }
                                    else -> 6
                                }
                            }
                        } else {
                            when (activeNetworkInfo.subtype) {
                                1 /* NETWORK_TYPE_GPRS */, 2 /* NETWORK_TYPE_EDGE */ -> 3
                                3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                                13 /* NETWORK_TYPE_LTE */ -> 5
                                18 /* NETWORK_TYPE_IWLAN */ -> 2
                                20 /* NETWORK_TYPE_NR */ -> if (zzgd.zza >= 29) {
                                    9
                                } else {
                                    0
                                }
                                else -> 6
                            }
                        }
                    } else {
                        1
                    }
                } catch (e: SecurityException) {
                    0
                }
            } else {
                0
            }
            // Only a code of 5 with zzgd.zza at 31 or more goes through the telephony path; every
            // other code is reported directly.
            if (zzgd.zza < 31 || networkType != 5) {
                zzfs.a(connectionStateMonitor, networkType)
            } else {
                // If looking up the telephony service throws, the branch reports 5 and onReceive
                // returns.
                val telephonyManager = (try {
                    context.getSystemService("phone") as TelephonyManager?
                } catch (e: RuntimeException) {
                    zzfs.a(connectionStateMonitor, 5)
                    return
                })!!
                try {
                    // The oe_2 callback, built on the same target, is registered on the main
                    // executor and unregistered right after. A RuntimeException from either call
                    // reports 5 instead.
                    val callback = oe_2(connectionStateMonitor)
                    telephonyManager.registerTelephonyCallback(
                        context.mainExecutor,
                        callback
                    )
                    telephonyManager.unregisterTelephonyCallback(callback)
                } catch (e: RuntimeException) {
                    zzfs.a(connectionStateMonitor, 5)
                }
            }
        } else if (kind == 5) {
            // Kind 5 skips the sticky broadcast replayed at registration. For later broadcasts it
            // passes the value zzpp.b builds from the intent and the target's h and g fields to
            // the target's a method.
            if (!isInitialStickyBroadcast()) {
                val capabilitiesReceiver = target as zzpw
                val capabilities = zzpp.b(context, intent, capabilitiesReceiver.h, capabilitiesReceiver.g)
                capabilitiesReceiver.a(capabilities)
            }
        } else if (kind == 6) {
            // Kind 6 ignores a null intent and any action other than the two below.
            if (intent != null) {
                val action = intent.action
                val dispatcher = target as k_2?
                if ("android.intent.action.AIRPLANE_MODE" == action) {
                    // Without a state extra nothing is sent; otherwise message 10 carries 1 for
                    // true or 0 for false in arg1.
                    if (intent.hasExtra("state")) {
                        val airplaneModeOn =
                            if (intent.getBooleanExtra("state", false)) 1 else 0
                        val handler = dispatcher!!.h
                        handler.sendMessage(handler.obtainMessage(10, airplaneModeOn, 0))
                    }
                } else if ("android.net.conn.CONNECTIVITY_CHANGE" == action) {
                    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // The active NetworkInfo goes as the obj of message 9 and is null when there
                    // is no active network.
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    val handler = dispatcher!!.h
                    handler.sendMessage(handler.obtainMessage(9, activeNetworkInfo))
                }
            }
        } else if (kind == 7) {
            // Kind 7 acts only on download-complete broadcasts and uses target as a map from
            // download id to the URL the download came from.
            if ("android.intent.action.DOWNLOAD_COMPLETE" == intent!!.action) {
                val id = intent.getLongExtra("extra_download_id", 0L)
                val pendingDownloads = target as HashMap<Long, String>
                // An id absent from the map yields a null URL. The file still opens if the
                // download succeeded, only without a mime type.
                val fileUrl = pendingDownloads.remove(id)
                // After the last pending id is removed, the receiver unregisters itself before
                // opening the file, and it gets no further broadcasts until registered again.
                if (pendingDownloads.isEmpty()) {
                    context.unregisterReceiver(this)
                }
                val query = DownloadManager.Query()
                query.setFilterById(id)
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val cursor = downloadManager.query(query)
                // A viewer opens only when the first row has status STATUS_SUCCESSFUL; otherwise
                // the cursor is just closed.
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("status")) == DownloadManager.STATUS_SUCCESSFUL) {
                    val viewIntent = Intent(Intent.ACTION_VIEW)
                    // The read grant lets the viewing app open the content URI, and NEW_TASK is
                    // needed to start an activity from a non-activity context.
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val localUri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("local_uri")))
                    var uriForDownloadedFile: Uri? = null
                    // From API 29 the DownloadManager supplies the URI. If it returns null, or on
                    // older versions, a URI is built from the file path below.
                    if (Build.VERSION.SDK_INT >= 29) {
                        uriForDownloadedFile = downloadManager.getUriForDownloadedFile(id)
                    }
                    if (uriForDownloadedFile == null) {
                        val file = File(localUri.path!!)
                        val pathStrategy: PathStrategy = FileProvider.c(context, 0, "pl.int.poczta.provider")
                        var bestRoot: Map.Entry<*, *>? = null
                        // The canonical path resolves links and relative segments, so the root
                        // checks compare real locations. A failure to resolve is rethrown as
                        // IllegalArgumentException.
                        val canonicalPath = try {
                            file.canonicalPath
                        } catch (e: IOException) {
                            throw IllegalArgumentException("Failed to resolve canonical path for $file")
                        }
                        // Pick the longest configured root that contains the file
                        for (entry in pathStrategy.roots.entries) {
                            val path: String = (entry.value as File).path
                            // For example, with roots /data/files and /data/files/dl, a file under
                            // /data/files/dl matches both, and the longer dl root wins.
                            if (PathStrategy.belongsToRoot(canonicalPath, path) && (bestRoot == null || path.length > (bestRoot.value as File).path.length)) {
                                bestRoot = entry
                            }
                        }
                        // A file outside every configured root ends the branch with
                        // IllegalArgumentException.
                        if (bestRoot == null) {
                            throw IllegalArgumentException("Failed to find configured root that contains $canonicalPath")
                        }
                        val rootPath: String = (bestRoot.value as File).path
                        // Removes the root and its separator, so root /data/files with file
                        // /data/files/a/b.pdf gives a/b.pdf. A root that already ends in a slash
                        // is cut at its own length.
                        val relativePath =
                            if (rootPath.endsWith("/")) canonicalPath.substring(rootPath.length) else canonicalPath.substring(
                                rootPath.length + 1
                            )
                        // The path is the encoded root key, a slash, then the relative path with
                        // its slashes kept. Root key dl with file a b.pdf gives dl/a%20b.pdf under
                        // the strategy's authority.
                        uriForDownloadedFile = Uri.Builder()
                            .scheme("content")
                            .authority(pathStrategy.authority)
                            .encodedPath("${Uri.encode(bestRoot.key as String)}/${Uri.encode(relativePath, "/")}")
                            .build()
                    }
                    val instance = NextApplication.Companion.instance
                    var mimeType: String? = null
                    // A null URL leaves the mime type null.
                    if (fileUrl != null) {
                        val decodedUrl: String = try {
                            // If decoding fails, the error is logged and the raw URL is used.
                            URLDecoder.decode(fileUrl, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            Logger.logException(e)
                            fileUrl
                        }
                        // The mime type may be embedded in the url as ",mimetype,<type>"
                        val markerIndex = decodedUrl.indexOf(",mimetype,")
                        if (markerIndex >= 0) {
                            // The start skips the ten characters of the marker. The type ends at
                            // the next comma, else at a question mark, else at the end of the
                            // string, so doc,mimetype,application/pdf?x=1 yields application/pdf.
                            val start = markerIndex + 10
                            var end = decodedUrl.indexOf(",", start)
                            if (end < 0) {
                                end = decodedUrl.indexOf("?", start)
                                if (end < 0) {
                                    end = decodedUrl.length
                                }
                            }
                            mimeType = decodedUrl.substring(start, end)
                        }
                        // Without a marker, the type comes from the undecoded URL. A content URI
                        // asks the application's ContentResolver, and anything else looks up the
                        // lowercased file extension; either lookup may yield null.
                        if (mimeType == null) {
                            val parsedUrl = Uri.parse(fileUrl)
                            if ("content" == parsedUrl.scheme) {
                                mimeType = instance.contentResolver.getType(parsedUrl)
                            } else {
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                    MimeTypeMap.getFileExtensionFromUrl(parsedUrl.toString()).lowercase(Locale.getDefault())
                                )
                            }
                        }
                    }
                    // With a null mime type, only the data URI is used to match a viewer.
                    viewIntent.setDataAndType(uriForDownloadedFile, mimeType)
                    try {
                        instance.startActivity(viewIntent)
                    } catch (e: ActivityNotFoundException) {
                        // When no app can handle the intent, the error is logged and the launcher
                        // activity opens. The extra snackbarToShowId holds the resolved text of
                        // the network error string, not its resource id.
                        Logger.logException(e)
                        val launcherIntent = Intent(context, IntLauncherActivity::class.java)
                        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        launcherIntent.putExtra(
                            "snackbarToShowId",
                            context.getString(R.string.error_google_networkError)
                        )
                        context.startActivity(launcherIntent)
                    }
                }
                // Reached whether or not a viewer started.
                cursor.close()
            }
        } else if (kind != 8) {
            // Kind 9 sets the target's e flag to true on USER_PRESENT and to false on SCREEN_OFF,
            // ignoring other actions.
            if (kind == 9) {
                if ("android.intent.action.USER_PRESENT" == intent!!.action) {
                    (target as zzt?)!!.e = true
                } else if ("android.intent.action.SCREEN_OFF" == intent.action) {
                    (target as zzt?)!!.e = false
                }
            } else if (kind == 10) {
                handleInstallStateUpdate(context, intent!!)
            } else if (kind == 11) {
                // Kind 11 acts only when the target is non-null and its a() returns true. It then
                // calls FirebaseMessaging.b with the target and 0, unregisters this receiver and
                // clears target, so later broadcasts do nothing. While a() is false, the receiver
                // stays registered.
                val dispatcher = target as h3_2?
                if (dispatcher != null && dispatcher.a()) {
                    if (Log.isLoggable("FirebaseMessaging", 3) || Build.VERSION.SDK_INT == 23 && Log.isLoggable(
                            "FirebaseMessaging",
                            3
                        )
                    ) {
                        Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.")
                    }
                    val currentDispatcher = target as h3_2
                    FirebaseMessaging.b(currentDispatcher, 0L)
                    ((target as h3_2).p as FirebaseMessaging).b.unregisterReceiver(this)
                    // Clearing target must come after unregisterReceiver, because that call still
                    // reads target to reach the FirebaseMessaging.
                    target = null
                }
            } else {
                // Any kind outside 0 to 11 treats target as a NetworkMonitor and acts only when
                // the fresh check differs from its stored isConnected.
                val isConnectedNow = NetworkMonitor.checkConnected(context)
                if (!((target as NetworkMonitor).isConnected == isConnectedNow)) {
                    (target as NetworkMonitor).isConnected = isConnectedNow
                    if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
                        Log.d(
                            "ConnectivityMonitor",
                            "connectivity changed, isConnected: ${(target as NetworkMonitor).isConnected}"
                        )
                    }
                    val listener: RequestConnectivityListener = (target as NetworkMonitor).listener
                    val isConnected = (target as NetworkMonitor).isConnected
                    // Only a change to connected calls q on the listener's requestTracker, under
                    // the requestManager's lock; a change to disconnected just records the new
                    // value.
                    if (isConnected) {
                        synchronized(listener.requestManager as g_2) {
                            (listener.requestTracker as vc_2).q()
                        }
                    }
                }
            }
        } else {
            // Only kind 8 reaches this line, since every other kind is handled above.
            dispatchToRegisteredReceivers(context, intent)
        }
        return
    }
}
