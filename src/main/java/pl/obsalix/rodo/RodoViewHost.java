package pl.obsalix.rodo;

/**
 * The screen that hosts a RodoView (RodoActivity).
 */
public interface RodoViewHost
{
    /**
     * Leaves the board.
     */
    void exitRodo();

    /**
     * Tells that the board could not be loaded.
     */
    void showErrorDialog();
}
