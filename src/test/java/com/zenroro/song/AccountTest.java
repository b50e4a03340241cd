/*
 * Drives the account screens through their views as a user would: login, logout from the drawer,
 * registration, password reset, suggestions and settings, all against the server AppTestCase
 * starts. The helpers type into fields, click and then drain the main looper, so each network task
 * and its callback have finished before the next assertion. follow opens the activity an earlier
 * screen started, so each test walks the same intent path the app takes. Results are read from
 * toasts, field errors, drawer items, finishing state and dialogs.
 */
package com.zenroro.song;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.songs.item.UserItem;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppTestCase resets AppState before each test, so the user starts logged out unless loggedInAs
 * runs.
 */
public class AccountTest extends AppTestCase {

    /**
     * Only sets the text; no listener is triggered by a click here.
     */
    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The error the screen's checks put on the field, or null once the field passes.
     */
    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * idle after the click lets the in-line network task and any posted UI work finish.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Usable repeatedly on the same LoginActivity, since the fields are overwritten each time.
     */
    private void logIn(Activity login, String email, String password) {
        fill(login, R.id.et_login_email, email);
        fill(login, R.id.et_login_password, password);
        click(login, R.id.button_login);
    }

    /**
     * Marks a user as logged in without a request; the server accepts id "2" and rejects "99".
     */
    private void loggedInAs(String id) {
        AppState.isLoggedIn = true;
        AppState.currentUser = new UserItem(id, "Bob Stone", "bob@example.com", "");
    }

    /**
     * Calls the navigation listener directly rather than tapping the drawer.
     */
    private static void select(MainActivity main, int itemId) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(itemId));
        idle();
    }

    /**
     * The profile item shows only when logged in, and the login item's title switches between
     * logout and login.
     */
    private static void assertDrawer(MainActivity main, boolean loggedIn) {
        Menu menu = main.navigationView.getMenu();
        assertEquals(loggedIn, menu.findItem(R.id.nav_profile).isVisible());
        assertEquals(main.getString(loggedIn ? R.string.logout : R.string.login),
                menu.findItem(R.id.nav_login).getTitle().toString());
    }

    @Test
    public void loginOpensMainWithProfileAndIsRemembered() {
        LoginActivity login = launch(LoginActivity.class, null);
        // Ticking the remember box is what makes a later LoginActivity open with the saved email
        // and password.
        click(login, R.id.ll_checkbox);
        logIn(login, "alice@example.com", "alice123");

        // The server's message is shown as a toast, and LoginActivity finishes after starting
        // MainActivity.
        assertEquals("Welcome back, Alice Reed", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        MainActivity main = follow(login, MainActivity.class);
        assertDrawer(main, true);

        select(main, R.id.nav_profile);
        ProfileActivity profile = follow(main, ProfileActivity.class);
        assertEquals("Alice Reed", text(profile, R.id.tv_profile_name));
        assertEquals("alice@example.com", text(profile, R.id.tv_profile_email));
        assertEquals("5550101", text(profile, R.id.tv_profile_phone));

        // A fresh LoginActivity reads back the credentials saved at the earlier login.
        LoginActivity again = launch(LoginActivity.class, null);
        assertEquals("alice@example.com", text(again, R.id.et_login_email));
        assertEquals("alice123", text(again, R.id.et_login_password));
    }

    @Test
    public void loginFieldChecksSendNothingAndWrongPasswordIsRefused() {
        LoginActivity login = launch(LoginActivity.class, null);
        // Three inputs rejected on the screen itself: an empty email, an email without "@", and a
        // password ending in a space.
        logIn(login, "", "alice123");
        assertEquals(login.getString(R.string.cannot_empty), error(login, R.id.et_login_email));
        logIn(login, "alice.example.com", "alice123");
        assertEquals(login.getString(R.string.error_invalid_email), error(login, R.id.et_login_email));
        logIn(login, "alice@example.com", "alice123 ");
        // A valid email clears the earlier email error, and the check moves on to the password.
        assertNull(error(login, R.id.et_login_email));
        assertEquals(login.getString(R.string.pass_end_space), error(login, R.id.et_login_password));
        // No toast and no dialog appeared for any of the rejected inputs.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());

        // A well-formed but wrong password reaches the server: its message shows, nobody is logged
        // in, and no screen opens.
        logIn(login, "alice@example.com", "alice124");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.isLoggedIn);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutRestoresDrawerAndLoginFromAppClosesBack() {
        loggedInAs("2");
        MainActivity main = startMain();
        assertDrawer(main, true);

        // While logged in, the login item logs out and the drawer is redrawn at once.
        select(main, R.id.nav_login);
        assertFalse(AppState.isLoggedIn);
        assertDrawer(main, false);

        // Logging in from inside the app finishes LoginActivity without starting another activity,
        // returning to the open MainActivity.
        select(main, R.id.nav_login);
        LoginActivity login = follow(main, LoginActivity.class);
        logIn(login, "bob@example.com", "bob456");
        assertTrue(AppState.isLoggedIn);
        assertEquals("2", AppState.currentUser.getId());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerChecksFieldsThenSendsAndReturnsOnSuccess() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.tv_login_signup);
        RegisterActivity register = follow(login, RegisterActivity.class);
        // An empty form gets cannot_empty on all four fields and no toast.
        click(register, R.id.button_register);
        String empty = register.getString(R.string.cannot_empty);
        for (int id : new int[]{R.id.et_register_name, R.id.et_register_email, R.id.et_register_password, R.id.et_register_phone})
            assertEquals(empty, error(register, id));
        assertEquals(0, ShadowToast.shownToastCount());

        fill(register, R.id.et_register_name, "Carol Hill");
        // The email is already taken: the server's message shows and RegisterActivity stays open.
        fill(register, R.id.et_register_email, "bob@example.com");
        fill(register, R.id.et_register_password, "carol789");
        fill(register, R.id.et_register_phone, "5550103");
        click(register, R.id.button_register);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        // Only the email changes; the other fields keep their text.
        fill(register, R.id.et_register_email, "carol.te@example.com");
        click(register, R.id.button_register);
        assertEquals("Registered, you can log in now", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        // The LoginActivity that opened registration is still running, so the new account logs in
        // there.
        logIn(login, "carol.te@example.com", "carol789");
        assertEquals("Welcome back, Carol Hill", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordAsksForEmailThenSends() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.tv_forgotpass);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        // An empty email gives the enter_email toast and no dialog.
        click(forgot, R.id.button_forgot_send);
        assertEquals(forgot.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        fill(forgot, R.id.et_forgot_email, "alice@example.com");
        click(forgot, R.id.button_forgot_send);
        // The toast includes the address the new password went to.
        assertEquals("A new password has been sent to alice@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suggestionAndSettingsOpenFromDrawer() {
        loggedInAs("2");
        MainActivity main = startMain();
        select(main, R.id.nav_suggest);
        SuggestionActivity suggest = follow(main, SuggestionActivity.class);
        // All three empty fields get cannot_empty and no toast appears.
        click(suggest, R.id.button_suggest_send);
        String empty = suggest.getString(R.string.cannot_empty);
        for (int id : new int[]{R.id.et_suggest_title, R.id.et_suggest_artist, R.id.et_suggest_message})
            assertEquals(empty, error(suggest, id));
        assertEquals(0, ShadowToast.shownToastCount());

        fill(suggest, R.id.et_suggest_title, "Blue Room");
        fill(suggest, R.id.et_suggest_artist, "Milo Sands");
        fill(suggest, R.id.et_suggest_message, "More piano please");
        click(suggest, R.id.button_suggest_send);
        assertEquals("Thank you, your suggestion \"Blue Room\" was received", ShadowToast.getTextOfLatestToast());
        // After a successful send the form is cleared.
        assertEquals("", text(suggest, R.id.et_suggest_title));

        select(main, R.id.nav_settings);
        SettingActivity settings = follow(main, SettingActivity.class);
        ActionBar bar = settings.getSupportActionBar();
        // The up arrow is enabled, and pressing home finishes SettingActivity.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void sessionCheckOfUnknownUserShowsUnauthorisedDialog() {
        // Starting MainActivity with the unknown id "99" runs the session check, which shows the
        // error_unauth_access title with the server's message.
        loggedInAs("99");
        startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context().getString(R.string.error_unauth_access),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("This account no longer exists, please log in again",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
