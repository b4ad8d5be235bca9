package pl.obsalix.poczta.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.appcompat.app.ToolbarActionBar;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.appcompat.widget.Toolbar;

import actionbar.SupportActionBar;

import webclient.MultiWebViewClient;

/**
 * Shows the LINK_EXTRA URL in a WebView, with an optional toolbar.
 */
public class WebViewActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558431);
        WebView webView = findViewById(2131362417);
        Toolbar toolbar = findViewById(2131362387);
        // The toolbar is hidden only when HIDE_TOOLBAR is true. The default of false keeps it
        // shown.
        if (getIntent().getBooleanExtra("HIDE_TOOLBAR", false)) {
            toolbar.setVisibility(8);
        }
        String stringExtra = getIntent().getStringExtra("LINK_EXTRA");
        // Installs the toolbar as the support action bar.
        AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) s();
        // The toolbar is only installed when the delegate's host is an Activity.
        if (delegate.v instanceof Activity) {
            delegate.B();
            SupportActionBar actionBar = delegate.A;
            if (actionBar instanceof WindowDecorActionBar) {
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            delegate.B = null;
            // The previous action bar is destroyed before the toolbar replaces it.
            if (actionBar != null) {
                actionBar.destroy();
            }
            delegate.A = null;
            if (toolbar != null) {
                Object host = delegate.v;
                ToolbarActionBar toolbarActionBar = new ToolbarActionBar(toolbar,
                        host instanceof Activity ? ((Activity) host).getTitle() : delegate.C, delegate.y);
                delegate.A = toolbarActionBar;
                delegate.y.n_3 = toolbarActionBar.p;
                toolbar.setBackInvokedCallbackEnabled(true);
            } else {
                delegate.y.n_3 = null;
            }
            delegate.b();
        }
        // When t() returns null, the WebView is neither configured nor loaded.
        if (t() != null) {
            t().H(true);
            t().I();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Without LINK_EXTRA, no clients are set and no page is loaded.
            if (stringExtra != null) {
                t().K(stringExtra);
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new MultiWebViewClient(3, this));
                webView.loadUrl(stringExtra);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every item reports as handled, but only id 16908332 finishes the activity.
        if (menuItem.getItemId() == 16908332) {
            finish();
        }
        return true;
    }
}
