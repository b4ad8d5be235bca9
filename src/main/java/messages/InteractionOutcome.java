/*
 * Base for interaction outcomes that pair a MessageType with a settable message.
 */
package messages;

public abstract class InteractionOutcome implements Outcome {
    public String message;

    public abstract MessageType getType();

    public final String getMessage() {
        return message;
    }

}
