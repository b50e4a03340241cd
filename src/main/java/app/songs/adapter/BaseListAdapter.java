/*
 * Base RecyclerView adapter for picture-and-name rows over a caller-owned list, with subclasses
 * giving the layout and how to read each item's name and image. While a filtered list is set, it
 * replaces the full list in every position lookup. View type 1 is a loading row, used for a null
 * entry or for the footer position after the last item, and type 0 uses the subclass layout. Taps
 * report the current adapter position to the listener when one was given.
 */
package app.songs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.songs.callback.ItemClickListener;

import com.Music.Love.Forever.Song.R;

import java.util.ArrayList;

/**
 * The shared part of the list adapters: rows of picture and name over the caller's own list (later
 * pages are added to it), the rows the search box keeps, a loading row for a null entry or for the
 * footer that follows the items, and a tap handed to the listener when there is one.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.Holder> implements Filterable {

    /**
     * This is the caller's list itself, so appending to it and notifying shows new rows.
     */
    ArrayList<T> items;
    /**
     * null means no filter is active; publishResults sets it.
     */
    ArrayList<T> filtered;
    private int layout;
    private boolean footer;
    ItemClickListener listener;

    BaseListAdapter(ArrayList<T> items, int layout, boolean footer, ItemClickListener listener) {
        this.items = items;
        this.layout = layout;
        this.footer = footer;
        this.listener = listener;
    }

    abstract String getName(T item);

    abstract String getImage(T item);

    /**
     * Every lookup goes through here, so counts, the footer and the bound items agree on one list.
     */
    private ArrayList<T> shown() {
        return filtered == null ? items : filtered;
    }

    public T getItem(int position) {
        return shown().get(position);
    }

    public boolean isFooter(int position) {
        // The footer sits at index shown().size(): with 5 items and a footer, the count is 6 and
        // position 5 is the footer.
        return footer && position == shown().size();
    }

    public void hideFooter() {
        footer = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shown().size() + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // isFooter is checked first because getItem at the footer position would be past the
        // list's end.
        return isFooter(position) || getItem(position) == null ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.item_loading : layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Loading rows have nothing to bind.
        if (getItemViewType(position) == 0) {
            T item = getItem(position);
            holder.title.setText(getName(item));
            Images.load(holder.itemView.getContext(), getImage(item), holder.image);
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, so it stays right after rows are
                        // inserted or removed.
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                });
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                // Empty text leaves values null, so publishResults clears filtered and the full
                // list shows again.
                if (text.length() > 0) {
                    ArrayList<T> kept = new ArrayList<>();
                    for (T item : items) {
                        // Null loading entries are skipped; matching is a case-insensitive
                        // substring, e.g. "rock" keeps "Hard Rock".
                        if (item != null && getName(item).toLowerCase().contains(text.toString().toLowerCase())) {
                            kept.add(item);
                        }
                    }
                    results.values = kept;
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                filtered = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Each view is looked up by a fixed id; a layout without that id leaves the field null, so
     * only subclasses whose layout has it touch subtitle or delete.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, subtitle;
        View delete;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_item);
            title = (TextView) view.findViewById(R.id.tv_item);
            subtitle = (TextView) view.findViewById(R.id.tv_item_sub);
            delete = view.findViewById(R.id.button_item_delete);
        }
    }
}
