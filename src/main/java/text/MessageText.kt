/*
 * Builds the spoken subject phrase of a list item.
 */
package text

import android.content.Context
import app.speech.model.ListItemData
import kotlinx.serialization.json.JsonPrimitive
import pl.obsalix.poczta.R

object MessageText {
    /** The subject part of a spoken list item: the page sends false for a message without one. */
    fun describe(context: Context, item: ListItemData): String {
        // Only a string primitive counts. false, a number or a non-primitive gives null, so a
        // blank or missing subject uses message_no_subject.
        val subject = (item.subject as? JsonPrimitive)?.takeIf { it.isString }?.content
        return if (subject.isNullOrBlank()) context.getString(R.string.message_no_subject)
        else context.getString(R.string.message_subject, subject)
    }
}
