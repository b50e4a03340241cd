package com.zenroro.song;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apistub.ApiServer;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.AppState;
import com.zenroro.utils.BusProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared frame of the tests: the API server replacement on a free port, AsyncTasks run in line,
 * AppState and the bus reset, and the app started and driven the way a user reaches each screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * One stub server per test process; port 0 lets the system pick a free port.
     */
    private static ApiServer server;
    private final ArrayList<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startApp() {
        if (server == null)
            server = ApiServer.start(0);
        // AppState and the player are static and survive from test to test in the same process, so
        // each field is reset here.
        AppState.baseUrl = server.url();
        AppState.isLoggedIn = false;
        AppState.currentUser = null;
        AppState.artists.clear();
        AppState.offlineAlbums.clear();
        AppState.playQueue.clear();
        AppState.playPosition = 0;
        AppState.currentSource = "";
        AppState.queueChanged = false;
        AppState.isOnline = true;
        AppState.searchText = "";
        PlayerService.player = null;
        // Sticky events left by an earlier test would otherwise reach new subscribers.
        BusProvider.getBus().removeAllStickyEvents();
        // AsyncTasks run on the calling thread inside execute(); their results still go through
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeActivities() {
        // Every activity launched is torn down, so none carries into the next test; idling runs
        // what teardown posted.
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
        idle();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        // The main looper is paused, so posted work runs only when this drains it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void setOffline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The address of a port that nothing listens on: each request to it fails. */
    protected static String deadUrl() throws Exception {
        // Binding to port 0 and closing the socket leaves a free port with nothing listening on
        // it, at least until something else takes it.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/api.php";
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** The activity the given one started last, launched with its intent. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Only the last started intent is checked, and reading it removes it from the shadow.
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        return launch(type, next);
    }

    protected MainActivity startMain() {
        return launch(MainActivity.class, null);
    }

    /** Opens a drawer entry of MainActivity and returns the fragment shown under that title. */
    protected Fragment openDrawer(MainActivity main, int itemId, int titleRes) {
        MenuItem item = main.navigationView.getMenu().findItem(itemId);
        main.onNavigationItemSelected(item);
        idle();
        // Fragments are tagged with their title string.
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(titleRes));
    }

    /** The view of the fragment that MainActivity shows under that title. */
    protected static View screen(MainActivity main, int title) {
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(title)).getView();
    }

    /** Types into the toolbar's search box and submits, as a user does; filters finish before it returns. */
    protected static void search(MainActivity main, String text) {
        SearchView box = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        // The search box must be expanded before a submitted query reaches the listener.
        box.setIconified(false);
        box.setQuery(text, true);
        idle();
    }

    /** Runs the PlayerService intent that the app started last, as the system would. */
    protected PlayerService runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null)
            throw new AssertionError("no service started");
        // ShadowMediaPlayer can only prepare sources registered beforehand. Each queue entry is
        // added by URL online and by path offline, with a 1000 ms duration and no preparation
        // delay.
        for (int i = 0; i < AppState.playQueue.size(); i++) {
            String source = AppState.isOnline ? AppState.playQueue.get(i).getUrl() : AppState.playQueue.get(i).getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // startCommand with flags 0 and start id 1.
        PlayerService service = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    protected static RecyclerView list(View root, int id) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        // A RecyclerView binds no rows until it is measured and laid out, so it gets a fixed 1080
        // x 1920 size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Taps the row at position of a laid-out list: a click, or a touch where the list listens. */
    protected static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling takes effect on the next layout; only then does the row's view holder exist.
        list.layout(0, 0, list.getWidth(), list.getHeight());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            // Down and up at the row's centre, 10 ms apart, read as a tap to a touch listener.
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    /** Every text shown below the view, in order. */
    protected static ArrayList<String> texts(View view) {
        ArrayList<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, ArrayList<String> out) {
        // Hidden views are skipped along with all their children, and empty texts are left out.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
