/*
 * Shows a web page in a WebView under a toolbar. Two intent extras control it: HIDE_TOOLBAR hides
 * the toolbar, and LINK_EXTRA is both the URL to load and the action bar title. The toolbar is
 * installed as the action bar even when hidden. Choosing the home item closes the activity.
 */
package pl.obsalix.poczta.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import pl.obsalix.poczta.R;
import webclient.MultiWebViewClient;

public class WebViewActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view);
        WebView webView = findViewById(R.id.webViewActivityWebView);
        Toolbar toolbar = findViewById(R.id.webViewActivityToolbar);
        // Hiding only changes visibility. The toolbar still becomes the action bar below, so the
        // page still loads when it is hidden.
        if (getIntent().getBooleanExtra("HIDE_TOOLBAR", false)) {
            toolbar.setVisibility(View.GONE);
        }
        String stringExtra = getIntent().getStringExtra("LINK_EXTRA");
        // Installs the toolbar as the support action bar.
        setSupportActionBar(toolbar);
        // Without an action bar, the WebView is neither configured nor loaded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // These settings are applied whether or not a link was passed.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // With no LINK_EXTRA, the WebView is configured but nothing is loaded and the title is
            // left unchanged.
            if (stringExtra != null) {
                getSupportActionBar().setTitle(stringExtra);
                webView.setWebChromeClient(new WebChromeClient());
                // Both clients are attached before loadUrl, so the first navigation already passes
                // through them.
                webView.setWebViewClient(new MultiWebViewClient(3, this));
                webView.loadUrl(stringExtra);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every item reports as handled, but only android.R.id.home finishes the activity.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
