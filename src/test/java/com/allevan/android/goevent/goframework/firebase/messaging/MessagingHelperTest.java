package com.allevan.android.goevent.goframework.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagingHelperTest {

    @Test
    public void reminderAlarmsCarryTheScheduleUriAndAreAllCancelled() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        MessagingHelper.setAlarm(context, "shows", 12, 5000L);
        MessagingHelper.setAlarm(context, "performances", 7, 6000L);

        assertEquals(2, alarms.getScheduledAlarms().size());
        Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("content://com.allevan.android.summerfest.schedule/shows/12", intent.getDataString());
        assertEquals("com.allevan.android.goevent.goframework.receiver.AlertReceiver", intent.getComponent().getClassName());

        MessagingHelper.cancelAlarms(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
