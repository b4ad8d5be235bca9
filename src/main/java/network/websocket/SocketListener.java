/*
 * Hands every OkHttp WebSocket callback to the manager's single-thread executor, so socket events
 * are handled one at a time, in arrival order, away from the OkHttp callback thread. Closing and
 * closed events become WebSocketTask instances that disconnect the manager. Open, text, binary and
 * failure events are wrapped in other runnables with their own selector numbers.
 */
package network.websocket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dispatch.TaskRunner;

import app.tasks.TaskRunnable;

import androidx.lifecycle.m0_2;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public final class SocketListener extends WebSocketListener
{
	/**
	 * Shared with every task posted below, which reach the manager through this listener.
	 */
	public final WebSocketManager manager;

	public SocketListener (final WebSocketManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onOpen (@NonNull final WebSocket webSocket, @NonNull final Response response)
	{
		manager.executor.execute(new m0_2(15, this));
	}

	@Override
	public final void onMessage (@NonNull final WebSocket webSocket, @NonNull final String text)
	{
		manager.executor.execute(new TaskRunnable(this, 17, text));
	}

	@Override
	public final void onMessage (@NonNull final WebSocket webSocket, @NonNull final ByteString bytes)
	{
		manager.executor.execute(new m0_2(16, bytes));
	}

	@Override
	public final void onClosing (@NonNull final WebSocket webSocket, final int code, @NonNull final String reason)
	{
		// Kind 0 makes the task log the code and reason, then disconnect the manager.
		manager.executor.execute(new WebSocketTask(this, code, reason, 0));
	}

	@Override
	public final void onClosed (@NonNull final WebSocket webSocket, final int code, @NonNull final String reason)
	{
		// Kind 1 does the same after the close has completed; disconnect copes with an
		// already-null socket.
		manager.executor.execute(new WebSocketTask(this, code, reason, 1));
	}

	@Override
	public final void onFailure (@NonNull final WebSocket webSocket, @NonNull final Throwable t, @Nullable final Response response)
	{
		// The response can be null here.
		manager.executor.execute(new TaskRunner(this, t, response, 8));
	}
}
