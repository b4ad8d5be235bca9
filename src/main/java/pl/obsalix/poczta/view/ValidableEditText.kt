/*
 * A form field view whose input offers autocomplete suggestions drawn from previously seen message
 * ids. It inflates its layout into itself and registers the label, input, help text, button and
 * icon with the ValidableView base.
 */
package pl.obsalix.poczta.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import app.attachment.AppPrefs
import app.databinding.FieldEmailBinding
import ui.validable.ValidableFields
import ui.validable.ValidableView

class ValidableEditText(context: Context, attrs: AttributeSet?) : ValidableView(context, attrs, DEFAULT_STYLE) {

    val binding: FieldEmailBinding = FieldEmailBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Hands the label, input, hint, error text and bar to the ValidableView base.
        binding.setFields()

        with(binding.dropdownField) {
            // The suggestion list is read once here, so ids seen later do not appear until the
            // view is rebuilt; threshold 1 opens suggestions after the first typed character.
            setAdapter(ArrayAdapter(this.context, android.R.layout.simple_dropdown_item_1line, AppPrefs.getSeenMessageIds()))
            threshold = 1
        }
    }

    private fun FieldEmailBinding.setFields() {
        setFields(ValidableFields(
            topLabel = captionText,
            input = dropdownField,
            leftMessage = labelHelp,
            rightMessage = btnNeutral,
            hBar = iconImage,
        ))
    }

    companion object {
        const val DEFAULT_STYLE = 0
    }

}
