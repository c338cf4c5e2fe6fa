/*
 * Holds the signed-in user as a lazily loaded singleton cache over a private SharedPreferences
 * entry holding the user as Gson JSON. The first getCurUser loads from preferences through
 * refresh. saveUser, updateCurUser and logout write the cache and preferences together, so later
 * reads skip the disk. All public methods lock the one instance, and isLogin and isVip are derived
 * from the cached user.
 */
package com.landerel.compress.diy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.landerel.compress.diy.App;
import com.landerel.compress.diy.loginAndVip.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the signed-in user, saved as JSON in the "user" preferences.
 */
public final class UserManager {
    private static final String PREFS = "user";
    private static final String KEY_USER = "user";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static UserManager instance;

    private final Gson gson = new Gson();
    private User curUser;
    /**
     * Set once preferences have been read or a user has been written, so a saved null user is not
     * reloaded on every call.
     */
    private boolean loaded;

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized User getCurUser() {
        if (!loaded) {
            refresh();
        }
        return curUser;
    }

    public synchronized void saveUser(User user) {
        curUser = user;
        // Marks the cache as loaded, so a getCurUser right after this does not overwrite it from
        // preferences.
        loaded = true;
        if (user == null) {
            // apply writes in the background, but the cache is already updated, so readers in this
            // process see the change at once.
            prefs().edit().remove(KEY_USER).apply();
        } else {
            prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
        }
    }

    public synchronized void updateCurUser(User user) {
        saveUser(user);
    }

    public synchronized boolean isLogin() {
        return getCurUser() != null;
    }

    /**
     * A member past a readable vipDeadline ("yyyy-MM-dd HH:mm:ss") is no longer VIP.
     */
    public synchronized boolean isVip() {
        User user = getCurUser();
        // Only isVip == 1 counts; 0 or any other value is not VIP.
        if (user == null || user.getIsVip() != 1) {
            return false;
        }
        String deadline = user.getVipDeadline();
        // A VIP with no deadline never expires.
        if (TextUtils.isEmpty(deadline)) {
            return true;
        }
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(deadline);
            // A parsed deadline must still lie in the future; a deadline equal to the current
            // millisecond already counts as expired.
            return end == null || end.getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            // An unreadable deadline leaves the user VIP.
            return true;
        }
    }

    public synchronized void logout() {
        saveUser(null);
    }

    public synchronized void refresh() {
        String json = prefs().getString(KEY_USER, null);
        // An empty or missing entry means no one is signed in.
        curUser = TextUtils.isEmpty(json) ? null : gson.fromJson(json, User.class);
        loaded = true;
    }
}
