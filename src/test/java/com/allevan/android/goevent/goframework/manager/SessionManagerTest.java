package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.allevan.android.goevent.goframework.authentication.provider.AuthenticationTokenBag;
import com.allevan.android.goevent.goframework.authentication.provider.ShowclixAuthenticationProvider;

import net.pelvevik.androidcolocator.preferences.PreferenceStore;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionManagerTest {

    // The session is a process-wide singleton holding the application it was made with, so each
    // test first drops the one an earlier test's application made.
    @Test
    public void showclixSessionFavouriteChangesAndAccountSync() throws Exception {
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        SessionManager session = SessionManager.getInstance(context);
        assertFalse(session.isLoggedIn());

        AuthenticationTokenBag.depositToken("tok-1", AuthenticationTokenBag.TokenProviderKey.Showclix,
                new PreferenceStore("goevent", context));

        assertTrue(session.isLoggedIn());
        assertEquals(ShowclixAuthenticationProvider.type, session.getAuthenticationType());
        assertEquals("tok-1", session.getAccessToken());

        session.logout();
        assertFalse(session.isLoggedIn());
        assertNull(session.getAccessToken());

        // Favourite changes wait for the next sync.
        assertFalse(session.isSyncDue());
        assertNull(session.favoritesData());

        session.recordFavorite(12, 4, true);
        session.recordFavorite(9, 2, false);

        assertTrue(session.isSyncDue());
        JSONArray sent = new JSONArray(session.favoritesData());
        assertEquals(2, sent.length());
        assertEquals(12, sent.getJSONObject(0).getInt("id"));
        assertEquals("remove", sent.getJSONObject(1).getString("action"));

        session.saveFavorites("[{\"id\":12}]", 1700000000000L);
        assertFalse(session.isSyncDue());

        // The account id comes with the account sync.
        assertEquals(-1, session.getUserId());
        session.setVip(true, true);
        assertTrue(session.hasPendingSync());

        session.setUpid(4411);

        assertEquals(4411, session.getUserId());
        assertTrue(session.hasAccount());
        assertFalse(session.hasPendingSync());
        // GOAccountService sends it back as gc_user_id from the goevent preferences.
        assertEquals("4411", new PreferenceStore("goevent", context).getString("gc_user_id", ""));
    }

    @Test
    public void aFavouriteChangedDuringASyncIsSentWithTheNextSync() throws Exception {
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());

        session.recordFavorite(12, 4, true);
        assertEquals(1, new JSONArray(session.favoritesData()).length());
        // The user adds a favourite while the server's answer is on its way.
        session.recordFavorite(9, 2, true);
        session.saveFavorites("[{\"id\":12}]", 1700000000000L);

        assertTrue(session.isSyncDue());
        JSONArray next = new JSONArray(session.favoritesData());
        assertEquals(1, next.length());
        assertEquals(9, next.getJSONObject(0).getInt("id"));
        assertEquals("add", next.getJSONObject(0).getString("action"));
    }
}
