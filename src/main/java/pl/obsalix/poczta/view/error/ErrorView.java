package pl.obsalix.poczta.view.error;

import ab.ConnectivityProbeMapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.databinding.c_2;

import c3.EventInfo;

import app.databinding.DialogBinding;

import com.google.android.material.datepicker.u_2;

import e9.ConnectivityConsumer;

import ec.RxSchedulers;

import app.util.compat.CompatHelper;

import hb.Observable;

import ib.AndroidSchedulers;

import ic.AnalyticsScreen;

import java.util.concurrent.TimeUnit;

import jb.Disposable;

import app.compat.RetryClickListener;

import app.main.Analytics;

import pl.obsalix.poczta.view.MaxSizeAbleRelativeLayout;

import app.analytics.AnalyticsTracker;

import s8.JsonMapHelper;

import sg.CompositeDisposable;
import sg.ErrorClickListener;

import auth.AuthRequest;

// the 'handle network error' state view
public class ErrorView extends MaxSizeAbleRelativeLayout
{
    /**
     * Field initializers run after the superclass constructor, so the binding exists before any
     * setter below is called.
     */
    public final DialogBinding binding = (DialogBinding) c_2.c(
            2131558563,
            LayoutInflater.from(getContext()),
            this);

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
        binding.messageText.setText(2131886177);
        binding.titleText.setText(2131886176);
        binding.negativeButton.setOnClickListener(new u_2(6, callback));
        binding.positiveButton.setOnClickListener(new ErrorClickListener(this, 0));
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
            AnalyticsScreen screen = AnalyticsScreen.INSTANCE;
            Analytics.logEvent(
                    "plansza_brak_internetu_view",
                    tracker,
                    new EventInfo(screen, params));
        }
    }

    // sets error message for error type of connection (no internet)
    public void setConnectionError(final AuthRequest request)
    {
        // error view bindings
        binding.messageText.setText(getResources().getString(2131886177));
        binding.negativeButton.setOnClickListener(new RetryClickListener(this, 1, request));
        binding.positiveButton.setOnClickListener(new ErrorClickListener(this, 1));

        // Only the first call starts polling. Later calls rebind the buttons, but the running
        // poll's consumer keeps the request from that first call.
        if(disposable == null)
        {
            // polls the connectivity probe every two seconds
            disposable =
                Observable
                    .interval(0, 2000, TimeUnit.MILLISECONDS, RxSchedulers.b)
                    .map(new ConnectivityProbeMapper(new JsonMapHelper(22), "http://clients3.google.com/generate_204", new CompatHelper(21)))
                    .distinctUntilChanged()
                    .subscribeOn(RxSchedulers.b)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ConnectivityConsumer(this, 20, request));
        }
    }
}
