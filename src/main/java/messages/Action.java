/*
 * Base for singleton actions. The code stays -1 unless a subclass overrides getCode, and the
 * message field is set from outside.
 */
package messages;

public abstract class Action implements Outcome {
    public String message;
    public final int code = -1;

    public int getCode() {
        return this.code;
    }

    public Action() {
    }

    public abstract MessageType getType();

    public final String getMessage() {
        return message;
    }
}
