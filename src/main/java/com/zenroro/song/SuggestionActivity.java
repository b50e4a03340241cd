/*
 * Checks three required fields on the device, then posts them as a song_suggest request. A tap
 * runs attemptSuggest, which marks empty fields and focuses one, or, with a connection, calls
 * sendSuggestion. The request runs in a StatusTask behind a blocking progress dialog, and a
 * success clears the form so another suggestion can be sent.
 */
package com.zenroro.song;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.task.StatusTask;
import app.songs.callback.MessageResultCallback;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.ItemClickHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sends a song suggestion (title, artist, message); the request carries the user id when logged in.
 */
public class SuggestionActivity extends AppCompatActivity {

    /**
     * Set in onCreate, which must run before any tap reaches attemptSuggest.
     */
    EditText titleField, artistField, messageField;
    Button sendButton;
    ItemClickHelper themeHelper;
    ProgressDialog progressDialog;
    Toolbar toolbar;

    private void attemptSuggest() {
        // Clears marks left by the previous tap.
        titleField.setError(null);
        artistField.setError(null);
        messageField.setError(null);

        String songTitle = titleField.getText().toString();
        String artistName = artistField.getText().toString();
        String message = messageField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Every check runs, so each empty field is marked; the last failure sets focusView, so the
        // title wins over the artist, and the artist over the message.
        if (TextUtils.isEmpty(message)) {
            messageField.setError(getString(R.string.cannot_empty));
            focusView = messageField;
            cancel = true;
        }
        if (TextUtils.isEmpty(artistName)) {
            artistField.setError(getString(R.string.cannot_empty));
            focusView = artistField;
            cancel = true;
        }
        if (TextUtils.isEmpty(songTitle)) {
            titleField.setError(getString(R.string.cannot_empty));
            focusView = titleField;
            cancel = true;
        }
        // Unlike the sign-up screen, the connection is checked here, before sendSuggestion, which
        // sends without checking.
        if (cancel) {
            focusView.requestFocus();
        } else if (themeHelper.isNetworkAvailable()) {
            sendSuggestion(songTitle, artistName, message);
        } else {
            Toast.makeText(SuggestionActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendSuggestion(String songTitle, String artistName, String message) {
        // buildRequest sends page 0 with song_title, artist_name and message; other fields are
        // empty and left out, and the logged-in user's id is added since none is given.
        StatusTask suggestTask = new StatusTask(new MessageResultCallback() {
            @Override
            public void onResult(String status, String response, String message) {
                // Inside this callback, message is the server's text, hiding the method's
                // parameter of the same name.
                progressDialog.dismiss();
                // status "1" means the server answered; its message is shown either way, and only
                // response "1" empties the fields, leaving the screen open.
                if (status.equals("1")) {
                    Toast.makeText(SuggestionActivity.this, message, Toast.LENGTH_SHORT).show();
                    if (response.equals("1")) {
                        titleField.setText("");
                        artistField.setText("");
                        messageField.setText("");
                    }
                } else {
                    // Any other status gives the generic server error.
                    Toast.makeText(SuggestionActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                // Shown before the request starts; it cannot be cancelled, so the form waits for
                // the reply.
                progressDialog.show();
            }
        }, themeHelper.buildRequest("song_suggest", 0, "", "",
                "", "", "", "",
                songTitle, artistName, message,
                "", "", "", "",
                "", "", null));
        suggestTask.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wrapping gives the views the app's fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        toolbar = (Toolbar) findViewById(R.id.toolbar_suggestion);
        themeHelper = new ItemClickHelper(this);
        themeHelper.styleWindow(this.getWindow());
        // Status bar coloured and keyboard kept hidden when the window opens.
        themeHelper.prepareWindow(getWindow());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        titleField = (EditText) findViewById(R.id.et_suggest_title);
        artistField = (EditText) findViewById(R.id.et_suggest_artist);
        messageField = (EditText) findViewById(R.id.et_suggest_message);
        sendButton = (Button) findViewById(R.id.button_suggest_send);
        // The same rounded, outlined primary-colour button the helper builds for the sign-up form.
        sendButton.setBackground(themeHelper.getButtonBackground(getResources().getColor(R.color.colorPrimary)));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSuggest();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up acts like Back; true marks the item handled.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
