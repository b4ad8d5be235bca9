/*
 * Lets the app log events through one interface, whichever vendor's analytics library is behind
 * it.
 */
package app.context

/**
 * Where the app's analytics events go: Firebase Analytics on Google's services
 * (analytics.FirebaseAnalyticsWrapper), HiAnalytics on Huawei's (analytics2.HuaweiAnalyticsWrapper).
 */
interface AnalyticsSink {
    /** Turns collection on; called once at app start. */
    fun init()

    fun logEvent(name: String)
}
