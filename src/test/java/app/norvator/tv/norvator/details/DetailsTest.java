/*
 * Opens the asset details screen from home and directly by id, as the Cast notification does, then
 * checks its texts, the bookmark the server keeps, row paging, genre lists and the error for an
 * unknown id. It also holds helpers the other test classes reuse: texts() collects visible text
 * from a view tree, screen(host) applies it to the top activity's window, and logInHome() does the
 * password login. Several tests skip login and use the details step right after launch. The last
 * test builds PhantomPlayerActivity on its own with Robolectric, outside AppHost.
 */
package app.norvator.tv.norvator.details;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.norvator.tv.norvator.login.splash.SplashActivity;
import app.norvator.tv.norvator.playback.chromecast.PhantomPlayerActivity;
import app.norvator.tv.norvator.tvapi.TVApiMainActivity;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;
import standin.AppHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The asset details screen, opened from home and as the Cast notification opens it, and the field search, against the stand-in standIn.server. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    /**
     * Depth-first walk that appends the text of every visible TextView, buttons included as they
     * extend TextView, and returns the same list it was given so callers can keep appending. A
     * view that is not VISIBLE is skipped with all its children, so text inside a hidden container
     * never counts even when the inner views are visible.
     */
    public static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private List<String> screen() {
        return screen(host);
    }

    /** Logs in and closes the Play-services notice, leaving home. */
    public static void logInHome(AppHost host) throws Exception {
        // Runs only after launch, from the screen that offers the login choices; the last OK
        // closes the notice shown over home.
        host.step("tap User name and password");
        host.step("type login_edit_text anna");
        host.step("type password_edit_text secret1");
        host.step("tap login_button");
        host.step("tap OK");
    }

    public static List<String> screen(AppHost host) {
        // Reads only the top activity's decor view; a dialog has a window of its own, which is why
        // HomeTest.shown adds the dialog's texts separately.
        return texts(host.top().getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void homeOpensDetailsWithTheAssetAndItsRowThatBookmarkOnTheServerAndLoadTheRowsNextPage() throws Exception {
        logInHome(host);
        host.step("tap The Harbour");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        List<String> shown = screen();
        assertTrue(shown.containsAll(List.of("The Harbour", "A film about a harbour town.", "Bookmark", "More to watch", "More")));
        // Night Train must be absent before More is tapped, so its appearance afterwards shows
        // that More loaded the row's next page.
        assertFalse(shown.contains("Night Train"));

        host.step("tap Bookmark");
        assertTrue(screen().contains("Bookmarked"));
        host.step("tap More");
        assertTrue(screen().containsAll(List.of("Night Train", "Winter Coast")));

        // back with one asset shown leaves the screen; the bookmark stays on the server, as the
        // Cast notification's way in shows
        host.step("back");
        assertTrue(host.top() instanceof TVApiMainActivity);
        host.step("details vod-1");
        assertTrue(screen().contains("Bookmarked"));
        host.step("tap Bookmarked");
        assertTrue(screen().contains("Bookmark"));
    }

    @Test
    public void aChannelsDetailsShowWhatIsOnNowAndItsRecordingStaysOnTheServer() throws Exception {
        List<String> titles = List.of("Morning News", "Weather", "The Harbour", "Talk of the Day", "Evening News", "Late Film");
        // Same guard against the hour turning during the step: at 09:xx, 9 % 6 = 3 gives Talk of
        // the Day, and at 10:xx, 10 % 6 = 4 gives Evening News, so either is accepted.
        String onBefore = titles.get(java.time.LocalTime.now().getHour() % 6);
        host.step("details ch-1");
        String onNow = titles.get(java.time.LocalTime.now().getHour() % 6); // the same unless the hour turned
        assertTrue(screen().containsAll(List.of("Norvator 1", "Record", "Remind me")));
        assertTrue(screen().contains(onNow) || screen().contains(onBefore));

        // Recording, leaving and reopening the same channel by id must still show Recorded, so the
        // state comes back from the server rather than from the closed screen.
        host.step("tap Record");
        assertTrue(screen().contains("Recorded"));
        host.step("back");
        host.step("details ch-1");
        assertTrue(screen().contains("Recorded"));
    }

    @Test
    public void anAssetTheServerDoesNotKnowSaysSoAndClosesTheDetails() throws Exception {
        logInHome(host);
        // The server does not know vod-404, so the details show an error, and OK must close them
        // and return to home.
        host.step("details vod-404");
        assertTrue(screen().contains("This title is not available"));
        host.step("tap OK");
        assertTrue(host.top() instanceof TVApiMainActivity);
    }

    @Test
    public void aGenreOfTheDetailsListsItsTitlesAndATapOpensTheirDetails() throws Exception {
        // The genre list holds only that genre's titles, and tapping one of them opens its own
        // details with its description.
        host.step("details vod-1");
        host.step("tap Drama");
        List<String> shown = screen();
        assertTrue(shown.containsAll(List.of("The Harbour", "Winter Coast")));
        assertFalse(shown.contains("Night Train"));

        host.step("tap Winter Coast");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        assertTrue(screen().contains("Storms on the northern shore."));
    }

    @Test
    public void theCastNotificationWithNothingCastOpensTheSplash() {
        // With nothing being cast, the activity finishes during setup, and the next activity it
        // started must be the splash.
        Activity phantom = Robolectric.buildActivity(PhantomPlayerActivity.class).setup().get();
        assertTrue(phantom.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
