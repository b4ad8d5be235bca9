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



/**
 * Builds view bindings for the six layouts in INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag must
 * name the matching layout variant.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The capacity of 6 matches the six entries below. SparseIntArray.get returns 0 for a missing
     * key, so case numbers start at 1.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

    // Maps layout resource ids to the binding cases handled below.
    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558428, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558468, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558560, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558563, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558564, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(2131558565, 6);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    /**
     * Returns null for a layout id not in the lookup. Throws when a known layout's root view has
     * no tag, or a tag other than the expected "layout/..._0" string.
     */
    @Override
    public final ViewDataBinding getDataBinder(View view, int layoutId) {
        int layoutIndex = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // A result of 0 means the id is unknown to this mapper.
        if (layoutIndex <= 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag != null) {
            switch (layoutIndex) {
                case 1:
                    if ("layout/activity_main_0".equals(tag)) {
                        // The indices read below run from 0 to 12, which matches the 13 slots
                        // requested here.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 13, ActivityMainBindingImpl.sIncludes, ActivityMainBindingImpl.sViewsWithIds);
                        ImageView firstImageView = (ImageView) bindings[3];
                        ErrorView errorView = (ErrorView) bindings[8];
                        ImageView thirdImageView = (ImageView) bindings[6];
                        ForgetPasswordView forgetPasswordView = (ForgetPasswordView) bindings[9];
                        View extraView = (View) bindings[11];
                        ProgressBar progressBar = (ProgressBar) bindings[10];
                        LoginView loginView = (LoginView) bindings[7];
                        RelativeLayout innerLayout = (RelativeLayout) bindings[4];
                        RelativeLayout rootLayout = (RelativeLayout) bindings[0];
                        LayoutSettingsTitleBinding includedLayoutBinding = (LayoutSettingsTitleBinding) bindings[2];
                        LinearLayout linearLayout = (LinearLayout) bindings[1];
                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bindings[12];
                        ImageView secondImageView = (ImageView) bindings[5];
                        ActivityMainBindingImpl binding = new ActivityMainBindingImpl(view, firstImageView, errorView, thirdImageView,
                                forgetPasswordView, extraView, progressBar, loginView, innerLayout, rootLayout,
                                includedLayoutBinding, linearLayout, coordinatorLayout, secondImageView);
                        // -1L sets every bit, so all flags start dirty.
                        binding.mDirtyFlags = -1L;
                        // The root and content layout tags are cleared once their views are
                        // captured.
                        binding.mainLayout.setTag(null);
                        // The included binding may be absent; it is only linked when present.
                        ViewDataBinding containedBinding = binding.toolbar;
                        if (containedBinding != null) {
                            containedBinding.mContainingBinding = binding;
                        }
                        binding.settingsView.setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    // Any other tag on a view with this layout id is rejected rather than bound.
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                case 2:
                    if ("layout/layout_settings_title_0".equals(tag)) {
                        // bindings[0] must be a RelativeLayout; a different root type fails with
                        // ClassCastException.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 3, null, LayoutSettingsTitleBindingImpl.sViewsWithIds);
                        ImageView imageView = (ImageView) bindings[2];
                        TextView textView = (TextView) bindings[1];
                        LayoutSettingsTitleBindingImpl binding = new LayoutSettingsTitleBindingImpl(view, imageView, textView);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for layout_settings_title is invalid. Received: " + tag);
                case 3:
                    if ("layout/view_background_image_0".equals(tag)) {
                        Object[] bindings = ViewDataBinding.mapBindings(view, 2, null, ViewBackgroundImageBindingImpl.sViewsWithIds);
                        ImageView imageView = (ImageView) bindings[1];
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
                        TextView secondTextView = (TextView) bindings[2];
                        Button secondButton = (Button) bindings[4];
                        TextView firstTextView = (TextView) bindings[1];
                        Button firstButton = (Button) bindings[3];
                        ViewErrorBindingImpl binding = new ViewErrorBindingImpl(view, secondTextView, secondButton, firstTextView, firstButton);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for view_error is invalid. Received: " + tag);
                case 5:
                    if ("layout/view_forget_password_0".equals(tag)) {
                        Object[] bindings = ViewDataBinding.mapBindings(view, 3, null, ViewForgetPasswordBindingImpl.sViewsWithIds);
                        Button button = (Button) bindings[2];
                        TextView textView = (TextView) bindings[1];
                        ViewForgetPasswordBindingImpl binding = new ViewForgetPasswordBindingImpl(view, button, textView);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for view_forget_password is invalid. Received: " + tag);
                case 6:
                    if ("layout/view_login_0".equals(tag)) {
                        // The indices read below run from 0 to 14, which matches the 15 slots
                        // requested here.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 15, null, ViewLoginBindingImpl.sViewsWithIds);
                        TextView secondTextView = (TextView) bindings[4];
                        CaptchaView captchaView = (CaptchaView) bindings[10];
                        View firstView = (View) bindings[1];
                        ValidableEditText editText = (ValidableEditText) bindings[8];
                        TextView firstTextView = (TextView) bindings[3];
                        TextView thirdTextView = (TextView) bindings[5];
                        View thirdView = (View) bindings[6];
                        Button firstButton = (Button) bindings[11];
                        ImageView firstImageView = (ImageView) bindings[7];
                        ValidablePasswordEditText passwordEditText = (ValidablePasswordEditText) bindings[9];
                        Button secondButton = (Button) bindings[12];
                        View secondView = (View) bindings[2];
                        TextView fourthTextView = (TextView) bindings[13];
                        ImageView secondImageView = (ImageView) bindings[14];
                        ViewLoginBindingImpl binding = new ViewLoginBindingImpl(view, secondTextView, captchaView, firstView,
                                editText, firstTextView, thirdTextView, thirdView, firstButton, passwordEditText,
                                secondButton, secondView, fourthTextView, secondImageView);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for view_login is invalid. Received: " + tag);
                // The lookup only yields 1 to 6, so this branch is never taken with the current
                // table.
                default:
                    return null;
            }
        }
        // Reached only when the layout id is known but the view has no tag.
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public final ViewDataBinding getDataBinder(View[] views, int layoutId) {
        if (views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
