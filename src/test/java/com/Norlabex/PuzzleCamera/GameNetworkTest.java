package com.Norlabex.PuzzleCamera;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GameNetworkTest {

    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aReportReachesTheServerWithTheDeviceDetailsAndTheMessage() throws Exception {
        try (Reports reports = new Reports()) {
            new GameNetwork(RuntimeEnvironment.getApplication()).sendMessage(RuntimeEnvironment.getApplication(),
                    GameNetworkConst.INFO_MSG_TYPE, "START GAME  (Random 3X3)", "GameView");
            Map<String, String> report = reports.await("START GAME  (Random 3X3)");
            assertEquals("1", report.get("MSG_TYPE"));
            assertEquals("GameView", report.get("CLASS_NAME"));
            assertEquals("PuzzleCamera", report.get("GAME_NAME"));
            assertEquals("1.6", report.get("VERSION_NAME"));
            assertEquals("5a17e3c0d4b2f6a1", report.get("MAC_ADDRESS_DUMMY"));
            assertEquals(DeviceHwInfo.strAndroidRelease, report.get("ANDROID_RELEASE"));

            // the next report goes through the same queue: it starts no threads of its own
            long running = dispatchers();
            new GameNetwork(RuntimeEnvironment.getApplication()).sendMessage(RuntimeEnvironment.getApplication(),
                    GameNetworkConst.INFO_MSG_TYPE, "GAME ENDED  Port", "GameView");
            reports.await("GAME ENDED  Port");
            assertEquals(running, dispatchers());
        }
    }
}
