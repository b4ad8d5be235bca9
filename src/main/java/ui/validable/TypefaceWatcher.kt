/*
 * After every edit, sets the input's typeface from the view's font resources: emptyFontRes while
 * the text is empty, filledFontRes otherwise.
 */
package ui.validable

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat

class TypefaceWatcher(private val view: ValidableView) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        view.fields.input.apply {
            val fontId = if (s.isEmpty()) view.emptyFontRes else view.filledFontRes

            // A restricted context falls back to a null typeface instead of loading the font.
            typeface = if (!view.context.isRestricted) {
                ResourcesCompat.getFont(view.context, fontId)
            } else {
                null
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
}
