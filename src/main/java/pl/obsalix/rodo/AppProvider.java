package pl.obsalix.rodo;

/** Host application handed to the SDK. */
public interface AppProvider
{
    /** Reports a consent-board event (view or click) to the traffic SDK. */
    void logRodo(String message, String link);
}
