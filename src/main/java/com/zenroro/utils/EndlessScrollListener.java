package com.zenroro.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page whenever the last row of the list comes into view; callers keep their
 * own flags against repeated or late calls.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private int page = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // Fires on every scroll event while the last row is visible, so one reach of the end can
        // call onLoadMore many times. An empty list never fires.
        if (total > 0 && layoutManager.findLastVisibleItemPosition() == total - 1) {
            // Counts calls, not pages actually loaded.
            page++;
            onLoadMore(page, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
