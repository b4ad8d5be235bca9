/*
 * Reacts to the night silence switch. It sends analytics events for the new on or off state. When
 * the switch is turned on, it chains two 24-hour time pickers, start time first and then end time,
 * each prefilled with the times given at construction. The end dialog is built first so it can be
 * passed to the start listener.
 */
package ui.dialog;

import android.app.TimePickerDialog;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.analytics.AnalyticsTracker;

import pl.obsalix.poczta.activity.fragments.SettingsFragment;

import analytics.AnalyticsScreen;

import app.model.RodoSdk;

import app.notifications.NotificationCache;

public final class NightSilencePreferenceListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsFragment fragment;
	public final Preference preference;
	public final int endHour;
	public final int endMinute;
	public final int startHour;
	public final int startMinute;

	/**
	 * The end pair prefills the end dialog and is also handed to the start listener; the start
	 * pair prefills the first dialog.
	 */
	public NightSilencePreferenceListener(final SettingsFragment fragment, final Preference preference, final int endHour, final int endMinute, final int startHour, final int startMinute)
	{
		this.fragment = fragment;
		this.preference = preference;
		this.endHour = endHour;
		this.endMinute = endMinute;
		this.startHour = startHour;
		this.startMinute = startMinute;
	}

	@Override
	public final boolean onPreferenceChange(final Preference changed, final Object value)
	{
		// The value must be a non-null Boolean, since unboxing null throws.
		final boolean nightSilenceShow = (Boolean) value;

		// The label depends on the new state and is sent as a Firebase event; the checkbox event
		// is sent separately under the settings screen.
		final String valueLabel = nightSilenceShow ? "ust_wl_cisza_nocna" : "ust_wyl_cisza_nocna";
		final String[] settingsOptionWithVal = AnalyticsTracker.settingsCheckboxEvent("cisza_nocna", nightSilenceShow);
		final RodoSdk settingsEvent = new RodoSdk(AnalyticsScreen.SETTINGS, settingsOptionWithVal);

		AnalyticsTracker.INSTANCE.sendFirebaseEvent(NotificationCache.forEvent(valueLabel));
		AnalyticsTracker.sendEvent(settingsEvent);

		// Turning the switch off opens no dialog.
		if(nightSilenceShow) {
			final FragmentActivity activity = fragment.getActivity();
			final TimePickerDialog.OnTimeSetListener endTimeListener = new QuietHoursEndListener(fragment, preference);
			// Not shown here. It is handed to the start-time listener, which shows it only after the
			// dialog below is confirmed. The true argument selects 24-hour format.
			final TimePickerDialog endTimeDialog = new TimePickerDialog(activity, endTimeListener, endHour, endMinute, true);
			endTimeDialog.setMessage("Wycisz do godziny");

			final FragmentActivity silenceActivity = fragment.getActivity();
			// The start listener gets the end dialog and end time, so confirming the start time
			// can lead on to the end picker.
			final TimePickerDialog.OnTimeSetListener nextListener = new QuietHoursStartListener(fragment, preference, endHour, endMinute, endTimeDialog);
			final TimePickerDialog startTimeDialog = new TimePickerDialog(silenceActivity, nextListener, startHour, startMinute, true);
			startTimeDialog.setMessage("Wycisz od godziny");
			startTimeDialog.show();
		}
		// The switch takes the new value; the times are stored by the pickers.
		return true;
	}
}
