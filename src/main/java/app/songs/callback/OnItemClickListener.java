package app.songs.callback;

/**
 * A tap on an item, with the kind of item tapped.
 */
public interface OnItemClickListener {
    /**
     * The type string lets one listener tell taps on different item kinds apart.
     */
    void onItemClick(int position, String type);
}
