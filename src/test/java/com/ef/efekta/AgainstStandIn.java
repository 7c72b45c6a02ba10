package com.ef.efekta;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;

/** A test of the app against the stand-in server, started for each test on its own copy of the data. */
public abstract class AgainstStandIn {
    /**
     * The folder and the data in it are deleted after each test, so a case set up by one test
     * never reaches the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** This test's copy of the stand-in's data, which a test may change to set a case up. */
    protected File data;
    protected StubServer server;

    @Before
    public void startStandIn() throws IOException {
        data = folder.newFolder("data");
        server = StandIn.start(data);
    }

    @After
    public void stopStandIn() {
        // What the app's @Background work posts to the main looper after its test would run as
        // the next test starts.
        StandIn.waitForBackgroundWork();
        server.stop();
    }
}
