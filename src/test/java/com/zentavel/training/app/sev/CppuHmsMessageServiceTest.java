/*
 * Checks the push message service through the push simulator. A "services" step runs the service
 * the push step started. A new token is passed to the host's listener, printed as a "token" line.
 * A received message is logged under tag TAG as its text form. An empty token starts the service
 * but is not passed on.
 */
package com.zentavel.training.app.sev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentavel.training.app.HostTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class CppuHmsMessageServiceTest extends HostTestBase {
    private static final String PUSH = "stub com.huawei.hms.push.HmsPushSimulator.";

    @Test
    public void newTokenReachesTheListenerAndMessagesAreLogged() throws Exception {
        // Each push step is followed by "services" so the started messaging service actually runs
        // before the next step.
        List<String> out = run(PUSH + "newToken [\"token-1\"]", "services",
                PUSH + "sendMessage [\"coach\",{\"title\":\"hi\"}]", "services");
        assertPrinted(out, "  token token-1");
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.contains("RemoteMessage{from=coach, data={title=hi}}")));
    }

    @Test
    public void emptyTokenDoesNotReachTheListener() throws Exception {
        // The service still starts for an empty token. It is only the listener that never hears of
        // it.
        List<String> out = run(PUSH + "newToken [\"\"]", "services");
        assertPrinted(out, "service started .sev.CppuHmsMessageService");
        assertEquals(0, count(out, "  token"));
    }
}
