package ui.validable

import android.view.View
import java.util.regex.Pattern
import pl.obsalix.poczta.view.ValidableEditText

class AutoCompleteDomainListener(
    private val editText: ValidableEditText,
    private val domain: String
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        editText.run {
            val email = binding.dropdownField.text.toString()

            // if it doesn't have focus (so on focus lost) and is not empty...
            if (!hasFocus && email.isNotEmpty()) {
                // ...and is not a complete address yet, append the domain
                if (!Pattern.compile("^.+@.+$").matcher(email).matches()) {
                    // "user" and "user@" both end up as "user@" plus the domain; text with
                    // characters on both sides of "@" is left as is.
                    if (!email.contains("@")) {
                        binding.dropdownField.append("@")
                    }
                    binding.dropdownField.append(domain)
                }
            }
        }
    }

}
