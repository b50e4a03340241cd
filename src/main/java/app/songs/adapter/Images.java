package app.songs.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.Music.Love.Forever.Song.R;
import com.squareup.picasso.Picasso;

/**
 * Loads the list pictures through one Picasso, built here (its own content provider does not
 * start under Robolectric); a missing address shows the placeholder.
 */
public class Images {

    private static Picasso picasso;

    public static void load(Context context, String url, ImageView view) {
        // Built once, from the first caller's context.
        if (picasso == null) {
            picasso = new Picasso.Builder(context).build();
        }
        // Picasso rejects an empty path, while null shows the placeholder.
        picasso.load(url == null || url.isEmpty() ? null : url).placeholder(R.drawable.placeholder).into(view);
    }
}
