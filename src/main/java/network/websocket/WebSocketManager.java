/*
 * Owns at most one WebSocket connection plus the page state stamped onto outgoing payloads.
 * connect lazily creates the connection with a SocketListener that points back at this manager.
 * send attaches the data context and shared id, then writes the payload. disconnect tears the
 * connection down. A one-thread executor whose work queue is sendQueue runs the constructor's task
 * and the socket callbacks in order.
 */
package network.websocket;

import app.tasks.TaskRunnable;

import android.content.Context;

import connection.WebSocketConnection;

import data.BaseDataSource;
import data.ResultHolder;

import debug.Credentials;

import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;

import payload.SendPayload;

import pl.obsalix.iwamobilesdk.traffic.datatype.send.LoadData;
import pl.obsalix.iwamobilesdk.traffic.datatype.send.PageData;
import pl.obsalix.iwamobilesdk.traffic.datatype.send.SharedData;

import sdk.ContextRef;

public final class WebSocketManager
{
	public final Context context;
	public final LoadData loadData;
	public ContextRef dataContext;
	public final LinkedBlockingQueue pendingQueue = new LinkedBlockingQueue<>();
	public String sharedId;
	public boolean connected = false;
	public WebSocketConnection socket;
	public String pageUrl;
	public PageData pageData;
	public final LinkedBlockingQueue sendQueue = new LinkedBlockingQueue<>();
	/**
	 * Core and maximum size 1, so queued tasks run strictly one after another in submission order.
	 */
	public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, sendQueue);

	public WebSocketManager (final ResultHolder holder, final Context context, final LoadData loadData)
	{
		this.context = context;
		this.loadData = loadData;
		// This is the first task queued, so it runs before any socket callback task.
		executor.execute(new TaskRunnable(this, 16, holder));
	}

	public final void connect()
	{
		// Repeated calls reuse the live connection; a new one is built only after disconnect has
		// nulled the field.
		if (socket == null) {
			socket = new WebSocketConnection(new SocketListener(this));
		}
	}

	public final void disconnect()
	{
		final WebSocketConnection socket = this.socket;
		if (socket != null) {
			Credentials.v("disconnect");
			final WebSocket webSocket = socket.webSocket;
			// Code 1000 is the WebSocket normal-closure status; cancel below then drops the socket
			// at once.
			webSocket.close(1000, "ENDED BY CLIENT");
			Credentials.v("destroy");
			final Timer timer = socket.timer;
			if (timer != null) {
				timer.cancel();
				socket.timer = null;
			}
			webSocket.cancel();
			this.socket = null;
		}

		// Reached even with no socket. Since disconnect itself runs from executor tasks, clearing
		// sendQueue discards callbacks still waiting behind it.
		connected = false;
		sendQueue.clear();
	}

	public final boolean send (final SendPayload payload)
	{
		if (payload instanceof BaseDataSource) {
			((BaseDataSource) payload).attachContext(dataContext);
		}

		if (payload instanceof SharedData) {
			((SharedData) payload).setPageViewId(sharedId);
		}

		// Returns false when there is no connection; nothing is buffered for later.
		final boolean result = socket != null && socket.send(payload);

		// Only a successful send of a payload that confirms the connection marks it connected.
		if (result && payload.confirmsConnection()) {
			connected = true;
		}

		return result;
	}
}
