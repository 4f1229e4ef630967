package net.pelvevik.androidcolocator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.goframework.GOBlurModalActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.weezevent.WeezeventLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InternalLinkRouterTest {

    @Test
    public void rateLinkOpensTheAppsStorePage() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = InternalLinkRouter.resolveInternalLink(context, "internal://rateapp/now");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), intent.getDataString());
    }

    @Test
    public void cashlessLinkOpensTheLoginPageWhileLoggedOut() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = InternalLinkRouter.resolveInternalLink(context, "internal://weezevent/login");
        assertEquals(GOBlurModalActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WeezeventLoginFragment.class.getName(), intent.getStringExtra(GOOneFragmentActivity.EXTRA_FRAGMENT));
    }

    @Test
    public void venueLinkLeavesTheSharedDatabaseOpen() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase database = DatabaseManager.getInstance(context).getDatabase();
        assertNotNull(InternalLinkRouter.resolveInternalLink(context, "internal://venue/1"));
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM Venues", null)) {
            assertTrue(cursor.moveToFirst());
        }
    }
}
