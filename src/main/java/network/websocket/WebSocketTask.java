/*
 * A Runnable that carries a kind selector, an owner, an int code and a serializable detail, and
 * interprets them in run by kind. The owner's runtime type must match the kind, or the cast
 * throws.
 */
package network.websocket;

import app.tasks.TaskHolder;

import debug.Credentials;

import java.io.Serializable;

public final class WebSocketTask implements Runnable
{
	public final int kind;
	public final Object owner;
	public final int code;
	public final Serializable detail;

	public WebSocketTask (final Object owner, final int code, final Serializable detail, final int kind)
	{
		this.kind = kind;
		this.owner = owner;
		this.code = code;
		this.detail = detail;
	}

	@Override
	public final void run()
	{
		// kind 0: socket closing, kind 1: socket closed, otherwise a result for the task holder
		switch (kind) {
			case 0: {
				// For kinds 0 and 1 the owner must be a SocketListener and the detail a String.
				final SocketListener listener = (SocketListener) owner;
				Credentials.v("ws:onClosing: " + code + " / " + (String) detail);
				listener.manager.disconnect();
				return;
			}
			case 1: {
				final SocketListener listener = (SocketListener) owner;
				Credentials.v("ws:onClosed: " + code + " / " + (String) detail);
				listener.manager.disconnect();
				return;
			}
			// Any other kind forwards code and detail unchanged to the TaskHolder's holder.
			default:
				((TaskHolder) owner).holder.onResult(code, detail);
		}
	}
}
