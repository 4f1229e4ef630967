package com.allevan.android.goevent.gcframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DateFormatterTest {

    private static Date at(int day, int hour, int minute) {
        return new GregorianCalendar(2022, Calendar.JUNE, day, hour, minute).getTime();
    }

    @Test
    public void daysAndTimesAreComparedAndJoined() {
        assertTrue(DateFormatter.isSameDay(at(23, 0, 5), at(23, 23, 59)));
        assertFalse(DateFormatter.isSameDay(at(23, 23, 59), at(24, 0, 0)));
        assertFalse(DateFormatter.isSameDay(null, at(24, 0, 0)));
        assertTrue(DateFormatter.isSameDay(DateFormatter.addDays(at(30, 22, 0), 1), new GregorianCalendar(2022, Calendar.JULY, 1, 9, 0).getTime()));
        assertEquals(at(24, 18, 30), DateFormatter.combineDateAndTime(at(24, 3, 0), at(1, 18, 30)));
        assertEquals(0, DateFormatter.millisOf(null));
    }

    @Test
    public void timesFollowTheDeviceClockSetting() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("18:30", DateFormatter.format(context, DateFormatter.Format.HHmm, at(24, 18, 30)));
        assertEquals("18:30 - 19:45", DateFormatter.formatTimeRange(context, at(24, 0, 0), at(24, 18, 30), at(24, 0, 0), at(24, 19, 45), at(24, 0, 0)));
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertTrue(DateFormatter.format(context, DateFormatter.Format.HHmm, at(24, 18, 30)).startsWith("6:30"));
    }
}
