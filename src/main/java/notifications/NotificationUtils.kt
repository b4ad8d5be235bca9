/*
 * Cancels a shown notification by its id through NotificationManagerCompat.
 */
package notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object NotificationUtils {
    fun dismissNotification(context: Context, id: Int) = NotificationManagerCompat.from(context).cancel(id)
}
