package com.allevan.android.goevent.gcframework.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GCDetachableResultReceiverTest {

    @Test
    public void resultsReachOnlyTheAttachedReceiver() {
        List<Integer> codes = new ArrayList<>();
        GCDetachableResultReceiver receiver = new GCDetachableResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((code, data) -> codes.add(code));
        receiver.send(48879, Bundle.EMPTY);
        ShadowLooper.idleMainLooper();
        receiver.setReceiver(null);
        receiver.send(51966, Bundle.EMPTY);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(48879), codes);
    }
}
