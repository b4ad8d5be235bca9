package threading.direct;

import java.util.concurrent.Executor;

/**
 * An Executor that runs each task immediately on the calling thread.
 */
public final class DirectExecutor implements Executor
{
	public static final DirectExecutor INSTANCE = new DirectExecutor();

	@Override
	public final void execute (final Runnable runnable)
	{
		// Runs synchronously on the caller's thread, so any exception from the task reaches the
		// caller of execute.
		runnable.run();
	}
}
