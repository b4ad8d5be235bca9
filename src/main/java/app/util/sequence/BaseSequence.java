/*
 * Empty abstract layer over shared.SequenceFacadeBase for the sequence helpers to extend.
 */
package app.util.sequence;

public abstract class BaseSequence extends shared.SequenceFacadeBase {

}
