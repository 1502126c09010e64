package app.norvator.tv.norvator.details;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.login.splash.SplashActivity;
import app.norvator.tv.norvator.playback.chromecast.PhantomPlayerActivity;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;
import standin.AppHost;
import standin.TvApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The asset details screen, opened as the Cast notification and the field search open it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private TvApiServer server;
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new TvApiServer(8480, Paths.get("stubs/server/data")).start();
        host.launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private List<String> screen() {
        return texts(host.top().getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void detailsShowTheAssetAndItsRowBookmarkOnTheServerAndLoadTheRowsNextPage() throws Exception {
        host.step("details vod-1");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        List<String> shown = screen();
        assertTrue(shown.containsAll(List.of("The Harbour", "A film about a harbour town.", "Bookmark", "More to watch", "More")));
        assertFalse(shown.contains("Night Train"));

        host.step("tap Bookmark");
        assertTrue(screen().contains("Bookmarked"));
        host.step("tap More");
        assertTrue(screen().containsAll(List.of("Night Train", "Winter Coast")));

        // back with one asset shown leaves the screen; the bookmark stays on the server
        host.step("back");
        assertFalse(host.top() instanceof TvApiDetailsActivity);
        host.step("details vod-1");
        assertTrue(screen().contains("Bookmarked"));
        host.step("tap Bookmarked");
        assertTrue(screen().contains("Bookmark"));
    }

    @Test
    public void anAssetTheServerDoesNotKnowClosesTheDetails() throws Exception {
        host.step("details vod-404");
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void fieldSearchListsTheMatchingTitlesAndATapOpensItsDetails() throws Exception {
        host.step("search actor Mara Visser");
        List<String> shown = screen();
        assertTrue(shown.containsAll(List.of("Mara Visser", "The Harbour", "Night Train")));
        assertFalse(shown.contains("Winter Coast"));

        host.step("tap Night Train");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        assertTrue(screen().contains("A journey by night."));
    }

    @Test
    public void aFieldSearchWithoutMatchesSaysSo() throws Exception {
        host.step("search director Nobody");
        assertTrue(screen().contains("Nothing in Movies right now."));
    }

    @Test
    public void theCastNotificationWithNothingCastOpensTheSplash() {
        Activity phantom = Robolectric.buildActivity(PhantomPlayerActivity.class).setup().get();
        assertTrue(phantom.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
