/*
 * Handles the first of two chained quiet-hours time pickers. It stores the chosen start time and
 * shows a provisional summary that pairs it with the end time given to the constructor. It then
 * opens the end-time dialog, whose listener stores the end and rewrites the summary with both
 * stored values.
 */
package ui.dialog;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import androidx.preference.Preference;

import app.attachment.AppPrefs;

import pl.obsalix.poczta.R;
import pl.obsalix.poczta.activity.fragments.SettingsFragment;

public final class QuietHoursStartListener implements TimePickerDialog.OnTimeSetListener
{
	public final SettingsFragment fragment;
	public final Preference preference;
	/**
	 * endHour and endMinute are used only for the interim summary and are never written to
	 * AppPrefs here.
	 */
	public final int endHour;
	public final int endMinute;
	public final TimePickerDialog nextDialog;

	public QuietHoursStartListener(final SettingsFragment fragment, final Preference preference, final int endHour, final int endMinute, final TimePickerDialog nextDialog)
	{
		this.fragment = fragment;
		this.preference = preference;
		this.endHour = endHour;
		this.endMinute = endMinute;
		this.nextDialog = nextDialog;
	}

	@Override
	public final void onTimeSet(final TimePicker view, final int hours, final int minutes)
	{
		// Stores this pick as the quiet-hours start. Until the next dialog is confirmed, the
		// summary shows the constructor's values as the end.
		AppPrefs.INSTANCE.setQuietHoursStart(hours, minutes);
		if(preference != null) {
			// Picking 23:15 while the end is 7:00 builds the summary from 23, 15, 7, 0.
			preference.setSummary(fragment.getResources().getString(R.string.values_spinner_night_silence, hours, minutes, endHour, endMinute));
		}
		// Reached only when this dialog is confirmed. Cancelling it means the second dialog never
		// appears.
		nextDialog.show();
	}
}
