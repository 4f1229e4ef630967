package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.pelvevik.androidcolocator.config.ContentTypes.FestivalState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigManager2Test {

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static FestivalState stateFor(ConfigManager2 config, int startOffset, int endOffset) throws Exception {
        config.load(new JSONObject().put("general_date_start", day(startOffset)).put("general_date_end", day(endOffset)));
        return config.getState();
    }

    @Test
    public void namedValuesAndTheFestivalStateFollowTheConfig() throws Exception {
        ConfigManager2 config = ConfigManager2.getInstance(RuntimeEnvironment.getApplication());
        config.load(new JSONObject("{\"left_menu_open\": true, \"whatson_time_range\": 90, \"radio_url\": \"http://radio\"}"));
        assertTrue(config.getBoolean("left_menu_open"));
        assertEquals(90, config.getInt("whatson_time_range"));
        assertEquals("http://radio", config.getString("radio_url"));
        assertFalse(config.getBoolean("batterycharging_enabled"));
        assertEquals("", config.getString("playlist_url"));
        assertEquals(FestivalState.Before, config.getState());

        assertEquals(FestivalState.Before, stateFor(config, 1, 3));
        assertEquals(FestivalState.During, stateFor(config, -1, 1));
        assertEquals(FestivalState.During, stateFor(config, -2, 0));
        assertEquals(FestivalState.After, stateFor(config, -3, -1));
    }
}
