package pl.obsalix.poczta.speech.from;

public final class NoResultsException extends RuntimeException {

    public NoResultsException() {
        // The message is fixed, so every instance reads the same.
        super("no results!");
    }
}
