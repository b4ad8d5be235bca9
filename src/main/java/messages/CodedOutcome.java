/*
 * Outcome that carries only a numeric code; getMessage always returns null.
 */
package messages;

public final class CodedOutcome implements Outcome {
    public final int code;

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return null;
    }

    public CodedOutcome(int code) {
        this.code = code;
    }
}
