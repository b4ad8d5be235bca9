/*
 * Inflates the field_password layout and gathers six of its views by id, in the same
 * inflate-then-optionally-attach pattern as FieldEmailBinding, so parent's layout params apply to
 * the root even when it is not attached.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import pl.obsalix.poczta.R;

/**
 * The views of the password field layout (field_password), as its view binding.
 */
public final class FieldPasswordBinding {

    public final ImageView iconImage;
    public final EditText inputField;
    public final TextView labelHelp;
    public final TextView btnNeutral;
    public final TextView errorText;
    public final TextView labelCaption;

    /**
     * Fields are stored as given with no null checks; a view missing from the layout becomes a
     * null field, noticed only when it is used.
     */
    public FieldPasswordBinding(ImageView iconImage,
                  EditText inputField,
                  TextView labelHelp,
                  TextView btnNeutral,
                  TextView errorText,
                  TextView labelCaption
    ) {

        this.iconImage = iconImage;
        this.inputField = inputField;
        this.labelHelp = labelHelp;
        this.btnNeutral = btnNeutral;
        this.errorText = errorText;
        this.labelCaption = labelCaption;
    }

    /**
     * A null parent works only with attachToParent false, as the attach branch calls addView on
     * it.
     */
    public static FieldPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.field_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FieldPasswordBinding(root.findViewById(R.id.iconImage), root.findViewById(R.id.inputField),
                root.findViewById(R.id.labelHelp), root.findViewById(R.id.btnNeutral),
                root.findViewById(R.id.errorText), root.findViewById(R.id.labelCaption));
    }
}
