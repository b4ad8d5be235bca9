/*
 * Base layout for a labelled input that shows validation messages. When attrs are given, the
 * constructor reads the hint, the top label and two font resources from XML, and it throws if
 * either font is missing. setFields must run before text, clearMessages or showMessage, since they
 * all use the lateinit fields. A top label switches the layout mode: the label is shown, the bar
 * is hidden and messages go to the right message. Without a label, the bar colour and the left
 * message carry the error state.
 */
package ui.validable

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.FontRes
import pl.obsalix.poczta.R

abstract class ValidableView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : RelativeLayout(context, attrs, defStyle) {

    var hintResId: Int = -1
    var topLabelResId: Int = 0
    @FontRes
    var filledFontRes: Int = 0
    @FontRes
    var emptyFontRes: Int = 0
    var hasTopLabel: Boolean = false

    internal lateinit var fields: ValidableFields

    init {
        attrs?.let {
            // Without attrs none of this runs, so the hint stays -1 (none), the other ids stay 0
            // and hasTopLabel stays false.
            val array = context.obtainStyledAttributes(it, R.styleable.Validable)

            hintResId = array.getResourceId(R.styleable.Validable_hint, -1)
            topLabelResId = array.getResourceId(R.styleable.Validable_topLabel, -1)
            filledFontRes = array.getResourceId(R.styleable.Validable_filledFont, -1)
            emptyFontRes = array.getResourceId(R.styleable.Validable_emptyFont, -1)

            // Both fonts are required because TypefaceWatcher switches between them on every edit.
            if (filledFontRes == -1 || emptyFontRes == -1) {
                throw UnsupportedOperationException("Define the fontFamily for this object (in xml)!")
            }
            hasTopLabel = topLabelResId != -1

            array.recycle()
        }
    }

    var text: String
        get() = fields.input.text.toString()
        set(value) {
            fields.input.setText(value)
        }

    fun setFields(fields: ValidableFields) {
        this.fields = fields

        (if (hasTopLabel) View.VISIBLE else View.GONE).run {
            fields.topLabel.visibility = this
            if (hasTopLabel) {
                fields.topLabel.text = fields.topLabel.resources.getString(topLabelResId)
            }
        }
        fields.input.run {
            // Each call adds one more watcher, so calling setFields again makes every edit update
            // the typeface once per call.
            addTextChangedListener(TypefaceWatcher(this@ValidableView))
        }
        (if (hasTopLabel) View.GONE else View.VISIBLE).run { fields.hBar.visibility = this }

        if (hintResId != -1) {
            fields.input.setHint(hintResId)
            // The hint text also fills the left message, which showMessage reveals in the mode
            // without a top label.
            fields.leftMessage.setText(hintResId)
        }
    }

    fun clearMessages() {
        if (hasTopLabel) {
            fields.topLabel.setTextColor(resources.getColor(R.color.gray))
            fields.topLabel.text = resources.getString(topLabelResId)
        } else {
            fields.hBar.setBackgroundResource(R.color.br_gray)
            fields.leftMessage.visibility = View.INVISIBLE
        }
        fields.rightMessage.visibility = View.INVISIBLE
    }

    /**
     * With a top label, any id is set on the right message. Without one, a positive id shows both
     * messages and the error bar, -1 shows only the left message and error bar, and 0 or other
     * negatives change nothing.
     */
    fun showMessage(messageResId: Int) {
        if (hasTopLabel) {
            fields.rightMessage.setText(messageResId)
            fields.rightMessage.visibility = View.VISIBLE
        } else if (messageResId > 0) {
            fields.leftMessage.visibility = View.VISIBLE
            fields.hBar.setBackgroundResource(R.color.br_error)
            fields.rightMessage.setText(messageResId)
            fields.rightMessage.visibility = View.VISIBLE
        } else if (messageResId == -1) {
            fields.leftMessage.visibility = View.VISIBLE
            fields.hBar.setBackgroundResource(R.color.br_error)
        }
    }
}
