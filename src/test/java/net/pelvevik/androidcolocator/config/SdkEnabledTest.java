package net.pelvevik.androidcolocator.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welredor.android.config.api.model.SdkConfiguration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SdkEnabledTest {

    @Test
    public void ruleMatchingEveryNamedFieldSwitchesTheSdkOff() {
        Map<String, String> rule = new HashMap<>();
        rule.put("manufacturer", "Acme");
        rule.put("app_version", "2.0");
        SdkConfiguration config = new SdkConfiguration(100, 10, 3600, 5, 10, 1800, 3600, Collections.emptyList(),
                100, 100, 60, 100, 1000, true, Collections.singletonList(rule));
        assertFalse(SdkEnabledKt.isSdkEnabled("Acme", "14", "app", "2.0", "1.4.2", config));
        assertTrue(SdkEnabledKt.isSdkEnabled("Acme", "14", "app", "2.1", "1.4.2", config));
    }
}
