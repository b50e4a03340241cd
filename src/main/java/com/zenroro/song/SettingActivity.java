/*
 * Shows the settings layout under a styled toolbar with an Up arrow; onCreate does all the setup
 * and onOptionsItemSelected maps Up to Back.
 */
package com.zenroro.song;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.ItemClickHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The settings screen: the app's name and version under a toolbar with an Up arrow.
 */
public class SettingActivity extends AppCompatActivity {

    ItemClickHelper themeHelper;
    Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wrapping gives the screen's views the app's fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar_setting);
        themeHelper = new ItemClickHelper(this);
        // The helper colours the status bar with the primary dark colour and keeps the soft
        // keyboard hidden when the window opens.
        themeHelper.styleWindow(this.getWindow());
        themeHelper.prepareWindow(getWindow());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Finishes the screen like Back; true marks the tap handled.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
