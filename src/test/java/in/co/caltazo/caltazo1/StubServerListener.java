package in.co.caltazo.caltazo1;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the server stand-in before the test run and stops it when the run ends (set in the pom's surefire).
 * With -Dstub.start=false it starts none: the run uses one already running on stub.port (the Launcher).
 */
public class StubServerListener extends RunListener {

    private StubServer mServer;

    @Override
    public void testRunStarted(Description description) {
        if (!Boolean.parseBoolean(System.getProperty("stub.start", "true"))) return;
        mServer = StubServer.start(Integer.getInteger("stub.port", 18089), "src/test/resources/seed.json");
    }

    @Override
    public void testRunFinished(Result result) {
        if (mServer != null) mServer.stop();
    }
}
