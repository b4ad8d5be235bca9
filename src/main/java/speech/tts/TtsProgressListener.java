/*
 * Relays text-to-speech progress callbacks to the controller's activity UI thread as UtteranceTask
 * runnables with a selector of 2 for start, 0 for done and 1 for error. controller.activity must
 * be an AppCompatActivity, or the cast throws.
 */
package speech.tts;

import android.speech.tts.UtteranceProgressListener;

import androidx.appcompat.app.AppCompatActivity;

import app.core.SpeechController;

public final class TtsProgressListener extends UtteranceProgressListener
{
	public final SpeechController controller;

	public TtsProgressListener (final SpeechController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onStart(final String id)
	{
		((AppCompatActivity) controller.activity).runOnUiThread(new UtteranceTask(id, controller, 2));
	}

	@Override
	public final void onDone(final String id)
	{
		((AppCompatActivity) controller.activity).runOnUiThread(new UtteranceTask(id, controller, 0));
	}

	@Override
	public final void onError(final String id)
	{
		((AppCompatActivity) controller.activity).runOnUiThread(new UtteranceTask(id, controller, 1));
	}
}
