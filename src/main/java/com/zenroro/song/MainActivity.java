/*
 * Hosts the app's navigation drawer, swapping content pages in as fragments and opening other
 * screens. It keeps the login-related menu entries in step with AppState. On create it inflates
 * its content into the frame inherited from BaseActivity. Online, it checks the session and starts
 * the startup loader and online content only when the server does not answer "-1"; offline, it
 * loads offline content straight away. Either way the dashboard is shown first, and every page
 * switch goes through replaceFragment. onBackPressed unwinds the drawer, a dialog, the player
 * panel and the stacked page before offering to exit.
 */
package com.zenroro.song;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.songs.callback.MessageResultCallback;
import app.songs.callback.VoidCallback;
import app.fragment.AlbumsFragment;
import app.fragment.CategoriesFragment;
import app.fragment.CategorySongsFragment;
import app.fragment.DashboardFragment;
import app.fragment.DownloadsFragment;
import app.fragment.FavoritesFragment;
import app.fragment.MyPlaylistFragment;
import app.fragment.PlaylistFragment2;
import app.network.task.StatusTask;

import com.Music.Love.Forever.Song.R;
import com.google.android.material.navigation.NavigationView;
import com.zenroro.utils.AppState;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.StartupLoader;

import java.util.EventListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    MenuItem loginMenuItem;
    MenuItem profileMenuItem;
    MenuItem suggestMenuItem;
    ItemClickHelper connectivityHelper;
    FragmentManager fragmentManager;
    StartupLoader startupLoader;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The menu items are looked up in onCreate, so the null check covers any call made before
     * that; onResume calls this again so a login or logout made on another screen shows on return.
     */
    private void updateMenuItems(){
        if(loginMenuItem!=null){
            if(AppState.isLoginEnabled){
                if(AppState.isLoggedIn){
                    profileMenuItem.setVisible(true);
                    loginMenuItem.setTitle(getResources().getString(R.string.logout));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
                }else{
                    profileMenuItem.setVisible(false);
                    loginMenuItem.setTitle(getResources().getString(R.string.login));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
                }
            }else{
                // With login disabled app-wide, the suggest, login and profile entries are all
                // hidden, whatever the logged-in flag says.
                suggestMenuItem.setVisible(false);
                loginMenuItem.setVisible(false);
                profileMenuItem.setVisible(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, frameLayout);
        // navigationView is inherited from BaseActivity, so super.onCreate must run first for it
        // to be set.
        Menu navMenu = navigationView.getMenu();
        loginMenuItem = navMenu.findItem(R.id.nav_login);
        profileMenuItem = navMenu.findItem(R.id.nav_profile);
        suggestMenuItem = navMenu.findItem(R.id.nav_suggest);
        updateMenuItems();
        AppState.isAppOpen = true;
        connectivityHelper = new ItemClickHelper(this);
        connectivityHelper.styleWindow(this.getWindow());
        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);

        // The completion callback is empty, so nothing here waits for the loader to finish.
        startupLoader = new StartupLoader(MainActivity.this, new VoidCallback() {
            @Override
            public void onComplete() {
            }
        });

        // Offline, the server session check is skipped and both loaders run in offline mode at
        // once; online, loading waits for the checkSession callback.
        if(connectivityHelper.isNetworkAvailable()){
            checkSession();
        }else{
            startupLoader.load();
            contentLoader.loadOffline();
            showOfflineViews();
            setupOfflineMode();
        }

        // Runs on both paths, so the dashboard appears while online loading may still be in
        // progress.
        showDashboard();
    }

    private void showExitDialog(){

        AlertDialog.Builder alertDialog;
        // The themed dialog style is used only from Lollipop on; older versions get the default
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialog = new AlertDialog.Builder(this, R.style.ThemeDialog);
        else
            alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.exit));
        alertDialog.setMessage(getString(R.string.sure_exit));
        alertDialog.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    private void showDashboard(){
        replaceFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    public void checkSession(){
        StatusTask sessionCheckTask = new StatusTask(new MessageResultCallback() {
            @Override
            public void onResult(String status, String response, String message) {
                // Any response other than "-1" counts as a valid session and starts loading; "-1"
                // skips loading and shows an unauthorised-access error with the server's message.
                if(!response.equals("-1")){
                    startupLoader.load();
                    contentLoader.loadOnline();
                }else{
                    connectivityHelper.showErrorDialog(getString(R.string.error_unauth_access),message);
                }
            }
            @Override
            public void onStart() {
            }
        }, connectivityHelper.buildRequest("user_status", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
        sessionCheckTask.execute();
    }

    public void replaceFragment(Fragment fragment, String tag, FragmentManager fragmentManager){
        // popBackStack only queues a pop, so the count stays the same during the loop and one pop
        // is queued per entry; executePendingTransactions then applies them all before the new
        // transaction is built.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
            fragmentManager.popBackStack();
        fragmentManager.executePendingTransactions();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Every page except the dashboard is added on top of the hidden current fragment and
        // pushed onto the back stack under its tag, so back returns to the page below. Because the
        // stack was just emptied, the hidden fragment is the one at index 0. The dashboard
        // replaces the container's content and is not stacked.
        if (!tag.equals(getString(R.string.dashboard))) {
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, tag);
            ft.addToBackStack(tag);
        } else {
            ft.replace(R.id.fragment, fragment, tag);
        }
        ft.commit();
        // The title is set from the tag, so each page's tag is also its visible title.
        getSupportActionBar().setTitle(tag);
        // Collapses the player panel if it is expanded so the new page is visible.
        if (slidingPanel.getPanelState() ==
                com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(
                    com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes things in order: the drawer, then an open dialog, then an expanded player
        // panel, then the stacked page; only when none of these applies does the exit dialog
        // appear.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if(slidingPanel.getPanelState().equals(
                com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED)){
            slidingPanel.setPanelState(
                    com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED);
        }  else if (fragmentManager.getBackStackEntryCount() != 0){

            // replaceFragment leaves at most one page stacked above the dashboard at index 0, so
            // an index equal to the back-stack count (1) picks the top page. Its tag drives the
            // title and the home check before the default back handling pops it.
            Fragment fragment = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
            String currentTab = fragment.getTag();
            if (currentTab.equals(getString(R.string.dashboard)) || currentTab.equals(getString(R.string.home)) || currentTab.equals(getString(R.string.categories)) || currentTab.equals(getString(R.string.latest))) {
                navigationView.setCheckedItem(R.id.nav_home);
            }
            getSupportActionBar().setTitle(currentTab);
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onResume() {
        // Refreshed before super.onResume so the drawer reflects any login change made on another
        // screen.
        updateMenuItems();
        super.onResume();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.nav_home:
                replaceFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_settings:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_suggest:
                intent = new Intent(this, SuggestionActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_login:
                // The helper handles this entry in both login states; the item's label comes from
                // updateMenuItems.
                connectivityHelper.handleLoginClick();
                break;
            case R.id.nav_music_library:
                intent = new Intent(this, OfflineMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_playlist:
                replaceFragment(new PlaylistFragment2(), getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                replaceFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_allsongs:
                replaceFragment(new CategorySongsFragment(), getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_artist:
                replaceFragment(new CategoriesFragment(), getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_favourite:
                replaceFragment(new FavoritesFragment(), getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_downloads:
                // Without the permission, a request is started and the page is not opened here;
                // onRequestPermissionsResult opens it once permission is granted.
                if(checkStoragePermission()){
                    replaceFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                }
                break;
            case R.id.nav_albums:
                replaceFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_profile:
                intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;
        }
        // The drawer is closed after every selection, including ones that start another activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults){
        switch (requestCode) {
            // Request code 1 matches the one used in checkStoragePermission. Only the first
            // result, for write storage, decides the outcome; a denied or empty result shows a
            // toast instead of the downloads page.
            case 1: {
                boolean status = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    status = true;
                    replaceFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                } else {
                    status = false;
                }
                if (!status) {
                    Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public Boolean checkStoragePermission(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            // Runtime requests exist only from Marshmallow on; below that, a missing permission
            // just returns false with no prompt. Write storage and phone state are requested
            // together under code 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE}, 1);
            }
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        AppState.isAppOpen = false;
        // The player service is told to stop only when a player exists and is idle, so music that
        // is playing keeps going after this screen is destroyed.
        if(PlayerService.player !=null && !PlayerService.player.isPlaying()) {
            Intent intentService = new Intent(getApplicationContext(),
                    PlayerService.class);
            intentService.setAction("action.ACTION_STOP");
            startService(intentService);
        }
        super.onDestroy();
    }

}
