/*
 * Joins Stepper and Emitter so that one object can both step and take emitted values.
 */
package channels;

public interface Pipe extends Stepper, Emitter {
}
