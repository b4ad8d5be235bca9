/*
 * Groups the child views that a ValidableView drives, handed over through setFields.
 */
package ui.validable

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

data class ValidableFields(
    val topLabel: TextView,
    val input: EditText,
    val leftMessage: TextView,
    val rightMessage: TextView,
    val hBar: ImageView
)
