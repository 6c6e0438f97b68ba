/*
 * Runs start and stop service tasks built from JSON against a throwaway init.d script and records
 * what they report through a fake task manager. The script appends its first argument to a log
 * file, so the log shows which commands reached it and in what order.
 */
package net.taldatec.rc.beans.payload;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.Gson;

/**
 * Needs root and Debian's service: writes a small init.d script of its own.
 */
public class RcpServiceControlTest {

    private static final String NAME = "rcagent-test-service";
    private static final File SCRIPT = new File("/etc/init.d", NAME);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the manager below; each entry is session id, payload id and message joined by
     * spaces.
     */
    private final List<String> progress = new ArrayList<String>();
    private final List<RcpTask> ended = new ArrayList<RcpTask>();

    private final IRcTaskManager manager = new IRcTaskManager() {
        @Override
        public void reportProgress(String destSessionId, Integer payloadId, String message) {
            progress.add(destSessionId + " " + payloadId + " " + message);
        }

        @Override
        public void rcpTaskEnded(RcpTask rcpTask) {
            ended.add(rcpTask);
        }
    };

    /**
     * Deletes the script after each test; on a missing file delete just returns false.
     */
    @After
    public void removeScript() {
        SCRIPT.delete();
    }

    @Test
    public void startsAndStopsTheServiceNamedInThePayload() throws Exception {
        File log = folder.newFile("service.log");
        // The script echoes its action, start or stop, into the log.
        Files.write(SCRIPT.toPath(), ("#!/bin/sh\necho \"$1\" >> " + log.getAbsolutePath() + "\n").getBytes());
        SCRIPT.setExecutable(true);

        // Gson sets serviceName directly on the field, since the payload class offers no setter.
        run(new Gson().fromJson("{\"serviceName\":\"" + NAME + "\"}", RcpStartService.class));
        run(new Gson().fromJson("{\"serviceName\":\"" + NAME + "\"}", RcpStopService.class));

        assertEquals(Arrays.asList("s1 7 starting " + NAME, "s1 7 started " + NAME,
                "s1 7 stopping " + NAME, "s1 7 stopped " + NAME), progress);
        // Each run reports its end once, so two runs give two ended tasks.
        assertEquals(2, ended.size());
        assertEquals(Arrays.asList("start", "stop"), Files.readAllLines(log.toPath()));
    }

    @Test
    public void reportsThatAServiceThatIsNotThereFailedToStart() {
        run(new Gson().fromJson("{\"serviceName\":\"no-such-service\"}", RcpStartService.class));

        // A missing service gives a failure message instead of an exception, and the task still
        // ends.
        assertEquals(Arrays.asList("s1 7 starting no-such-service", "s1 7 failed to start no-such-service"), progress);
        assertEquals(1, ended.size());
    }

    /**
     * Every task gets the same manager, session s1 and payload id 7, which is why each progress
     * line begins with s1 7; run executes on the calling thread.
     */
    private void run(RcpTask task) {
        task.setRcTaskManager(manager);
        task.setToSessionId("s1");
        task.setPayloadId(7);
        task.run();
    }
}
