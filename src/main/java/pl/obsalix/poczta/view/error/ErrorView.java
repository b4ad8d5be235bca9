package pl.obsalix.poczta.view.error;

import analytics.AnalyticsScreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import app.model.RodoSdk;

import app.databinding.ViewErrorBinding;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.github.pwittchen.reactivenetwork.library.rx2.internet.observing.InternetObservingSettings;

import app.main.AuthScreen;
import app.main.MainActivity;

import io.reactivex.schedulers.Schedulers;

import okhttp3.HttpUrl;



import io.reactivex.android.schedulers.AndroidSchedulers;


import java.util.Map;

import io.reactivex.disposables.Disposable;


import app.main.Analytics;

import pl.obsalix.poczta.R;
import pl.obsalix.poczta.view.MaxSizeAbleRelativeLayout;

import app.analytics.AnalyticsTracker;


import io.reactivex.disposables.CompositeDisposable;
import errorview.ErrorClickListener;

import auth.AuthRequest;

// the 'handle network error' state view
public class ErrorView extends MaxSizeAbleRelativeLayout
{
    /**
     * Field initializers run after the superclass constructor, so the binding exists before any
     * setter below is called.
     */
    public final ViewErrorBinding binding = DataBindingUtil.inflate(
            LayoutInflater.from(getContext()),
            R.layout.view_error,
            this, true);

    /**
     * A non-null value means the connectivity poll is already running.
     */
    public Disposable disposable;

    public final CompositeDisposable disposables = new CompositeDisposable();

    public ErrorView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    // sets error message for error type of connection (no internet)
    public void setConnectionError(final Runnable callback)
    {
        // error view bindings
        binding.messageText.setText(R.string.login_no_internet_message);
        binding.titleText.setText(R.string.login_no_internet_title);
        binding.negativeButton.setOnClickListener(v -> callback.run());
        binding.positiveButton.setOnClickListener(new ErrorClickListener(this, binding.positiveButton.getText().toString(), 2));
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        // Logs the no-internet screen view on every call with VISIBLE, including repeated ones
        // while the view is already shown.
        if(visibility == VISIBLE)
        {
            AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
            String[] params = {"plansza_brak_internetu", "view"};
            Map<String, String> screen = AnalyticsScreen.DEFAULT;
            Analytics.sendEvent(
                    "plansza_brak_internetu_view",
                    tracker,
                    new RodoSdk<>(screen, params));
        }
    }

    // sets error message for error type of connection (no internet)
    public void setConnectionError(final AuthRequest request)
    {
        // error view bindings
        binding.messageText.setText(getResources().getString(R.string.login_no_internet_message));
        binding.negativeButton.setOnClickListener(v -> retry(request));
        binding.positiveButton.setOnClickListener(new ErrorClickListener(this, binding.positiveButton.getText().toString(), 2));

        // Only the first call starts polling. Later calls rebind the buttons, but the running
        // poll's consumer keeps the request from that first call.
        if(disposable == null)
        {
            // polls the connectivity probe every two seconds (a run points poczta.connectivity.url
            // at a local server; the check connects to the URL's own port)
            String probe = System.getProperty("poczta.connectivity.url", "http://clients3.google.com/generate_204");
            disposable =
                ReactiveNetwork
                    .observeInternetConnectivity(InternetObservingSettings.builder().initialInterval(0).interval(2000)
                        .host(probe).port(HttpUrl.get(probe).port()).build())
                    .distinctUntilChanged()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(connected -> {
                        // Back online: the request is sent again (which stops the poll).
                        if (connected) {
                            retry(request);
                        }
                    });
        }
    }

    // a closed screen ends the connectivity poll
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    // sends the request that failed again, with the loading screen; the connectivity poll stops
    private void retry(final AuthRequest request)
    {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        MainActivity activity = (MainActivity) getContext();
        activity.setAppState(AuthScreen.LOADING);
        activity.requireWebView().loadRequest(request);
    }
}
