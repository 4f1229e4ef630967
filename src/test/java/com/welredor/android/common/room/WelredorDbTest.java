package com.welredor.android.common.room;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.room.Room;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.subscribers.TestSubscriber;
import net.pelvevik.androidcolocator.eventmodel.CachedEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelredorDbTest {

    private static WelredorDb open(Context context) {
        return Room.databaseBuilder(context, WelredorDb.class, "project.db").allowMainThreadQueries().build();
    }

    private static CachedEvent event(String name, long time) {
        return new CachedEvent(0, "user1", name, new Date(time), "s1", null, Collections.singletonList(7),
                Collections.singletonMap("artist", "A"), "UNPUBLISHED");
    }

    @Test
    public void keepsTheNewestEventsAcrossARestart() {
        Context context = RuntimeEnvironment.getApplication();
        WelredorDb db = open(context);
        TestSubscriber<Integer> unpublished = db.eventDao().countUnpublishedEvents().test();
        db.eventDao().insertWithStrategy(2, event("Login", 1000), event("Favorite", 2000), event("ViewArtist", 3000));
        unpublished.awaitCount(2, io.reactivex.observers.BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000);
        unpublished.assertValueAt(unpublished.valueCount() - 1, 2);
        unpublished.dispose();
        db.close();

        List<CachedEvent> events = open(context).eventDao().getEventsForUser("user1").blockingGet();
        assertEquals(2, events.size());
        assertEquals("Favorite", events.get(0).getName());
        assertEquals(new Date(3000), events.get(1).getTime());
        assertEquals(Collections.singletonList(7), events.get(1).getSegments());
        assertEquals("A", events.get(1).getProperties().get("artist"));
    }
}
