// Stand-in for androidx.databinding.ViewDataBinding (data-binding runtime, not served on Maven
// Central): the base of the generated bindings. It keeps the root view, maps a layout's tagged and
// id'd views (and included layouts) to the binding's slots, and runs pending bindings at once
// instead of on the next frame. Only the members the app's bindings call.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final View mRoot;
    /** The binding that includes this one; it runs this binding's pending work. */
    public ViewDataBinding mContainingBinding;

    /**
     * localFieldCount is ignored, so no observable fields are watched. The real base keeps a
     * listener slot for each field.
     */
    protected ViewDataBinding(View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
        } else {
            executePendingBindings();
        }
    }

    /**
     * This runs the binding's own work even when it is included. The real class passes the call up
     * to mContainingBinding.
     */
    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    public void setRootTag(View view) {
        view.setTag(pl.obsalix.poczta.R.id.dataBinding, this);
    }

    static ViewDataBinding getBinding(View view) {
        Object tag = view == null ? null : view.getTag(pl.obsalix.poczta.R.id.dataBinding);
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    /**
     * Slot 0 is the root, "binding_N" tags go to slot N, views whose id is in viewsWithIds to the
     * slot it names, and an included layout's root (tag "layout/<name>_0") is bound into its slot.
     */
    public static Object[] mapBindings(View root, int numBindings, IncludedLayouts includes,
                                          SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, IncludedLayouts includes,
                                    SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        Object tag = view.getTag();
        String tagString = tag instanceof String ? (String) tag : null;
        int indexInIncludes = -1;
        boolean isBound = false;
        if (isRoot && tagString != null && tagString.startsWith("layout")) {
            int index = Integer.parseInt(tagString.substring(tagString.lastIndexOf('_') + 1));
            if (bindings[index] == null) bindings[index] = view;
            indexInIncludes = includes == null ? -1 : index;
            isBound = true;
        } else if (tagString != null && tagString.startsWith("binding_")) {
            int index = Integer.parseInt(tagString.substring("binding_".length()));
            if (bindings[index] == null) bindings[index] = view;
            indexInIncludes = includes == null ? -1 : index;
            isBound = true;
        }
        if (!isBound && viewsWithIds != null && view.getId() > 0) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) bindings[index] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            boolean isInclude = false;
            if (indexInIncludes >= 0 && child.getTag() instanceof String) {
                String childTag = (String) child.getTag();
                String[] layouts = includes.layouts[indexInIncludes];
                for (int j = 0; layouts != null && j < layouts.length; j++) {
                    // Only an include's single root, tagged with _0, is matched. The real class
                    // also binds the several roots of an included merge layout together.
                    if (childTag.equals("layout/" + layouts[j] + "_0")) {
                        int index = includes.indexes[indexInIncludes][j];
                        bindings[index] = DataBindingUtil.bind(child, includes.layoutIds[indexInIncludes][j]);
                        isInclude = true;
                        break;
                    }
                }
            }
            if (!isInclude) {
                mapBindings(child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    /** The layouts included in a layout: per host slot, their names, slots and layout ids. */
    public static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }
    }
}
