/*
 * Runs a calls file as one JUnit test under the Robolectric runner, so every line executes inside
 * a simulated Android process. main stores the file path in the calls system property, runs the
 * test, prints each failure trace and exits with 0 on success or 1 on failure.
 */
package com.zentavel.training.app.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs a calls file through {@link Host} under Robolectric.
 * {@code mvn -q test-compile exec:exec -Dcalls=examples/device.calls}
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static void main(String[] args) {
        // The test reads the path back from this property; args[0] must be present or main fails
        // before any test runs.
        System.setProperty("calls", args[0]);
        Result result = new JUnitCore().run(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // One Host serves every line, so modules, services and printed output carry over from one
        // line to the next.
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            host.run(line);
        }
    }
}
