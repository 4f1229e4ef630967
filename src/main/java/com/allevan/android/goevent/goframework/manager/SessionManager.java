package com.allevan.android.goevent.goframework.manager;

import com.allevan.android.goevent.goframework.facebook.FacebookAccountView;
import com.allevan.android.goevent.modules.login.AccountView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.content.SharedPreferences;

import com.allevan.android.goevent.goframework.authentication.provider.AuthenticationTokenBag;
import com.allevan.android.goevent.goframework.authentication.provider.ShowclixAuthenticationProvider;
import com.allevan.android.goevent.goframework.facebook.FacebookManager;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;
import com.facebook.AccessToken;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's account (the "account" service): who is signed in and through which service, the
 * account server's user id, and the favourites waiting to be synced with the account.
 */
public class SessionManager implements GOManager {

    public interface Listener {
        void onSessionChanged();
    }

    /** The auth_type of a Facebook session on the account server. */
    public static final String FACEBOOK_SERVICE_TYPE = "facebook-mobile";

    private static final String KEY_AUTH_TYPE = "auth_type";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_AUTH_USER_ID = "auth_user_id";
    private static final String KEY_GC_USER = "gc_user";
    // PreferenceKeys.gcUserIdKey(): GOAccountService sends it back as gc_user_id
    private static final String KEY_GC_USER_ID = "gc_user_id";
    private static final String KEY_SHARE_FAVORITES = "share_favorites";
    private static final String KEY_FAVORITES_AVAILABLE = "favorites_available";
    private static final String KEY_VIP = "vip";
    private static final String KEY_PENDING_SYNC = "pending_sync";
    private static final String KEY_FAVORITE_CHANGES = "favorite_changes";
    private static final String KEY_FAVORITES = "favorites";
    private static final String KEY_FAVORITES_TIME = "favorites_time";

    private static SessionManager instance;

    private final Context context;
    private final PreferenceStore preferences;
    private final SharedPreferences settings;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final String sessionId = UUID.randomUUID().toString();
    private boolean favoritesUpdated;
    private boolean syncing;
    private int sentChanges;

    private SessionManager(Context context) {
        this.context = context;
        preferences = new PreferenceStore("session", context);
        settings = new PreferenceStore("goevent", context);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The account widget of the right menu. */
    public AccountView getAccountView(Activity activity) {
        return new FacebookAccountView(activity);
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onSessionChanged();
        }
    }

    /** The sign-in service of the session: a Facebook session, or a ticketing token from the e-mail sign-in. */
    public String getAuthenticationType() {
        String type = preferences.getString(KEY_AUTH_TYPE, null);
        if (type == null && AuthenticationTokenBag.getToken(AuthenticationTokenBag.TokenProviderKey.Showclix, settings) != null) {
            return ShowclixAuthenticationProvider.type;
        }
        return type;
    }

    public String getAccessToken() {
        String token = preferences.getString(KEY_ACCESS_TOKEN, null);
        if (token == null && ShowclixAuthenticationProvider.type.equals(getAuthenticationType())) {
            return AuthenticationTokenBag.getToken(AuthenticationTokenBag.TokenProviderKey.Showclix, settings);
        }
        return token;
    }

    public boolean isLoggedIn() {
        String token = getAccessToken();
        return getAuthenticationType() != null && token != null && !token.isEmpty();
    }

    /**
     * The ticketing account was found (its info is stored) but the link that signs in to it has
     * not been verified yet: no ticketing token is in the bag.
     */
    public boolean hasPendingMagicLink() {
        return settings.getString(PreferenceKeys.showclixAccountInfoKey(), null) != null
                && AuthenticationTokenBag.getToken(AuthenticationTokenBag.TokenProviderKey.Showclix, settings) == null;
    }

    /** An account was made on the account server for this user. */
    public boolean hasAccount() {
        return getUserId() != -1;
    }

    /** The account server's id of the user (its upid), -1 before the account is synced. */
    public int getUserId() {
        String upid = preferences.getString(KEY_GC_USER_ID, null);
        if (upid == null || upid.isEmpty()) {
            return -1;
        }
        try {
            return Integer.parseInt(upid);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setUpid(int upid) {
        preferences.edit()
                .putString(KEY_GC_USER_ID, String.valueOf(upid))
                .putBoolean(KEY_PENDING_SYNC, false)
                .apply();
        settings.edit().putString(KEY_GC_USER_ID, String.valueOf(upid)).apply();
        notifyListeners();
    }

    /** The user's id at the sign-in service, or null. */
    public String getAuthUserId() {
        return preferences.getString(KEY_AUTH_USER_ID, null);
    }

    /** The auth_type sent to the account server. */
    public String getServiceType() {
        String type = getAuthenticationType();
        if (type == null || type.equals(FACEBOOK_SERVICE_TYPE)) {
            return FACEBOOK_SERVICE_TYPE;
        }
        return type;
    }

    /** The auth_token sent to the account server: the session's token and user as JSON, or null. */
    public String getGcUserJSON() {
        return preferences.getString(KEY_GC_USER, null);
    }

    public String getSessionId() {
        return sessionId;
    }

    /** Signs in through Facebook; the session follows once Facebook reports the user connected. */
    public void login(Activity activity) {
        FacebookManager.login(activity, new FacebookManager.Callbacks() {
            @Override
            public void onLoginStarted(Context context) {
            }

            @Override
            public void onLoginCancelled(Context context) {
            }

            @Override
            public void onLoginFailed(Context context) {
            }

            @Override
            public void onLoginCompleted(Context context) {
                updateLoginState(true, true);
            }
        });
    }

    /**
     * Takes the Facebook session as the account's session when logged in (with an account sync
     * pending if asked), or drops the session.
     */
    public void updateLoginState(boolean loggedIn, boolean syncAccount) {
        AccessToken token = loggedIn && FacebookManager.isLoggedIn() ? AccessToken.getCurrentAccessToken() : null;
        if (token == null) {
            clearSession();
            return;
        }
        JSONObject user = new JSONObject();
        try {
            user.put("access_token", token.getToken());
            user.put("user_id", token.getUserId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences.edit()
                .putString(KEY_AUTH_TYPE, FACEBOOK_SERVICE_TYPE)
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_AUTH_USER_ID, token.getUserId())
                .putString(KEY_GC_USER, user.toString())
                .putBoolean(KEY_PENDING_SYNC, syncAccount)
                .apply();
        notifyListeners();
        startSync();
    }

    /** The favourites sync: the account first when it waits, then the favourites both ways. */
    private void startSync() {
        context.startService(new Intent(context, FavoritesSyncService.class));
    }

    /** Only a Facebook session can be renewed; the SDK refreshes its token. */
    public boolean canRefresh() {
        return FACEBOOK_SERVICE_TYPE.equals(getAuthenticationType()) && FacebookManager.isLoggedIn();
    }

    /** Forgets the session and the account; the favourites not yet synced stay. */
    public void clearSession() {
        preferences.edit()
                .remove(KEY_AUTH_TYPE)
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_AUTH_USER_ID)
                .remove(KEY_GC_USER)
                .remove(KEY_GC_USER_ID)
                .remove(KEY_PENDING_SYNC)
                .remove(KEY_VIP)
                .apply();
        settings.edit().remove(KEY_GC_USER_ID).apply();
        notifyListeners();
    }

    /** Signs out: the session and the ticketing token go. */
    public void logout() {
        AuthenticationTokenBag.removeToken(AuthenticationTokenBag.TokenProviderKey.Showclix, settings);
        clearSession();
    }

    public boolean isFavSharingEnabled() {
        return preferences.getBoolean(KEY_SHARE_FAVORITES, false);
    }

    public void setShareFavorites(boolean shareFavorites) {
        preferences.edit().putBoolean(KEY_SHARE_FAVORITES, shareFavorites).apply();
    }

    /** Whether the user's friends share their favourites. */
    public void setFavoritesAvailable(boolean available) {
        preferences.edit().putBoolean(KEY_FAVORITES_AVAILABLE, available).apply();
    }

    /** Favourites are kept on the web once the account exists. */
    public boolean isWebSyncEnabled() {
        return isLoggedIn() && hasAccount();
    }

    /** VIP favourites need Facebook. */
    public boolean isVipEnabled() {
        return FacebookManager.isEnabled();
    }

    public boolean isVipAvailable() {
        return isVipEnabled() && FacebookManager.isLoggedIn();
    }

    public boolean isVip() {
        return preferences.getBoolean(KEY_VIP, false);
    }

    /** Sets the VIP choice; with sync, the account is synced again to send it. */
    public void setVip(boolean vip, boolean sync) {
        SharedPreferences.Editor editor = preferences.edit().putBoolean(KEY_VIP, vip);
        if (sync) {
            editor.putBoolean(KEY_PENDING_SYNC, true);
        }
        editor.apply();
        notifyListeners();
    }

    public boolean getFavoritesUpdated() {
        return favoritesUpdated;
    }

    public void setFavoritesUpdated(boolean favoritesUpdated) {
        this.favoritesUpdated = favoritesUpdated;
    }

    /** Keeps a favourite added or removed, to be sent with the next favourites sync. */
    public synchronized void recordFavorite(int objectId, int objectType, boolean added) {
        JSONArray changes = favoriteChanges();
        try {
            JSONObject change = new JSONObject();
            change.put("id", objectId);
            change.put("type", objectType);
            change.put("action", added ? "add" : "remove");
            change.put("time", System.currentTimeMillis() / 1000);
            changes.put(change);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences.edit().putString(KEY_FAVORITE_CHANGES, changes.toString()).apply();
        if (isLoggedIn()) {
            startSync();
        }
    }

    /** The favourite changes not yet sent, as JSON, or null when there are none. */
    public synchronized String favoritesData() {
        JSONArray changes = favoriteChanges();
        sentChanges = changes.length();
        return changes.length() > 0 ? changes.toString() : null;
    }

    /** Keeps the server's favourites and their reference time; the changes sent are done. */
    public synchronized void saveFavorites(String favorites, long referenceTime) {
        JSONArray changes = favoriteChanges();
        JSONArray unsent = new JSONArray();
        for (int i = sentChanges; i < changes.length(); i++) {
            unsent.put(changes.opt(i));
        }
        sentChanges = 0;
        SharedPreferences.Editor prefsEditor = preferences.edit()
                .putString(KEY_FAVORITES, favorites)
                .putLong(KEY_FAVORITES_TIME, referenceTime);
        if (unsent.length() > 0) {
            prefsEditor.putString(KEY_FAVORITE_CHANGES, unsent.toString());
        } else {
            prefsEditor.remove(KEY_FAVORITE_CHANGES);
        }
        prefsEditor.apply();
        favoritesUpdated = true;
        notifyListeners();
        if (unsent.length() == 0) {
            new Handler(Looper.getMainLooper()).post(() -> applyFavorites(favorites));
        }
    }

    /** The account's favourites ([{"id":..,"type":..}]) become the device's, replacing the others. */
    private void applyFavorites(String favorites) {
        JSONArray list;
        try {
            list = new JSONArray(favorites == null ? "" : favorites);
        } catch (JSONException e) {
            return;
        }
        GOFavoriteManager.Editor editor = GOFavoriteManager.getInstance(context).edit();
        editor.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject favorite = list.optJSONObject(i);
            if (favorite != null) {
                editor.queue(favorite.optInt("type", -1), favorite.optInt("id"));
            }
        }
        editor.commit();
    }

    /** When the favourites last changed: the latest change not yet sent, else the last sync's reference time (0 if never). */
    public synchronized long getFavoritesTime() {
        JSONArray changes = favoriteChanges();
        if (changes.length() > 0) {
            return changes.optJSONObject(changes.length() - 1).optLong("time") * 1000;
        }
        return preferences.getLong(KEY_FAVORITES_TIME, 0);
    }

    /** A sync is due while favourite changes wait to be sent. */
    public synchronized boolean isSyncDue() {
        return favoriteChanges().length() > 0;
    }

    private JSONArray favoriteChanges() {
        try {
            return new JSONArray(preferences.getString(KEY_FAVORITE_CHANGES, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The account itself waits to be synced (after a login or a VIP change). */
    public boolean hasPendingSync() {
        return preferences.getBoolean(KEY_PENDING_SYNC, false);
    }

    public boolean isSyncAllowed() {
        return isLoggedIn();
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public void stopSyncing() {
        syncing = false;
    }
}
