package app.databinding;

import android.view.View;

import androidx.databinding.h_2;

/**
 * This adds no fields. The constructor forwards both arguments unchanged.
 */
public abstract class BaseBinding extends h_2 {

    public BaseBinding(View root, int i) {
        super(root, i);
    }
}
