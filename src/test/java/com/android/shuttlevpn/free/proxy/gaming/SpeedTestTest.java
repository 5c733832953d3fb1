/*
 * Runs the speed test screen, reached from MainActivity's speed-test button, against the local
 * server. A run fills in latency in whole milliseconds and download speed with two decimals. With
 * the server stopped, latency shows the unreachable message and the speed stays empty.
 */
package com.android.shuttlevpn.free.proxy.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpeedTestTest extends AppTest {

    @Test
    public void showsLatencyAndSpeedOrThatTheServerIsDown() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.btnSpeedTest).performClick();
        speedtest.MainActivity test = follow(main, speedtest.MainActivity.class);
        test.findViewById(R.id.btnStartTest).performClick();
        waitFor(() -> !text(test, R.id.txtSpeed).isEmpty());
        assertTrue(text(test, R.id.txtLatency), text(test, R.id.txtLatency).matches("Latency: \\d+ ms"));
        assertTrue(text(test, R.id.txtSpeed), text(test, R.id.txtSpeed).matches("Download: \\d+\\.\\d\\d Mbps"));

        backend.stop();
        test.findViewById(R.id.btnStartTest).performClick();
        // Waits on latency here because a failed run leaves the speed text empty.
        waitFor(() -> !text(test, R.id.txtLatency).isEmpty());
        assertEquals(context().getString(R.string.server_unreachable), text(test, R.id.txtLatency));
        assertEquals("", text(test, R.id.txtSpeed));
    }
}
