/*
 * Base for exit outcomes: subclasses supply the code, and message is a public mutable field.
 */
package messages;

public abstract class ExitOutcome implements Outcome {
    public String message;

    public final String getMessage() {
        return message;
    }

}
