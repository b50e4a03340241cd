package com.zenroro.song;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import apistub.ApiServer;

import com.Music.Love.Forever.Song.R;
import com.zenroro.utils.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the host would: the API server replacement on a free port,
 * the launcher, a tap on Skip, then prints what the main screen shows once the home data is in.
 * Run: mvn -B -q test -Dtest=StartExample  (not a test: its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. url() then holds the real one.
        ApiServer server = ApiServer.start(0);
        AppState.baseUrl = server.url();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.button_skip).performClick();
            // The intent fired by Skip is passed on, so MainActivity starts as the login screen
            // launched it.
            Intent next = shadowOf(login).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Polls for at most 200 × 50 ms = 10 s, running main-looper tasks each round. If home
            // never shows, the output is still printed.
            for (int i = 0; i < 200 && !homeShown(main); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Title: " + main.getSupportActionBar().getTitle());
            ArrayList<String> tabs = new ArrayList<>();
            // Buttons are left out here, so only the tab labels are collected.
            texts(main.findViewById(R.id.space), tabs, false);
            System.out.println("Tabs: " + tabs);
            ArrayList<String> shown = new ArrayList<>();
            texts(main.getWindow().getDecorView(), shown, true);
            System.out.println("Screen texts: " + shown);
        } finally {
            // Stopping in finally frees the port even if a launch step throws.
            server.stop();
        }
    }

    private static boolean homeShown(MainActivity main) {
        View home = main.findViewById(R.id.ll_home);
        return home != null && home.isShown();
    }

    private static void texts(View view, ArrayList<String> out, boolean buttons) {
        // A hidden view is skipped together with all its children. Empty texts are never added.
        if (!view.isShown())
            return;
        if (view instanceof TextView && (buttons || !(view instanceof Button))
                && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out, buttons);
    }
}
