/*
 * Fetches a push token for scope on whatever thread calls invoke. It then posts exactly one
 * callback, failure or success, to handler, so that callback runs on the handler's thread.
 */
package app.hms.token

import android.content.Context
import android.os.Handler
import com.huawei.hms.aaid.HmsInstanceId

class TokenFetcher(
    val context: Context,
    val scope: String,
    val handler: Handler,
    onFailureCallback: (Exception) -> Unit,
    onSuccessCallback: (String?) -> Unit
) : () -> Unit {

    private val onFailure = onFailureCallback
    private val onSuccess = onSuccessCallback

    override fun invoke() {
        var token: String? = null

        try {
            token = HmsInstanceId.getInstance(context).getToken(scope, "HCM")
        } catch (e: Exception) {
            handler.post { onFailure(e) }
            // Returning here keeps success from also being posted.
            return
        }

        handler.post { onSuccess(token) }
    }
}
