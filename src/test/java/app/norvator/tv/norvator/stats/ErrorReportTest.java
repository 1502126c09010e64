package app.norvator.tv.norvator.stats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.List;

import standin.AppHost;
import standin.TvApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Failed calls of the TV API client reach the server as one batch of error reports, after the report interval. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    private TvApiServer server;
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new TvApiServer(Integer.getInteger("standin.port", 8480), Paths.get("stubs/server/data")).start();
        host.launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void failedLoginsReachTheServerAsOneBatchOnceTheIntervalHasPassed() throws Exception {
        host.step("tap User name and password");
        host.step("type login_edit_text anna");
        host.step("type password_edit_text wrong");
        host.step("tap login_button");
        host.step("tap login_button");
        host.step("wait 59000");
        assertTrue(server.errorReports().isEmpty());

        host.step("wait 1000");
        List<String> reports = server.errorReports();
        assertEquals(1, reports.size());
        assertEquals(2, reports.get(0).split("\"source\":\"/login\",\"code\":401").length - 1);
    }
}
