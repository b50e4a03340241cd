package com.zenroro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.songs.callback.OnItemClickListener;

import com.Music.Love.Forever.Song.R;
import com.google.android.gms.ads.g;
import com.zenroro.song.BaseActivity;
import com.zenroro.song.LoginActivity;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * The screens' helper: passes item taps on, checks the network, shows errors, builds API
 * requests, places the banner ad and styles windows and buttons.
 */
public class ItemClickHelper {

    private Activity activity;
    private OnItemClickListener listener;

    public ItemClickHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * handleItemClick needs this listener; the one-argument constructor leaves it null.
     */
    public ItemClickHelper(Activity activity, OnItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The interstitial stand-in (com.google.android.gms.ads.j) offers no way to ask whether an ad
     * is loaded and never loads one, so the tap goes straight on.
     */
    public void handleItemClick(int position, String type) {
        listener.onItemClick(position, type);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return info != null && info.isConnected();
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A form with the method and page, plus each other field that is not empty. The logged-in
     * user's id is sent when no user id is given. p14 to p17 and file are not sent.
     */
    public RequestBody buildRequest(String method, int page, String userId, String itemId, String searchText, String searchType, String name, String phone, String songTitle, String artistName, String message, String email, String password, String p14, String p15, String p16, String p17, File file) {
        // Relies on currentUser being set whenever isLoggedIn is true.
        if (TextUtils.isEmpty(userId) && AppState.isLoggedIn) {
            userId = AppState.currentUser.getId();
        }
        FormBody.Builder form = new FormBody.Builder();
        // method and page are always sent; calls that are not paged pass page 0.
        form.add("method", method);
        form.add("page", String.valueOf(page));
        addField(form, "user_id", userId);
        addField(form, "id", itemId);
        addField(form, "search_text", searchText);
        addField(form, "search_type", searchType);
        addField(form, "name", name);
        addField(form, "phone", phone);
        addField(form, "song_title", songTitle);
        addField(form, "artist_name", artistName);
        addField(form, "message", message);
        addField(form, "email", email);
        addField(form, "password", password);
        return form.build();
    }

    private void addField(FormBody.Builder form, String key, String value) {
        // Null or empty values are left out, so the server sees the key absent rather than empty.
        if (!TextUtils.isEmpty(value)) {
            form.add(key, value);
        }
    }

    public void showBannerAd(LinearLayout layout) {
        layout.addView(new g(activity));
    }

    public void styleWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar color takes effect only with the flag added above.
        window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
    }

    public void prepareWindow(Window window) {
        // Keeps the keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public Drawable getButtonBackground(int color) {
        // Converts dp to pixels: at density 2 the 8dp corner is 16px and the stroke 2px. At
        // density 1.5 the cast truncates the stroke to 1px.
        float density = activity.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(8 * density);
        drawable.setStroke((int) density, activity.getResources().getColor(R.color.colorPrimary));
        return drawable;
    }

    /**
     * Logged in: logs out and turns the drawer's entries back to Login (as MainActivity does on
     * resume). Logged out: opens the login screen, which closes back here after a login.
     */
    public void handleLoginClick() {
        if (AppState.isLoggedIn) {
            AppState.isLoggedIn = false;
            AppState.currentUser = null;
            new SessionManager(activity).setLoggedIn(false);
            // Works only from a BaseActivity; any other activity throws ClassCastException here.
            Menu menu = ((BaseActivity) activity).navigationView.getMenu();
            menu.findItem(R.id.nav_profile).setVisible(false);
            MenuItem login = menu.findItem(R.id.nav_login);
            login.setTitle(R.string.login);
            login.setIcon(R.mipmap.login);
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("from", "app");
            activity.startActivity(intent);
        }
    }
}
