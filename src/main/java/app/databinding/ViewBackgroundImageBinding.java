/*
 * Lets callers choose the int given to ViewDataBinding, unlike the other bindings here, which fix
 * it in their constructors.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * This adds no fields. The constructor forwards both arguments unchanged.
 */
public abstract class ViewBackgroundImageBinding extends ViewDataBinding {

    public ViewBackgroundImageBinding(View root, int i) {
        super(root, i);
    }
}
