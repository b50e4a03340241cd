/*
 * Fetches and shows the logged-in user's profile. onCreate styles the window through
 * ItemClickHelper, prepares a non-cancelable progress dialog and finds the three text views, then
 * starts the request only when the network is available. ProfileTask's callback shows the dialog
 * at start, hides it at the end, and either fills the views or toasts an error.
 * AppState.currentUser must be set before this screen opens, since its id goes into the request.
 */
package com.zenroro.song;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.songs.callback.ProfileResultCallback;
import app.songs.item.UserItem;
import app.songs.task.ProfileTask;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.AppState;
import com.zenroro.utils.ItemClickHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the logged-in user's name, email and phone as the server's profile request returns them.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * These stay empty unless the request returns a user.
     */
    TextView nameView, emailView, phoneView;
    ItemClickHelper themeHelper;
    ProgressDialog progressDialog;
    Toolbar toolbar;

    private void loadProfile() {
        // Three outcomes: task result "1" with server success "1" fills the views; result "1" with
        // any other code toasts the server's message; result "0", meaning no parsable reply,
        // toasts the generic server error. The user is read only in the first case, the only one
        // where ProfileTask builds it.
        ProfileTask profileTask = new ProfileTask(new ProfileResultCallback() {
            @Override
            public void onResult(String status, String response, String message, UserItem user) {
                // Dismissed first so the dialog closes on every outcome.
                progressDialog.dismiss();
                if (status.equals("1")) {
                    if (response.equals("1")) {
                        nameView.setText(user.getName());
                        emailView.setText(user.getEmail());
                        phoneView.setText(user.getPhone());
                    } else {
                        Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, themeHelper.buildRequest("user_profile", 0, AppState.currentUser.getId(), "",
                "", "", "", "",
                "", "", "",
                "", "", "", "",
                "", "", null));
        profileTask.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar_profile);
        themeHelper = new ItemClickHelper(this);
        themeHelper.styleWindow(this.getWindow());
        themeHelper.prepareWindow(getWindow());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before loadProfile runs, because execute calls onStart on this thread right away
        // and it shows the dialog; not cancelable, so it stays until onResult dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        nameView = (TextView) findViewById(R.id.tv_profile_name);
        emailView = (TextView) findViewById(R.id.tv_profile_email);
        phoneView = (TextView) findViewById(R.id.tv_profile_phone);

        // Without a network no request is made, the views stay empty and only a toast appears.
        if (themeHelper.isNetworkAvailable()) {
            loadProfile();
        } else {
            Toast.makeText(ProfileActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Returning true marks the Up press as handled after going back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
