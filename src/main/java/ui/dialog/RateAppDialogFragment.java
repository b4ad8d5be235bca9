/*
 * Shows a prompt asking the user to rate the app, decides when it may appear, and records how long
 * to wait before the next prompt. shouldShowRateDialog requires a month since the last crash, a
 * passed alert timestamp and at least five uses. A button tap, or cancelling the dialog, stores a
 * delay of one week, one month or the maximum long value, then the dialog closes.
 */
package ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.attachment.AppPrefs;


import pl.obsalix.poczta.R;

import timber.log.Timber;

import app.util.LinksKt;

import kotlin.Unit;

public class RateAppDialogFragment extends DialogFragment implements View.OnClickListener
{
	public RateAppDialogFragment() { }

	public static boolean shouldShowRateDialog()
	{
		final long now = System.currentTimeMillis();
		// Every condition must hold; for example, a usage counter of 4 returns false however long
		// ago the last crash was.
		return now >= AppPrefs.INSTANCE.getLastCrashTime() + AppPrefs.MILISECONDS_1_MONTH
			&& now >= AppPrefs.INSTANCE.getPlayAlertTimestamp()
			&& AppPrefs.INSTANCE.getUsageCounter() >= 5;
	}

	@Override
	public void onCancel(final DialogInterface dialog)
	{
		// Back press or an outside tap counts as a one-month postponement.
		AppPrefs.INSTANCE.setPlayAlertDelay(AppPrefs.MILISECONDS_1_MONTH);
	}

	@SuppressLint("QueryPermissionsNeeded")
	@Override
	public void onClick(final View v)
	{
		// R ids are not constants here (library-style R), so no switch.
		final int id = v.getId();
		if (id == R.id.dialog_rate_button_never) {
				// The button with this id opens the store page and sets the largest possible
				// delay.
				final Uri storeUri = Uri.parse("market://details?id=pl.int.poczta");
				final Intent intent = new Intent(Intent.ACTION_VIEW, storeUri);

				try {
					getContext().startActivity(intent);
				} catch (final ActivityNotFoundException e) {
					Timber.e(e);
				}

				AppPrefs.INSTANCE.setPlayAlertDelay(Long.MAX_VALUE);
		} else if (id == R.id.dialog_rate_button_later_two) {
				AppPrefs.INSTANCE.setPlayAlertDelay(AppPrefs.MILISECONDS_1_WEEK);
		} else {
				// Covers later_one and any other view that uses this listener.
				AppPrefs.INSTANCE.setPlayAlertDelay(AppPrefs.MILISECONDS_1_MONTH);
		}

		// Dismissing does not call onCancel, so the delay stored above stands.
		this.dismiss();
	}

	@NonNull
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.rate_app_dialog_title);
		// A null root is used because the view is attached through setView.
		final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate_app, null);
		dialogView.findViewById(R.id.dialog_rate_button_never).setOnClickListener(this);
		dialogView.findViewById(R.id.dialog_rate_button_later_two).setOnClickListener(this);
		dialogView.findViewById(R.id.dialog_rate_button_later_one).setOnClickListener(this);
		final TextView textView = dialogView.findViewById(R.id.posmze_wtf_mnie);
		final String rateText = getContext().getString(R.string.dialog_rate_app_text);
		// A tapped link in the text opens in its own app (the store page).
		LinksKt.setLinkedText(textView, rateText, url -> {
			LinksKt.openUrl(getContext(), url);
			return Unit.INSTANCE;
		});
		builder.setView(dialogView);
		return builder.create();
	}
}
