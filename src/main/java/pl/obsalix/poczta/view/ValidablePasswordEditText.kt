/*
 * A password field view that reads an optional validable flag from its XML attributes, registers
 * its parts with the ValidableView base, and lets callers reveal or mask the typed text. The
 * errorText view serves as the show or hide label for that toggle. setShowPasswordVisibility hides
 * that label, and togglePasswordVisibility flips passwordVisible, swaps the input's transformation
 * and relabels it.
 */
package pl.obsalix.poczta.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.databinding.FieldPasswordBinding
import pl.obsalix.poczta.R
import ui.validable.ValidableFields
import ui.validable.ValidableView

class ValidablePasswordEditText(context: Context, attrs: AttributeSet?) : ValidableView(context, attrs, DEFAULT_STYLE) {

    val binding: FieldPasswordBinding = FieldPasswordBinding.inflate(LayoutInflater.from(context), this, true)

    val validable: Boolean

    init {
        // Defaults to false both when the view is built without attributes and when the attribute
        // is not set.
        validable = if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Validable)
            // Boolean attribute at index 4 of the Validable styleable
            val isValidated = typedArray.getBoolean(R.styleable.Validable_validable, false)
            // The typed array is released right after reading, since it must not be used once
            // recycled.
            typedArray.recycle()
            isValidated
        } else {
            false
        }

        with(binding) {
            setFields(ValidableFields(
                topLabel = labelCaption,
                input = inputField,
                leftMessage = labelHelp,
                rightMessage = btnNeutral,
                hBar = iconImage
            ))
        }
    }

    fun setShowPasswordVisibility(hide: Boolean) {
        // INVISIBLE rather than GONE keeps the label's space in the layout.
        binding.errorText.visibility = if (hide) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Starts false, so the first toggle reveals the text.
     */
    var passwordVisible = false

    /** Shows or masks the password; the toggle then names what the next tap does. */
    fun togglePasswordVisibility() {
        passwordVisible = !passwordVisible
        binding.inputField.transformationMethod =
            if (passwordVisible) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod()
        binding.errorText.setText(if (passwordVisible) R.string.hide_password else R.string.show_password)
        // Swapping the transformation method resets the cursor, so it is moved back to the end of
        // the text.
        binding.inputField.setSelection(binding.inputField.text.length)
    }

    companion object {
        const val DEFAULT_STYLE = 0
    }
}
