/*
 * Acts as value and error callback for two RxJava pipelines: kind picks the branch and receiver is
 * cast to the scheduler that branch needs, so a mismatch throws ClassCastException. Kinds 0 and 1
 * serve RodoScheduler.scheduleRefresh; 2 and any other value take TCF data or its error for a
 * ConsentScheduler.
 */
package consent.sync

import com.google.gson.JsonNull
import pl.obsalix.rodo.DebugFlags
import timber.log.Timber
import pl.obsalix.rodo.RodoManager
import pl.obsalix.rodo.dynamic.DynamicMessageData
import pl.obsalix.rodo.dynamic.pref.BoardPref
import pl.obsalix.rodo.tcf.TcfConsentData
import consent.ConsentScheduler

class DynamicHandler(
    private val kind: Int,
    private val receiver: Any?
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val data = arg as DynamicMessageData
                if (DebugFlags.debugLogs) {
                    Timber.d("dynamic message data: $data")
                }
                // Stored before the version check, so the latest data is kept even when no board
                // is shown.
                BoardPref.dynamicMessageData = data
                val boardData = data.toBoardData()
                // Listeners are told only for a newer version: with acceptedId 4, version 5 shows
                // the board, version 4 does not.
                if (boardData.version > BoardPref.acceptedId) {
                    for (listener in RodoScheduler.listeners) {
                        listener.showDynamicBoard(boardData)
                    }
                }
            }
            1 -> {
                val error = arg as Throwable
                val receiver = receiver as RodoScheduler
                if (DebugFlags.debugLogs) {
                    Timber.d("dynamic message error: $error")
                }
                receiver.scheduleRefresh(3600)
            }
            2 -> {
                val data = arg as TcfConsentData
                val receiver = receiver as ConsentScheduler
                val isAdsPartnersEnabled = RodoManager.isAdsPartnersEnabled()
                if (DebugFlags.debugLogs) {
                    Timber.d("tcf consent data: $data")
                }
                receiver.pref.edit().apply {
                    // Drops every stored IABTCF_ key first so keys absent from the new selection
                    // do not linger.
                    for (key in receiver.pref.all.entries.filter { entry -> entry.key.startsWith("IABTCF_") }.map { entry -> entry.key }) {
                        remove(key)
                    }

                    for (item in data.selectConsents(isAdsPartnersEnabled)) {
                        // Null or JSON null values delete the key; types other than String and
                        // Number are skipped.
                        if (item.value == null || item.value is JsonNull) {
                            remove(item.key)
                        } else if (item.type == "String") {
                            putString(item.key, item.value.asString)
                        } else if (item.type == "Number") {
                            putInt(item.key, item.value.asInt)
                        }
                    }
                }.apply()
            }
            else -> {
                val error = arg as Throwable
                val receiver = receiver as ConsentScheduler
                // Logged even with debug logs off, then fetched again after 60 seconds.
                Timber.e("tcf data error: $error")
                receiver.scheduleFetch(60)
            }
        }
    }
}
