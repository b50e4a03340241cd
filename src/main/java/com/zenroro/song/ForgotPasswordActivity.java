/*
 * Sends a password-reset request for the typed email address and reports the outcome in a toast.
 * The send button checks connectivity and a non-blank email. It then calls requestPasswordReset,
 * which builds a "forgot_pass" request through the shared helper and runs a StatusTask. The task's
 * callback shows the progress dialog on start and dismisses it on result. The dialog and helper
 * are created in onCreate, so both exist before any click can start a request.
 */
package com.zenroro.song;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.songs.callback.MessageResultCallback;
import app.network.task.StatusTask;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.ItemClickHelper;
import com.zenroro.utils.SessionManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotPasswordActivity extends AppCompatActivity {

    EditText emailField;
    Button sendButton;
    ItemClickHelper themeHelper;
    ProgressDialog progressDialog;
    Toolbar toolbar;

    /**
     * The email is read when the request is built, so it carries whatever is in the field at the
     * moment of the tap; the other request slots are passed empty and the last one as null.
     */
    private void requestPasswordReset(){
        StatusTask forgotPasswordTask = new StatusTask(new MessageResultCallback() {
            @Override
            public void onResult(String status, String response, String message) {
                // The dialog is dismissed before the status is checked, so it closes on success
                // and failure alike.
                progressDialog.dismiss();
                // Only status "1" shows the server's own message; any other status shows the
                // generic server error text.
                if(status.equals("1")) {
                    Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, themeHelper.buildRequest("forgot_pass", 0, "","",
                "","","","",
                "","","",emailField.getText().toString(),"","",
                "","","",null));
        forgotPasswordTask.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);
        toolbar = (Toolbar) findViewById(R.id.toolbar_forgostpass);
        themeHelper = new ItemClickHelper(this);
        themeHelper.styleWindow(this.getWindow());
        themeHelper.prepareWindow(getWindow());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created here, before the click listener is set, because the task callbacks show and
        // dismiss it.
        progressDialog = new ProgressDialog(ForgotPasswordActivity.this);
        progressDialog.setMessage(getString(R.string.loading));

        ImageView iv = (ImageView) findViewById(R.id.iv);
        iv.setColorFilter(Color.RED);

        TextView tv = (TextView) findViewById(R.id.tv);
        sendButton = (Button) findViewById(R.id.button_forgot_send);
        emailField = (EditText) findViewById(R.id.et_forgot_email);

        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);

        new SessionManager(ForgotPasswordActivity.this);
        sendButton.setBackground(themeHelper.getButtonBackground(getResources().getColor(R.color.colorPrimary)));
        sendButton.setTypeface(sendButton.getTypeface(),Typeface.BOLD);

            sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the email, so with no network the user sees the
                // connection error even when the field is blank.
                if(themeHelper.isNetworkAvailable()){
                    // Trimming makes an input of only spaces, such as "   ", count as empty, so
                    // the enter-email prompt is shown and nothing is sent.
                    if(!emailField.getText().toString().trim().isEmpty()){
                        requestPasswordReset();
                    }else{
                        Toast.makeText(ForgotPasswordActivity.this,getString(R.string.enter_email),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ForgotPasswordActivity.this,getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow, enabled in onCreate, is handled as a plain back press; other
        // items fall through to the default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
