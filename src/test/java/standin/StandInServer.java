/*
 * Starts a TvApiServer before each test that holds this as a @Rule and stops it afterwards.
 */
package standin;

import org.junit.rules.ExternalResource;

import java.nio.file.Paths;

/** A test's stand-in server: from stubs/server/data, on the port the standin.port setting gives, around each test. */
public class StandInServer extends ExternalResource {

    public TvApiServer server;

    @Override
    protected void before() throws Exception {
        // The path is relative to the working directory of the test run.
        server = new TvApiServer(Integer.getInteger("standin.port", 8480), Paths.get("stubs/server/data")).start();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
