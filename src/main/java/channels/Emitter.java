/*
 * Receives values one at a time; emit takes a value plus the caller's continuation.
 */
package channels;

import mc.d_2;

public interface Emitter {
    Object emit(Object value, d_2 continuation);
}
