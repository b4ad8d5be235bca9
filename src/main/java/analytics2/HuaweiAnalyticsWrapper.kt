/*
 * Adapts the HMS HiAnalytics instance for the given context to the AnalyticsSink interface.
 */
package analytics2

import android.content.Context
import android.os.Bundle
import app.context.AnalyticsSink
import com.huawei.hms.analytics.HiAnalytics

internal class HuaweiAnalyticsWrapper(context: Context) : AnalyticsSink {

    private val analytics = HiAnalytics.getInstance(context)

    override fun init() {
        analytics.setAnalyticsEnabled(true)
    }

    override fun logEvent(name: String) {
        // Spaces become underscores, so "Open Inbox" is logged as "Open_Inbox"; every event is
        // sent with an empty Bundle.
        val key = name.replace(" ", "_")
        analytics.onEvent(key, Bundle.EMPTY)
    }
}
