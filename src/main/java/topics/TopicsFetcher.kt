/*
 * Turns the callback-based `TopicsManager.getTopics` into a suspend call that returns `Topics`,
 * with `createRequest` as the hook subclasses override to shape the platform request.
 */
package topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager
import kotlinx.coroutines.suspendCancellableCoroutine
import receiver.ContinuationReceiver

abstract class TopicsFetcher(val mTopicsManager: TopicsManager) {
    open fun createRequest(request: GetTopicsRequestParams): GetTopicsRequest {
        // The base request carries only the SDK name, so `shouldRecordObservation` is not passed
        // on here.
        val request = GetTopicsRequest.Builder().setAdsSdkName(request.adsSdkName).build()
        return request
    }

    open suspend fun getTopics(request: GetTopicsRequestParams): Topics {
        val topicsRequest = createRequest(request)
        // `Runnable::run` runs the callback on whatever thread the manager delivers it, and
        // `ContinuationReceiver` resumes the suspended coroutine with the response.
        val response: GetTopicsResponse = suspendCancellableCoroutine { cont ->
            mTopicsManager.getTopics(topicsRequest, Runnable::run, ContinuationReceiver(cont))
        }
        // Each platform topic is copied into a `TopicItem` holding its taxonomy version, model
        // version and id, keeping the response order.
        return Topics(response.topics.map {
            TopicItem(it.taxonomyVersion, it.modelVersion, it.topicId)
        })
    }
}
