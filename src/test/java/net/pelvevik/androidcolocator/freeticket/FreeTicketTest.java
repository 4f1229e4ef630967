package net.pelvevik.androidcolocator.freeticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.common.InternalLinkRouter;
import net.pelvevik.androidcolocator.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The link internal://freetickets/ opens the free ticket screen, whose state view follows its view
 * model: not loading, with the project's loading text (110).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeTicketTest {

    @Test
    public void theFreeTicketLinkOpensTheFreeTicketScreen() {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        DatabaseManager.getInstance(app).getDatabase().execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)",
                new Object[]{110, "Loading your ticket"});
        app.resetApplication();

        String link = "internal://freetickets/";
        assertTrue(InternalLinkRouter.hasInternalTarget(app, link));
        Intent intent = InternalLinkRouter.resolveInternalLink(app, link);
        try (ActivityController<GOOneFragmentActivity> controller = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(shown), shown instanceof FreeTicketFragment);
            StatefulView state = shown.getView().findViewById(R.id.stateful_view);
            assertEquals(StatefulView.STATE_EMPTY, state.getState());
            assertEquals("Loading your ticket", String.valueOf(state.getLoadingText()));
        } finally {
            DatabaseManager.getInstance(app).getDatabase().execSQL("DELETE FROM TEXTS WHERE foreign_id = ?", new Object[]{110});
        }
    }
}
