package speech.tts;

import android.speech.tts.UtteranceProgressListener;

import androidx.appcompat.app.AppCompatActivity;

import app.core.SpeechController;

/**
 * Speech callbacks arrive off the UI thread, so each one is posted to the UI as an UtteranceTask:
 * kind 2 start, 0 done, 1 error.
 */
public final class TtsProgressListener extends UtteranceProgressListener
{
	public final SpeechController holder;

	public TtsProgressListener (final SpeechController holder)
	{
		this.holder = holder;
	}

	@Override
	public final void onStart(final String id)
	{
		((AppCompatActivity) holder.activity).runOnUiThread(new UtteranceTask(id, holder, 2));
	}

	@Override
	public final void onDone(final String id)
	{
		((AppCompatActivity) holder.activity).runOnUiThread(new UtteranceTask(id, holder, 0));
	}

	@Override
	public final void onError(final String id)
	{
		((AppCompatActivity) holder.activity).runOnUiThread(new UtteranceTask(id, holder, 1));
	}
}
