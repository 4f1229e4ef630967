package com.allevan.android.goevent.modules.base.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.TidalService;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TidalServiceTest {

    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> results = new ArrayList<>();

    private void load(String url) {
        Intent intent = new Intent();
        intent.putExtra("com.allevan.android.goevent.args.AUDIO_URL", url);
        intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
                results.add(resultData);
            }
        });
        Robolectric.buildService(TidalService.class).create().get().onHandleIntent(intent);
    }

    @Test
    public void aLinkOfNoTidalKindFinishesWithNoTracks() {
        load("https://example.com/album/1");
        assertEquals(List.of(48879, 51966), codes);
        assertTrue(results.get(1).getParcelableArrayList("com.allevan.android.goevent.service.RESULT").isEmpty());
    }

    @Test
    public void aFailingCallIsReportedAsAnError() throws Exception {
        ProxySelector original = ProxySelector.getDefault();
        // A local proxy that hangs up at once stands for an unreachable Tidal API
        try (ServerSocket proxy = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Thread refuser = new Thread(() -> {
                try {
                    while (true) {
                        proxy.accept().close();
                    }
                } catch (Exception ignored) {
                }
            });
            refuser.start();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(java.net.URI uri) {
                    return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getInetAddress(), proxy.getLocalPort())));
                }

                @Override
                public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException ioe) {
                }
            });
            load("https://tidal.com/browse/album/42");
        } finally {
            ProxySelector.setDefault(original);
        }
        assertEquals(List.of(48879, 57005), codes);
        assertTrue(results.get(1).containsKey("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION"));
    }
}
