package com.allevan.android.goevent.goframework.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allevan.android.goevent.goframework.notification.model.notification.AdvancedNotificationItem;
import com.allevan.android.goevent.goframework.notification.model.notification.GCAdvancedNotification;
import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification;
import com.allevan.android.goevent.goframework.notification.model.notification.NotificationItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.Date;

public class NotificationAdapterTest {

    // Set up as GONotificationManager stores its notifications.
    private final Gson baseGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(NotificationItem.class, new NotificationAdapter(baseGson)).create();

    @Test
    public void storedNotificationsComeBackAsTheirKind() {
        GCAdvancedNotification rich = baseGson.fromJson(
                "{\"deliveryUid\":\"77\",\"title\":\"Gates open\",\"date\":\"2022-07-01 18:00:00\",\"body\":\"Welcome\"}",
                GCAdvancedNotification.class);
        GCNotification push = new GCNotification("77", "Gates", null, rich, true);
        push.markSeen();

        NotificationItem read = gson.fromJson(gson.toJson(push, push.getClass()), NotificationItem.class);

        assertEquals(GCNotification.class, read.getClass());
        assertEquals(push, read);
        assertEquals("Gates open", read.getTitle());
        assertEquals(rich.getDate().getTime(), read.getDate());
        assertEquals("Welcome", read.getBody());
        assertEquals(1, read.getType());
        assertTrue(read.getSeen());
        assertTrue(read.getHasDetails());

        AdvancedNotificationItem history = new AdvancedNotificationItem("78", "Test", 1000L, new GCAdvancedNotification(), true);
        NotificationItem readHistory = gson.fromJson(gson.toJson(history, history.getClass()), NotificationItem.class);
        assertEquals(AdvancedNotificationItem.class, readHistory.getClass());
        // Debug sends are kept but not listed, and one with neither body nor link opens nothing.
        assertFalse(readHistory.isDisplayable());
        assertFalse(readHistory.getHasDetails());
    }

    @Test
    public void aPlainPushLinksToItsUrl() {
        GCNotification push = new GCNotification("5", "New set times", "internal://shows", true);

        assertEquals(0, push.getType());
        assertEquals("internal://shows", push.getButtonUrl());
        assertTrue(push.isDisplayable());
        assertTrue(push.getDate() > new Date(0).getTime());
    }
}
