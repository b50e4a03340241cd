package app.songs.callback;

/**
 * A tap on a list row, and a change to the list's data (such as a deleted playlist).
 */
public interface ItemClickListener {
    /**
     * The position indexes the list the tapped row was drawn from.
     */
    void onItemClick(int position);
    /**
     * Signals that the list's contents changed, so views showing it should reload.
     */
    void onDataChanged();
}
