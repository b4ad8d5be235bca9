package pl.obsalix.rodo;

/** Host application handed to the SDK. */
public interface AppProvider
{
}
