/*
 * Declares one operation, step, which is given an Emitter to pass values to and a continuation.
 */
package channels;

import mc.d_2;

public interface Stepper {
    Object step(Emitter emitter, d_2 continuation);
}
