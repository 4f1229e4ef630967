package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderManagerTest {

    @Test
    @Config(qualifiers = "en")
    public void remindersAreOffUntilADelayIsSet() {
        Context context = RuntimeEnvironment.getApplication();
        ReminderManager reminders = ReminderManager.getInstance(context);
        assertFalse(reminders.isEnabled());
        assertFalse(SettingsManager.getInstance(context).areAlertsEnabled());

        reminders.setReminderTime(90);

        assertTrue(SettingsManager.getInstance(context).areAlertsEnabled());
        assertEquals("1 hour, 30 minutes", ReminderManager.formatReminder(context, reminders.getReminderTime()));
        assertEquals("15 minutes", ReminderManager.formatReminder(context, 15));
    }
}
