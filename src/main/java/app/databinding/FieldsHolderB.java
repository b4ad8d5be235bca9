package app.databinding;

import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stores the title, dropdown and caption by reference. The other three arguments are not kept.
 */
public final class FieldsHolderB {

    public final TextView titleText;
    public final AutoCompleteTextView dropdownField;
    public final TextView captionText;

    public FieldsHolderB(TextView titleText,
                  ImageView iconImage,
                  AutoCompleteTextView dropdownField,
                  TextView labelHelp,
                  TextView btnNeutral,
                  TextView captionText) {
        // No null checks are made, so a null view surfaces only when the field is used.
        this.titleText = titleText;
        this.dropdownField = dropdownField;
        this.captionText = captionText;
    }
}
