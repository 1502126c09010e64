/*
 * Checks that error reports are batched. Two failed logins are made right after launch, then time
 * is advanced in two waits, and the reports the server received are read after each wait. The
 * first wait stops short of the report interval and the second crosses it, so the test fixes both
 * that nothing is sent early and that both failures arrive in one report.
 */
package app.norvator.tv.norvator.stats;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.AppHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Failed calls of the TV API client reach the server as one batch of error reports, after the report interval. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    @Test
    public void failedLoginsReachTheServerAsOneBatchOnceTheIntervalHasPassed() throws Exception {
        host.step("tap User name and password");
        host.step("type login_edit_text anna");
        host.step("type password_edit_text wrong");
        host.step("tap login_button");
        // Tapping login twice with the wrong password gives two failed login calls.
        host.step("tap login_button");
        // the first failure was about 4 s ago (each step lets about 2 s pass): 56 s, then 66 s
        host.step("wait 50000");
        assertTrue(standIn.server.errorReports().isEmpty());

        host.step("wait 10000");
        List<String> reports = standIn.server.errorReports();
        assertEquals(1, reports.size());
        // Splitting the one report on the source and code of a failed login gives one more piece
        // than there are matches, so 2 means both failures are inside it.
        assertEquals(2, reports.get(0).split("\"source\":\"/login\",\"code\":401").length - 1);
    }
}
