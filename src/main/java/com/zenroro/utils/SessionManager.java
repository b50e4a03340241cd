/*
 * Wraps one private SharedPreferences file. saveLoginDetails writes email, password and the
 * remember flag together, the setters each change one flag, and the getters read values back with
 * defaults for keys never written.
 */
package com.zenroro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.songs.item.UserItem;

/**
 * Keeps the login state and the remembered email and password in SharedPreferences.
 */
public class SessionManager {

    private SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * All three values go into one editor, and apply() writes them to disk asynchronously.
     */
    public void saveLoginDetails(UserItem user, boolean remember, String password) {
        prefs.edit()
                .putString("email", user.getEmail())
                .putString("password", password)
                .putBoolean("remember", remember)
                .apply();
    }

    public void setRememberMe(boolean remember) {
        prefs.edit().putBoolean("remember", remember).apply();
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("logged_in", loggedIn).apply();
    }

    public boolean isRememberMe() {
        // Returns false until saveLoginDetails or setRememberMe stores a value; getEmail and
        // getPassword likewise return an empty string.
        return prefs.getBoolean("remember", false);
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }
}
