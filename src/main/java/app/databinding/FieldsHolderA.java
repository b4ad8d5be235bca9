package app.databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps two of the six views it receives. Callers can read back only the input field and its error
 * text.
 */
public final class FieldsHolderA {

    public final EditText inputField;
    public final TextView errorText;

    public FieldsHolderA(ImageView iconImage,
                  EditText inputField,
                  TextView labelHelp,
                  TextView btnNeutral,
                  TextView errorText,
                  TextView labelCaption
    ) {

        this.inputField = inputField;
        this.errorText = errorText;
    }
}
