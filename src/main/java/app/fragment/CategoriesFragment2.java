/*
 * Shows a three-column grid of categories fetched from a server one page at a time, and opens a
 * song list for the category that is tapped. onCreateView builds the views, makes the first
 * loadCategories call, and attaches an endless scroll listener that asks for later pages. The
 * fields loading, page, reachedEnd and refreshing are shared between that listener and the request
 * callback. loading stops requests from overlapping, page moves on only after a page with items
 * arrives, and reachedEnd stops further requests after an empty page. New items are appended to
 * categories, and updateEmptyView then shows either the grid or an error layout chosen by
 * errorMessage.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.songs.adapter.CategoryAdapter;
import app.songs.callback.ArtistResultCallback;
import app.songs.callback.OnItemClickListener;
import app.songs.model.Category;
import app.network.task.CategoryListTask;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.SongByCatActivity;
import com.zenroro.utils.EndlessScrollListener;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.RecyclerItemTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class CategoriesFragment2 extends Fragment{
    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CircularProgressBar progressBar;
    private CategoryAdapter adapter;
    private ArrayList<Category> categories;
    private ItemClickHelper helper;
    private String errorMessage;
    private SearchView searchView;
    /**
     * Set to true by the scroll listener before it posts a load, and set back to false when a
     * result arrives or when the device is offline.
     */
    private Boolean loading = false;
    /**
     * Holds the next page to request; it starts at 1 and goes up by one only when a page with
     * items comes back. For example, after pages 1 and 2 both return items it holds 3.
     */
    private int page = 1;
    /**
     * Becomes true after the first page that returns no items; from then on scrolling hides the
     * footer instead of loading.
     */
    private Boolean reachedEnd = false;
    /**
     * Stays false until the first scroll-triggered load, and tells showCategories whether to build
     * a new adapter or notify the existing one.
     */
    private Boolean refreshing = false;
    /**
     * Filters the loaded categories as the query text changes; the filter is skipped while the
     * search view reports true from isIconified(), and a submitted query is left to the default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if(adapter!=null && !searchView.isIconified()){
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };


    /**
     * Sends a "cat_list" request for the current page through CategoryListTask, and the callback
     * below handles the reply. When offline, no request is made: loading is cleared and the
     * internet error layout is shown.
     */
    private void loadCategories(){
        if(helper.isNetworkAvailable()){
            RequestBody request = helper.buildRequest("cat_list",page,"", "", "", "", "", "", "", "", "", "", "", "", "", "", "",null);
            CategoryListTask taskLoadCategories = new CategoryListTask(new ArtistResultCallback() {
                @Override
                public void onResult(String result, String errorCode, String message, ArrayList<Category> categoryArrayList) {
                    if (getActivity() != null) {
                        // A result of "1" means the server answered. An errorCode of "-1" then
                        // only opens a dialog and leaves the list and its views as they are.
                        if (result.equals("1")) {
                            if (errorCode.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // An empty page sets reachedEnd. updateEmptyView shows the
                                // no-categories layout only if nothing was loaded before, so an
                                // empty later page leaves the grid on screen.
                                if (categoryArrayList.size() != 0) {
                                    page++;
                                    categories.addAll(categoryArrayList);
                                    showCategories();
                                } else {
                                    reachedEnd = true;
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    updateEmptyView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Clearing the loading flag here, as offline, lets the next scroll trigger
                        // another request; onStart runs before each request and never clears it.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // Only when nothing has been shown yet does the spinner replace the
                    // list; with items already on screen the list stays as it is.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            },request);
            // The page is also passed as the task argument, in addition to being inside the
            // request body.
            taskLoadCategories.execute(String.valueOf(page));
        }else {
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    /**
     * On the first load a new adapter is created over categories and attached. Loads started by
     * scrolling set refreshing first, so they only call notifyDataSetChanged on that adapter.
     */
    private void showCategories(){
        if(!refreshing){
            adapter = new CategoryAdapter(getActivity(),categories);
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        }else {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        helper = new ItemClickHelper(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // The id and name are read from the adapter, not from categories, so they follow
                // whatever the adapter currently holds, for example after a search filter.
                Intent songByCatIntent = new Intent(getActivity(), SongByCatActivity.class);
                songByCatIntent.putExtra("type",getString(R.string.categories));

                songByCatIntent.putExtra("id",adapter.getItem(position).getId());
                songByCatIntent.putExtra("name",adapter.getItem(position).getName());
                startActivity(songByCatIntent);
            }
        });
        categories = new ArrayList<>();
        progressBar = (CircularProgressBar)view.findViewById(R.id.pb_cat);
        emptyView = (FrameLayout)view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_cat);

        layoutManager = new GridLayoutManager(getActivity(),3);

        // Footer items take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Called only after an adapter is set; footer rows span the full width returned by
                // getSpanCount().
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Each tap is passed to helper.handleItemClick with an empty type string.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!reachedEnd) {
                    if(!loading) {
                        loading = true;
                        // The load is posted with zero delay, so it runs after the current scroll
                        // callback returns. refreshing is set inside the posted run, before
                        // loadCategories.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                }else {
                    // After an empty page, further scrolling only hides the adapter's footer.
                    adapter.hideFooter();
                }
            }
        });

        // The first load runs with refreshing still false, so its result creates the adapter.
        loadCategories();
        setHasOptionsMenu(true);
        return view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first stops items from other menus piling up with the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search,menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Each caller sets errorMessage to the no-categories, no-internet or server-error string
     * before calling, and that string selects the matching layout. When categories has items,
     * errorMessage is not read.
     */
    public void updateEmptyView(){
        if(categories.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The old error layout is removed first so repeated calls do not stack one layout on
            // another.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().
                    LAYOUT_INFLATER_SERVICE);
            View layout = null;
            if(errorMessage.equals(getString(R.string.err_no_cat_found))){
                layout = inflater.inflate(R.layout.layout_err_nodata,null);
            }else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                layout = inflater.inflate(R.layout.layout_err_internet,null);
            }else if(errorMessage.equals(getString(R.string.err_server))){
                layout = inflater.inflate(R.layout.layout_err_server,null);
            }
            TextView tvError = (TextView)layout.findViewById(R.id.tv_empty_msg);
            tvError.setText(errorMessage);
            View btnRetry = layout.findViewById(R.id.btn_empty_try);
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry calls loadCategories directly and changes neither loading nor
                    // refreshing.
                    loadCategories();
                }
            });
            emptyView.addView(layout);
        }
    }
}
