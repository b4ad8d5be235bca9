// Stand-in for Firebase Crashlytics, which reports to Google's servers and cannot start offline. It keeps
// the collection switch and the user id in memory, with only the members the app calls.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    /**
     * Collection starts off here. The real SDK starts from the manifest setting, which is on
     * unless the app turns it off.
     */
    var collectionEnabled = false
        private set
    var userId: String? = null
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun setUserId(id: String?) {
        userId = id
    }

    /** Custom keys and recorded exceptions, kept in memory (web area's callers). */
    val customKeys = mutableMapOf<String, Any?>()
    val recordedExceptions = mutableListOf<Throwable>()

    fun setCustomKey(key: String, value: String?) { customKeys[key] = value }
    fun setCustomKey(key: String, value: Boolean) { customKeys[key] = value }
    fun setCustomKey(key: String, value: Int) { customKeys[key] = value }

    fun recordException(throwable: Throwable) { recordedExceptions.add(throwable) }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
