/*
 * Creates data binding objects for six layouts from an already inflated root view. getDataBinder
 * turns a layout resource id into a case number through the static lookup and checks the root
 * view's tag against the expected marker string. It then collects the layout's views with
 * ViewDataBinding.mapBindings and builds the matching binding class from that array by index. Each
 * new binding has every dirty flag set, marker tags cleared, the binding recorded on the root and
 * a full rebind requested before it is returned. Ids missing from the lookup yield null.
 */
package pl.obsalix.poczta;



import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import app.databinding.ViewBackgroundImageBindingImpl;
import app.databinding.ViewForgetPasswordBindingImpl;
import app.databinding.ViewErrorBindingImpl;
import app.databinding.LayoutSettingsTitleBindingImpl;
import app.databinding.LayoutSettingsTitleBinding;
import app.databinding.ActivityMainBindingImpl;
import app.databinding.ViewLoginBindingImpl;

import java.util.ArrayList;
import java.util.List;

import pl.obsalix.poczta.view.ValidableEditText;
import pl.obsalix.poczta.view.ValidablePasswordEditText;
import pl.obsalix.poczta.view.error.ErrorView;
import pl.obsalix.poczta.view.error.ForgetPasswordView;
import pl.obsalix.poczta.view.login.LoginView;
import pl.obsalix.poczta.view.login.captcha.CaptchaView;



public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are layout resource ids and values are the case numbers 1 to 6 that getDataBinder
     * switches on. SparseIntArray returns 0 for a missing key, so 0 is never a valid case and
     * means the layout is not handled here.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

    // Maps layout resource ids to the binding cases handled below.
    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_settings_title, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_background_image, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_error, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_forget_password, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_login, 6);
    }

    /**
     * Supplies the data binding library's base adapters mapper as the only dependency, in a list
     * sized for that one entry.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    /**
     * Example: R.layout.view_error maps to 4, so the root tag must equal "layout/view_error_0".
     * mapBindings then fills five slots, with slot 0 the root RelativeLayout, 1 the message text,
     * 2 the title, 3 the negative button and 4 the positive button.
     */
    @Override
    public final ViewDataBinding getDataBinder(View view, int layoutId) {
        int layoutIndex = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // An unknown layout id returns null before the tag is read, so such views are never
        // rejected here.
        if (layoutIndex <= 0) {
            return null;
        }
        Object tag = view.getTag();
        // An untagged root skips the switch and reaches the RuntimeException at the end, whatever
        // the known layout.
        if (tag != null) {
            switch (layoutIndex) {
                case 1:
                    // The tag must match this exact marker; any other non-null tag falls to the
                    // IllegalArgumentException after this block.
                    if ("layout/activity_main_0".equals(tag)) {
                        // The array has 13 slots, indexed 0 to 12. sIncludes lets mapBindings
                        // collect the included toolbar layout, and each cast below assumes a fixed
                        // view type at that index, so a layout change must keep these indices in
                        // step.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 13, ActivityMainBindingImpl.sIncludes, ActivityMainBindingImpl.sViewsWithIds);
                        ImageView logoImage = (ImageView) bindings[3];
                        ErrorView errorView = (ErrorView) bindings[8];
                        ImageView splashImage = (ImageView) bindings[6];
                        ForgetPasswordView forgetPasswordView = (ForgetPasswordView) bindings[9];
                        View loginOverlay = (View) bindings[11];
                        ProgressBar progressBar = (ProgressBar) bindings[10];
                        LoginView loginView = (LoginView) bindings[7];
                        RelativeLayout webContainer = (RelativeLayout) bindings[4];
                        RelativeLayout mainLayout = (RelativeLayout) bindings[0];
                        LayoutSettingsTitleBinding toolbar = (LayoutSettingsTitleBinding) bindings[2];
                        LinearLayout settingsView = (LinearLayout) bindings[1];
                        CoordinatorLayout coordinator = (CoordinatorLayout) bindings[12];
                        ImageView featuresView = (ImageView) bindings[5];
                        // Arguments are positional and must follow the constructor's parameter
                        // order, not the slot order of the array.
                        ActivityMainBindingImpl binding = new ActivityMainBindingImpl(view, logoImage, errorView, splashImage,
                                forgetPasswordView, loginOverlay, progressBar, loginView, webContainer, mainLayout,
                                toolbar, settingsView, coordinator, featuresView);
                        // -1L sets all 64 bits, marking every field dirty so the first binding
                        // pass updates everything.
                        binding.mDirtyFlags = -1L;
                        // Clears the marker tags that mapBindings read. In this case only
                        // mainLayout and settingsView are cleared.
                        binding.mainLayout.setTag(null);
                        // Links the included toolbar binding to this binding as its container. The
                        // null check covers a toolbar slot that mapBindings left empty.
                        ViewDataBinding containedBinding = binding.toolbar;
                        if (containedBinding != null) {
                            containedBinding.mContainingBinding = binding;
                        }
                        binding.settingsView.setTag(null);
                        // Records this binding on the root view so it can later be looked up from
                        // that view.
                        binding.setRootTag(view);
                        // Requests a rebind of all fields, which applies the dirty flags set
                        // above.
                        binding.invalidateAll();
                        return binding;
                    }
                    // A tagged root whose tag is not this layout's marker is rejected rather than
                    // bound with the wrong binding class.
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                case 2:
                    if ("layout/layout_settings_title_0".equals(tag)) {
                        // Three slots with no includes, hence null: slot 0 is the root
                        // RelativeLayout, 1 the title text and 2 the icon image.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 3, null, LayoutSettingsTitleBindingImpl.sViewsWithIds);
                        ImageView iconImage = (ImageView) bindings[2];
                        TextView titleText = (TextView) bindings[1];
                        LayoutSettingsTitleBindingImpl binding = new LayoutSettingsTitleBindingImpl(view, iconImage, titleText);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for layout_settings_title is invalid. Received: " + tag);
                case 3:
                    if ("layout/view_background_image_0".equals(tag)) {
                        // Two slots: slot 0 is the root RelativeLayout whose tag is cleared below,
                        // and slot 1 is the image view.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 2, null, ViewBackgroundImageBindingImpl.sViewsWithIds);
                        ImageView backgroundImage = (ImageView) bindings[1];
                        ViewBackgroundImageBindingImpl binding = new ViewBackgroundImageBindingImpl(view, 0);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for view_background_image is invalid. Received: " + tag);
                case 4:
                    if ("layout/view_error_0".equals(tag)) {
                        Object[] bindings = ViewDataBinding.mapBindings(view, 5, null, ViewErrorBindingImpl.sViewsWithIds);
                        TextView titleText = (TextView) bindings[2];
                        Button positiveButton = (Button) bindings[4];
                        TextView messageText = (TextView) bindings[1];
                        Button negativeButton = (Button) bindings[3];
                        ViewErrorBindingImpl binding = new ViewErrorBindingImpl(view, titleText, positiveButton, messageText, negativeButton);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for view_error is invalid. Received: " + tag);
                case 5:
                    if ("layout/view_forget_password_0".equals(tag)) {
                        // Three slots: slot 0 is the root RelativeLayout, 1 the caption text and 2
                        // the primary button.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 3, null, ViewForgetPasswordBindingImpl.sViewsWithIds);
                        Button primaryButton = (Button) bindings[2];
                        TextView captionText = (TextView) bindings[1];
                        ViewForgetPasswordBindingImpl binding = new ViewForgetPasswordBindingImpl(view, primaryButton, captionText);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for view_forget_password is invalid. Received: " + tag);
                case 6:
                    if ("layout/view_login_0".equals(tag)) {
                        // Fifteen slots, indexed 0 to 14, with slot 0 the root RelativeLayout
                        // whose tag is cleared below.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 15, null, ViewLoginBindingImpl.sViewsWithIds);
                        TextView titleText = (TextView) bindings[4];
                        CaptchaView captchaView = (CaptchaView) bindings[10];
                        View captchaDivider = (View) bindings[1];
                        ValidableEditText emailField = (ValidableEditText) bindings[8];
                        TextView emailError = (TextView) bindings[3];
                        TextView passwordError = (TextView) bindings[5];
                        View passwordDivider = (View) bindings[6];
                        Button submitButton = (Button) bindings[11];
                        ImageView loginLogo = (ImageView) bindings[7];
                        ValidablePasswordEditText passwordField = (ValidablePasswordEditText) bindings[9];
                        Button cancelButton = (Button) bindings[12];
                        View termsDivider = (View) bindings[2];
                        TextView termsText = (TextView) bindings[13];
                        ImageView closeImage = (ImageView) bindings[14];
                        ViewLoginBindingImpl binding = new ViewLoginBindingImpl(view, titleText, captchaView, captchaDivider,
                                emailField, emailError, passwordError, passwordDivider, submitButton, passwordField,
                                cancelButton, termsDivider, termsText, closeImage);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for view_login is invalid. Received: " + tag);
                default:
                    return null;
            }
        }
        // Reached for every known layout id whose root view has no tag at all.
        throw new RuntimeException("view must have a tag");
    }

    /**
     * This multi-root overload never builds a binding. It returns null for an empty array, an
     * unknown layout id or a tagged first view, and throws only when the first view of a known
     * layout has no tag.
     */
    @Override
    public final ViewDataBinding getDataBinder(View[] views, int layoutId) {
        if (views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
