/*
 * Signs a user in with email and password, can remember the credentials, and leads to sign-up,
 * password reset or the main screen. The login button runs attemptLogin, which validates both
 * fields locally and only then calls performLogin. performLogin sends a "user_login" request
 * through a LoginTask. On an accepted login it stores the user in AppState, updates the session
 * flags and closes the screen. The "from" extra read in onCreate decides whether that success
 * opens MainActivity or just returns to the caller.
 */
package com.zenroro.song;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.songs.callback.StringsResultCallback;
import app.songs.item.UserItem;
import app.songs.task.LoginTask;

import cn.refactor.library.SmoothCheckBox;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.AppState;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.SessionManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    LinearLayout rememberMeLayout;
    EditText emailField, passwordField;
    TextView signUpView, forgotPasswordView;

    SmoothCheckBox rememberMeCheckBox;
    Button loginButton, skipButton;

    ProgressDialog progressDialog;
    /**
     * Holds the "from" intent extra; it is null when the extra is absent, and the later
     * "app".equals check treats that like any value other than "app".
     */
    private String fromScreen = "";

    SessionManager sessionManager;
    ItemClickHelper themeHelper;

    /**
     * A loose format check: "me@site" passes, while "me site" (has a space) and "mesite" (no @)
     * fail.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    private boolean hasLength(String pass) {
        return pass.length() > 0;
    }

    private void attemptLogin() {
        // Clearing old errors first stops a message from a previous attempt from showing after the
        // field has been corrected.
        emailField.setError( null );
        passwordField.setError( null );

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (!TextUtils.isEmpty(password) && !hasLength(password)) {
            passwordField.setError(getString(R.string.error_password_sort));
            focusView = passwordField;
            cancel = true;
        }
        // A trailing space is rejected, so "secret " fails this check while "sec ret" passes it.
        if(passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
            cancel = true;
        }
        // The email checks run last, so when both fields fail, focus ends on the email field.
        if (TextUtils.isEmpty( email )) {
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }
        // focusView is set in every branch that sets cancel, so requestFocus is never called on
        // null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            performLogin();
        }

    }

    private void performLogin() {
        // The network check happens here rather than in attemptLogin, so field errors still show
        // while offline.
        if(themeHelper.isNetworkAvailable()) {
            LoginTask loginTask = new LoginTask(new StringsResultCallback() {
                @Override
                public void onResult(String status, String response, String message, String id, String name) {
                    progressDialog.dismiss();
                    // There are two levels of result: status "1" means the request itself
                    // succeeded, and response "1" means the credentials were accepted. A rejected
                    // login shows the server's message; a failed request shows the generic server
                    // error.
                    if (status.equals("1")) {
                        if (response.equals("1")) {
                            // The user is built from the id and name returned by the server plus
                            // the email still in the field; the fourth value is left empty.
                            AppState.currentUser = new UserItem(id, name,
                                    emailField.getText().toString(),
                                    "");
                            // With remember-me ticked, the user and password are saved for
                            // prefilling next time; unticked, the remember flag is cleared so an
                            // earlier save no longer prefills the form.
                            if (rememberMeCheckBox.isChecked())
                                sessionManager.saveLoginDetails(AppState.currentUser, rememberMeCheckBox.isChecked(), passwordField.getText().toString());
                            else
                                sessionManager.setRememberMe(false);
                            sessionManager.setLoggedIn(true);
                            AppState.isLoggedIn = true;
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            // For example, when opened with from="app" the screen only finishes
                            // and returns to its caller. With no extra (null) or any other value,
                            // MainActivity is brought to the front with CLEAR_TOP and SINGLE_TOP,
                            // so an existing instance is reused.
                            if(!"app".equals(fromScreen)) {
                                Intent it = new Intent(LoginActivity.this, MainActivity.class);
                                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(it);
                            }
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }
            }, themeHelper.buildRequest("user_login", 0, "", "",
                    "", "", "", "",
                    "", "", "",
                    emailField.getText().toString(),
                    passwordField.getText().toString(), "", "",
                    "", "", null));
            loginTask.execute();
        }else{
            Toast.makeText(LoginActivity.this,getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Skipping login opens the main screen without setting any session state, then closes this
     * one.
     */
    private void openMainScreen(){
        Intent it = new Intent(LoginActivity.this, MainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        fromScreen = getIntent().getStringExtra("from");

        sessionManager = new SessionManager(this);
        themeHelper = new ItemClickHelper(this);
        themeHelper.styleWindow(this.getWindow());
        themeHelper.prepareWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while a login request is running; only the
        // task callback closes it.
        progressDialog.setCancelable(false);

        rememberMeLayout = (LinearLayout) findViewById(R.id.ll_checkbox);
        rememberMeCheckBox = (SmoothCheckBox) findViewById(R.id.cb_rememberme);
        emailField = (EditText) findViewById(R.id.et_login_email);
        passwordField = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.button_login);
        skipButton = (Button) findViewById(R.id.button_skip);
        signUpView = (TextView) findViewById(R.id.tv_login_signup);
        forgotPasswordView = (TextView) findViewById(R.id.tv_forgotpass);
        loginButton.setBackground(themeHelper.getButtonBackground(getResources().getColor(R.color.colorPrimary)));
        skipButton.setBackground(themeHelper.getButtonBackground(Color.WHITE));
        skipButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        TextView tv = (TextView) findViewById(R.id.tv);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        forgotPasswordView.setTypeface(forgotPasswordView.getTypeface(), Typeface.BOLD);
        signUpView.setTypeface(signUpView.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);

        // Prefills the form from the saved session so a remembered user only has to tap login.
        if(sessionManager.isRememberMe()){
            emailField.setText(sessionManager.getEmail());
            passwordField.setText(sessionManager.getPassword());
            rememberMeCheckBox.setChecked(true);
        }

        // Tapping anywhere on the row toggles the check box, not just the box itself.
        rememberMeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rememberMeCheckBox.setChecked(!rememberMeCheckBox.isChecked());
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainScreen();
            }
        });

        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP reuses an existing RegisterActivity in the task and clears any
                // activities above it; this screen is not finished and stays underneath.
                Intent it = new Intent(LoginActivity.this, RegisterActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(it);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

    }
}
