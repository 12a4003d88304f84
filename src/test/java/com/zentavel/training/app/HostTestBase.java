/*
 * Base for the host-driven tests: each test gets a new Host, feeds it command lines through run,
 * and checks the printed slice with assertPrinted and count. pairAndBind leaves a watch paired,
 * connected and bound under MAC and UUID, which the device and query tests need before their own
 * calls.
 */
package com.zentavel.training.app;

import static org.junit.Assert.assertTrue;

import com.zentavel.training.app.example.Host;
import com.zentavel.training.server.AppServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the modules through the example host, as the uni-app runtime would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected static final String MAC = "AA:BB:CC:DD:EE:01";
    protected static final String UUID = "8db83001-4f14-365e-8884-014f237aaf29";
    /**
     * Recreated before every test, so call numbers in answers start again at 1.
     */
    protected Host host;

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    /** Runs the lines and returns what they printed. */
    protected List<String> run(String... lines) throws Exception {
        int from = host.output().size();
        for (String line : lines) {
            host.run(line);
        }
        // Copied because subList is only a view of the host's output, which keeps growing as later
        // lines run.
        return new ArrayList<>(host.output().subList(from, host.output().size()));
    }

    /** A watch nearby, paired through DeviceModule, and bound for the other jobs. */
    protected void pairAndBind() throws Exception {
        run("DeviceModule.init {}",
                "stub com.huawei.health.industry.client.SimulatedWatches.placeNearby [\"Watch GT\",\"" + MAC + "\",\"SN1\",\"1.0\"]",
                "DeviceModule.addDevice {\"mac\":\"" + MAC + "\"}", "grant",
                "DeviceModule.bindDevice {\"uuid\":\"" + UUID + "\",\"deviceMac\":\"" + MAC + "\"}");
    }

    /** The app's server stand-in on a free port; the JSON of a signed-in user naming it. */
    protected static String user() throws Exception {
        return "{\"userId\":\"u1\",\"token\":\"t1\",\"serverUrl\":\"" + AppServer.start(0) + "\"}";
    }

    /** Lets the host run until the server has kept n posts (or a while has passed); returns them. */
    protected List<String> awaitPosts(int n) throws Exception {
        // At most 30 quiet periods, so a missing post ends the wait instead of hanging; callers
        // check the size themselves.
        for (int i = 0; i < 30 && AppServer.posts().size() < n; i++) {
            host.waitForQuiet();
        }
        return AppServer.posts();
    }

    protected static void assertPrinted(List<String> output, String expected) {
        for (String line : output) {
            if (line.contains(expected)) {
                return;
            }
        }
        // Fails with the searched text and the whole slice in the message.
        assertTrue("no line with " + expected + " in " + output, false);
    }

    protected static long count(List<String> output, String expected) {
        return output.stream().filter(line -> line.contains(expected)).count();
    }
}
