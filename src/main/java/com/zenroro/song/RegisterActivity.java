/*
 * Collects a new account's name, email, password and phone, checks them on the device, and only
 * then posts a user_register request. A button tap runs attemptRegister, which marks each bad
 * field and either focuses one of them or hands the four values to performRegister.
 * performRegister checks the network and sends the form through a StatusTask whose callback shows
 * and hides a blocking progress dialog. The screen closes when the server accepts the sign-up.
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
 * Signs a new user up with name, email, password and phone, then returns to login.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Set once in onCreate; attemptRegister reads and marks these fields, so no tap may reach it
     * before then.
     */
    EditText nameField, emailField, passwordField, phoneField;
    Button registerButton;
    ItemClickHelper themeHelper;
    /**
     * Not cancelable, so it stays up until the request's callback dismisses it.
     */
    ProgressDialog progressDialog;
    Toolbar toolbar;

    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    private void attemptRegister() {
        // Clears the marks from the previous tap, so only this tap's failures stay shown.
        nameField.setError(null);
        emailField.setError(null);
        passwordField.setError(null);
        phoneField.setError(null);

        String name = nameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String phone = phoneField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Every check runs, so all bad fields are marked at once; each failure overwrites
        // focusView, so the last one checked wins: with an empty phone and an invalid email, both
        // are marked and the email field gets focus.
        if (TextUtils.isEmpty(phone)) {
            phoneField.setError(getString(R.string.cannot_empty));
            focusView = phoneField;
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.cannot_empty));
            focusView = passwordField;
            cancel = true;
        } else if (password.endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }
        if (TextUtils.isEmpty(name)) {
            nameField.setError(getString(R.string.cannot_empty));
            focusView = nameField;
            cancel = true;
        }
        // focusView is non-null here, since every branch that sets cancel also sets it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            performRegister(name, email, password, phone);
        }
    }

    private void performRegister(String name, String email, String password, String phone) {
        // Without a connection no task is made and no dialog is shown, only a toast.
        if(themeHelper.isNetworkAvailable()) {
            // buildRequest sends page 0 and only the non-empty fields, here name, phone, email and
            // password; as no user id is given, it adds the logged-in user's id if there is one.
            StatusTask registerTask = new StatusTask(new MessageResultCallback() {
                @Override
                public void onResult(String status, String response, String message) {
                    progressDialog.dismiss();
                    // status "1" means the server answered; its message is shown whether or not
                    // the sign-up was accepted, and only response "1" closes the screen.
                    if (status.equals("1")) {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (response.equals("1")) {
                            finish();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            }, themeHelper.buildRequest("user_register", 0, "", "",
                    "", "", name, phone,
                    "", "", "",
                    email, password, "", "",
                    "", "", null));
            registerTask.execute();
        } else {
            Toast.makeText(RegisterActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the screen's views get the app's fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        toolbar = (Toolbar) findViewById(R.id.toolbar_register);
        themeHelper = new ItemClickHelper(this);
        themeHelper.styleWindow(this.getWindow());
        themeHelper.prepareWindow(getWindow());
        // getSupportActionBar is used only after the toolbar has been made the action bar here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        nameField = (EditText) findViewById(R.id.et_register_name);
        emailField = (EditText) findViewById(R.id.et_register_email);
        passwordField = (EditText) findViewById(R.id.et_register_password);
        phoneField = (EditText) findViewById(R.id.et_register_phone);
        registerButton = (Button) findViewById(R.id.button_register);
        // The helper's background: primary colour, 8 dp rounded corners and an outline about 1 dp
        // wide.
        registerButton.setBackground(themeHelper.getButtonBackground(getResources().getColor(R.color.colorPrimary)));

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up acts like Back and finishes this screen; true marks the item handled.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
