/*
 * Adapts categories to grid cells showing each name and thumbnail; with no listener, rows ignore
 * taps, and the loading row sits after the last category.
 */
package app.songs.adapter;

import android.content.Context;

import app.songs.model.Category;

import com.Music.Love.Forever.Song.R;

import java.util.ArrayList;

/**
 * Categories in a grid followed by a loading row until hideFooter().
 */
public class CategoryAdapter extends BaseListAdapter<Category> {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(categories, R.layout.item_grid, true, null);
    }

    @Override
    String getName(Category category) {
        return category.getName();
    }

    @Override
    String getImage(Category category) {
        return category.getThumb();
    }
}
