/*
 * Hosts the consent board: a RodoView whose web content and accept button depend on the ViewType
 * carried by the launching intent. onCreate and onNewIntent both go through applyIntent, which
 * stores the view type, colors the progress bar, logs a display event, then builds the board URL
 * and loads it. Load failures come back through RodoWebViewClient to showErrorDialog. Its buttons
 * either reload rodoView.url or call exitRodo, which sends the end page view before finishing.
 */
package pl.obsalix.rodo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

import pl.obsalix.poczta.R;

import java.util.ArrayList;

import iwa.sdk.IwaSdk;

import pl.obsalix.poczta.NextApplication;
import pl.obsalix.rodo.dynamic.BoardData;

import app.analytics.AnalyticsTracker;

public class RodoActivity extends AppCompatActivity implements RodoViewHost
{
    /**
     * Error dialog if there any issues during board / view loading.
     */
    public AlertDialog dialog;

    /**
     * RODO views.
     */
    public RodoView rodoView;

    /**
     * Type of view currently shown.
     */
    public ViewType viewType;

    /**
     * Data to view if view type is a type of "dynamic sub-rodo".
     */
    public Parcelable dynamicBoardData;

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration)
    {
        // On API 22 and below the override configuration is dropped and super is never called.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * In the settings view goes back in the web view history or exits the board;
     * in other views only goes back in the web view history.
     */
    @Override
    public final void onBackPressed()
    {
        // Relies on applyIntent having set viewType during onCreate.
        if (viewType.equals( ViewType.SETTINGS_VIEW ))
        {
            if (rodoView != null &&
                 rodoView.contentWebView != null &&
                  rodoView.contentWebView.canGoBack())
            {
                if (rodoView != null && rodoView.contentWebView != null && rodoView.contentWebView.canGoBack())
                {
                    rodoView.contentWebView.goBack();
                }
            }
            else
            {
                exitRodo();
            }

        }
        else
        {
            // Outside SETTINGS_VIEW, Back with no web history does nothing, so the board cannot be
            // left this way.
            if (rodoView != null && rodoView.contentWebView != null && rodoView.contentWebView.canGoBack())
            {
                rodoView.contentWebView.goBack();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pl_obsalix_rodosdk_rodo);

        // The layout must contain this RodoView, because every later step dereferences it.
        rodoView = findViewById(R.id.pl_obsalix_rodosdk_rodoContentView);
        // Must be set before content loads, because RodoWebViewClient shows the error dialog
        // through it.
        rodoView.activity = this;

        // The parent app registered with RodoManager must be a NextApplication, otherwise this
        // cast throws ClassCastException.
        Context context = (NextApplication) RodoManager.INSTANCE.getParentApp();
        IwaSdk.sendPageView(context.getResources().getString(R.string.consent_board_page_view));
        AnalyticsTracker.INSTANCE.trackScreen();

        applyIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        applyIntent(intent);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // The activity's hashCode identifies it to IwaSdk's app state, so this deactivate pairs
        // with the activate in onResume for the same instance.
        IwaSdk.appState.deactivate(this.hashCode());
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        IwaSdk.appState.activate(this.hashCode());
    }

    /**
     * Logging for iwa stats etc. before exiting and finish activity.
     */
    public final void exitRodo()
    {
        IwaSdk.sendEndPageView();
        AnalyticsTracker.INSTANCE.trackScreen();
        finish();
    }

    /**
     * Error dialog if there any issues during board / view loading.
     */
    public final void showErrorDialog()
    {
        // The dialog is built once and reused. Action 0 dismisses it and reloads rodoView.url;
        // action 1 exits the board.
        if (dialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.pl_obsalix_rodosdk_rodo_oops);
            builder.setMessage(R.string.pl_obsalix_rodosdk_rodo_alterDialogContentText);
            builder.setPositiveButton(R.string.pl_obsalix_rodosdk_rodo_tryAgain, new DialogActionListener(this, 0));
            builder.setNegativeButton(R.string.pl_obsalix_rodosdk_rodo_close, new DialogActionListener(this, 1));
            dialog = builder.create();
        }
        // Nothing is shown while the activity is finishing or the dialog is already on screen, so
        // repeated load errors give one dialog. A BadTokenException from show is logged instead of
        // crashing.
        if (!this.isFinishing() && !dialog.isShowing())
        {
            try
            {
                dialog.show();
            }
            catch (WindowManager.BadTokenException e)
            {
                Timber.e(e);
            }
        }
    }

    /**
     * Applies intent data /prepare / set /update view data and update its content if needed.
     *
     * @param intent Intent of this activity.
     */
    public final void applyIntent(Intent intent)
    {
        // The intent must carry extras; a bare intent gives null here and throws
        // NullPointerException on the next statement.
        Bundle arguments = intent.getExtras();

        viewType =
            (ViewType) arguments.getSerializable(
                "view_type_key");

        // dynamicBoardData is replaced only for DYNAMIC_VIEW. For other types it keeps any earlier
        // value, and that value is still handed to rodoView.viewData.
        if (viewType == ViewType.DYNAMIC_VIEW)
        {
            dynamicBoardData =
                arguments.getParcelable(
                    "dynamic_board_data");
        }

        // A caller waiting for a result gets RESULT_OK when the activity finishes, since nothing
        // in this class sets another result.
        if (arguments.getBoolean("is_started_for_result", false))
        {
            setResult(RESULT_OK);
        }

        int colorId =
            arguments.getInt(
                "view_color_key",
                R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor);

        rodoView.acceptButtonColor = colorId;
        // An IllegalArgumentException from coloring is logged, and loading continues.
        try
        {
            rodoView.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(rodoView.viewContext, colorId), PorterDuff.Mode.SRC_IN);
        }
        catch (IllegalArgumentException e)
        {
            Timber.e(e, "Invalid format of color. Please use R.color.name");
        }

        // the color resource (#AARRGGBB or #RRGGBB) is passed to the board as RRGGBB
        String color = getResources().getString(colorId);
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.color = "2599b9";
        // For example "#FF2599B9" loses the "#" and then, at eight characters, its alpha pair,
        // leaving "2599B9"; "#2599b9" only loses the "#".
        if (color.startsWith("#"))
        {
            color = color.substring(1);
        }
        if (color.length() == 8)
        {
            color = color.substring(2);
        }
        urlBuilder.color = color;
        if (DebugFlags.debugLogs)
        {
            Timber.d("setColor: %s", color);
        }

        // The shared instance is passed to UrlBuilder.build for the splash, settings and
        // enable-all boards.
        ConsentPreferences preferences =
            ConsentPreferences.getInstance(this);

        rodoView.viewType = viewType;
        rodoView.viewData = dynamicBoardData;

        switch (viewType)
        {
            case SPLASH_COOKIES_VIEW:
                rodoView.acceptButton.setVisibility(View.VISIBLE);
                rodoView.acceptButton.setText(R.string.pl_obsalix_rodosdk_rodo_accept_regulations);
                // first_time_display is set to true each time the splash cookies board is applied.
                rodoView.preferences.prefs.edit().putBoolean("first_time_display", true).apply();

                RodoManager.INSTANCE.getParentApp().logRodo("wyswietlenie", "plansza_po_splashu");
                break;

            case SETTINGS_VIEW:
                rodoView.acceptButton.setVisibility(View.GONE);

                RodoManager.INSTANCE.getParentApp().logRodo("wyswietlenie", "ustawienia_prywatnosci");
                break;

            case SPLASH_ENABLE_ALL_VIEW:
            {
                rodoView.acceptButton.setVisibility(View.VISIBLE);
                rodoView.acceptButton.setText(R.string.pl_obsalix_rodosdk_rodo_turn_on_regulations);
                // The display time is stored in whole seconds; for example 12345678 ms is stored
                // as 12345.
                rodoView.preferences.prefs.edit()
                        .putLong("view_splash_enable_all_board_timestamp", System.currentTimeMillis() / 1000L)
                        .apply();

                // The five consent pairs from getConsentPairs go with the display event as custom
                // variables.
                ArrayList consentPairs = rodoView.preferences.getConsentPairs();
                IwaSdk.onEventWithCustomVariables2(consentPairs, "rodo", "wyswietlenie", "plansza");
                break;
            }
            case DYNAMIC_VIEW:
                rodoView.acceptButton.setVisibility(View.VISIBLE);
                rodoView.acceptButton.setText(R.string.pl_obsalix_rodosdk_rodo_accept_regulations);
                break;
            default:
                break;
        }

        String url;

        // Every view type except DYNAMIC_VIEW builds its URL with UrlBuilder and the type's path
        // segment. Splash and settings use getBoards; enable-all uses getEnabledBoards.
        switch (viewType)
        {
            case SPLASH_COOKIES_VIEW:
            case SETTINGS_VIEW:
            {
                RodoManager manager = RodoManager.INSTANCE;
                url =
                    urlBuilder.build(
                        preferences,
                        manager.getBoards(),
                        manager.getRodoClient(),
                        manager.getSegment(),
                        viewType.getPathSegment());
                break;
            }
            case SPLASH_ENABLE_ALL_VIEW:
            {
                RodoManager manager = RodoManager.INSTANCE;
                url =
                    urlBuilder.build(
                        preferences,
                        manager.getEnabledBoards(),
                        manager.getRodoClient(),
                        manager.getSegment(),
                        viewType.getPathSegment());
                break;
            }
            case DYNAMIC_VIEW:
            {
                // The cast needs dynamic_board_data to be a BoardData. A missing extra with no
                // earlier value leaves null, and this line then throws NullPointerException.
                url = ((BoardData) this.dynamicBoardData).getUrl();
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown viewType: " + viewType);
        }

        // The URL is loaded last, after the button, colors and view data for this type are in
        // place.
        rodoView.loadContent(url);
    }
}
