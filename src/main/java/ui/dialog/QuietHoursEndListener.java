/*
 * Handles the second of two chained quiet-hours time pickers. It saves the chosen end time, then
 * reads back the start time that QuietHoursStartListener stored before it opened this dialog. It
 * rebuilds the preference summary from both times, so the summary always shows the stored pair.
 */
package ui.dialog;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import androidx.preference.Preference;

import app.attachment.AppPrefs;

import pl.obsalix.poczta.R;
import pl.obsalix.poczta.activity.fragments.SettingsFragment;

public final class QuietHoursEndListener implements TimePickerDialog.OnTimeSetListener
{
	public final SettingsFragment fragment;
	public final Preference preference;

	public QuietHoursEndListener(final SettingsFragment fragment, final Preference preference)
	{
		this.fragment = fragment;
		this.preference = preference;
	}

	@Override
	public final void onTimeSet(final TimePicker view, final int hours, final int minutes)
	{
		// Stores this pick as the quiet-hours end, then builds the summary from the start saved by
		// the preceding dialog.
		AppPrefs.INSTANCE.setQuietHoursEnd(hours, minutes);
		final int startHour = AppPrefs.INSTANCE.getQuietHoursStartHour();
		final int startMinute = AppPrefs.INSTANCE.getQuietHoursStartMinute();
		// preference may be null. The time is saved either way.
		if(preference != null) {
			// The format takes start hour, start minute, end hour and end minute in that order.
			// For example, 22:00 to 6:30 passes 22, 0, 6, 30.
			preference.setSummary(fragment.getResources().getString(R.string.values_spinner_night_silence, startHour, startMinute, hours, minutes));
		}
	}
}
