/*
 * Extracts the Throwable held by an e_2 result value, or gives null for anything else.
 */
package core;

import core.e_2;
import java.io.Serializable;

public abstract class ResultUtils implements Serializable {
	public ResultUtils() {
	}

	public static final Throwable exceptionOrNull(Object value) {
		// A null value fails the instanceof test, so it also gives null.
		e_2 encapsulatedException = value instanceof e_2 ? (e_2)value : null;
		return encapsulatedException != null ? encapsulatedException.m : null;
	}
}
