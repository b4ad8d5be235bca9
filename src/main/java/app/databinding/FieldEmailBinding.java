/*
 * Inflates the field_email layout and collects six of its views by id into final fields. inflate()
 * always inflates with attach set to false and adds the root itself only when asked, so the
 * binding is complete whether or not the parent gets the view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import pl.obsalix.poczta.R;

/**
 * The views of the e-mail field layout (field_email), as its view binding.
 */
public final class FieldEmailBinding {

    public final TextView titleText;
    public final ImageView iconImage;
    public final AutoCompleteTextView dropdownField;
    public final TextView labelHelp;
    public final TextView btnNeutral;
    public final TextView captionText;

    public FieldEmailBinding(TextView titleText,
                  ImageView iconImage,
                  AutoCompleteTextView dropdownField,
                  TextView labelHelp,
                  TextView btnNeutral,
                  TextView captionText) {
        // No null checks are made, so a null view surfaces only when the field is used.
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.dropdownField = dropdownField;
        this.labelHelp = labelHelp;
        this.btnNeutral = btnNeutral;
        this.captionText = captionText;
    }

    /**
     * parent may be null only when attachToParent is false, since the attach branch calls
     * parent.addView.
     */
    public static FieldEmailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false still gives the root layout params generated from parent,
        // when parent is non-null.
        View root = inflater.inflate(R.layout.field_email, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The binding keeps no reference to the root view; only the six found views are returned
        // in it.
        return new FieldEmailBinding(root.findViewById(R.id.titleText), root.findViewById(R.id.iconImage),
                root.findViewById(R.id.dropdownField), root.findViewById(R.id.labelHelp),
                root.findViewById(R.id.btnNeutral), root.findViewById(R.id.captionText));
    }
}
