/*
 * Chooses how the platform Topics request is built from `userVersion`, and otherwise reuses
 * `TopicsFetcher`'s suspend fetch.
 */
package topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.TopicsManager

class TopicsRequestFactory(topicsManager: TopicsManager, private val userVersion: Int) :
    TopicsFetcher(topicsManager) {

    override fun createRequest(request: GetTopicsRequestParams): GetTopicsRequest {
        // Only version 1 passes `shouldRecordObservation` to the builder; any other value uses the
        // base request, which sets the SDK name alone.
        when (userVersion) {
            1 ->
                return GetTopicsRequest.Builder()
                    .setAdsSdkName(request.adsSdkName)
                    .setShouldRecordObservation(request.shouldRecordObservation)
                    .build()
            else -> return super.createRequest(request)
        }
    }
}
