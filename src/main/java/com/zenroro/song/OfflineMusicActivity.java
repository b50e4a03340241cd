/*
 * Shows three library tabs in a ViewPager tied to a TabLayout; pages and titles are parallel
 * arrays, so index i of one always pairs with index i of the other. The toolbar's Up arrow acts
 * like the back key.
 */
package com.zenroro.song;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragment.AlbumsFragment2;
import app.fragment.ArtistFragment;
import app.fragment.PlaylistFragment;

import com.Music.Love.Forever.Song.R;
import com.google.android.material.tabs.TabLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The music library: the device's albums, its artists and the playlists of device songs, one tab
 * each; the pager tells each fragment when it becomes visible, which starts its loading.
 */
public class OfflineMusicActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with CalligraphyContextWrapper before the activity uses it, which the
        // Calligraphy library needs in order to apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_music);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_offline_music);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.menu_music_library));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragments are built once per onCreate; getItem hands out these instances, and the
        // pager asks for a position only when no fragment for it is already attached.
        final Fragment[] pages = {AlbumsFragment2.newInstance(0), ArtistFragment.newInstance(1), PlaylistFragment.newInstance(2)};
        final String[] titles = {getString(R.string.albums), getString(R.string.artist), getString(R.string.playlist)};
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_offline_music);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                // The count comes from pages, so adding a fragment also needs a title at the same
                // index, or getPageTitle goes out of bounds.
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs_offline_music)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns true after onBackPressed to mark the item handled; any other item goes to the
        // default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
