/*
 * Walks home's component pages and its More tab, the screens they lead to, the consent and survey
 * prompts, the parental PIN lockout and the tab icons. It also holds shared helpers: logIn() for
 * accounts whose extra dialogs the caller handles, shown() for the screen plus any dialog over it,
 * and get() for reading a server route directly. Tests drive the app through AppHost step commands
 * and compare visible texts, the top activity's class, or raw JSON from get(). The PIN test
 * depends on a wait step that lets a countdown run out, and the icon test draws into a Robolectric
 * canvas to read colours.
 */
package app.norvator.tv.norvator.home;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.norvator.tv.norvator.gdpr.GdprConfigureActivity;
import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity;
import app.norvator.tv.norvator.pvr.storage.StorageActivity;
import app.norvator.tv.norvator.tvapi.TVApiMainActivity;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity;
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineGuideActivity;
import app.norvator.tv.norvator.webpage.WebPageActivity;
import nl.wellaria.tnd.R;
import standin.AppHost;
import standin.StandInServer;

import app.norvator.tv.norvator.details.DetailsTest;

import static app.norvator.tv.norvator.details.DetailsTest.logInHome;
import static app.norvator.tv.norvator.details.DetailsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Home's pages, its More tab and the screens it leads to, against the stand-in server's device profile. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    /** Logs in as [user], closing no notice. */
    public static void logIn(AppHost host, String user, String password) throws Exception {
        // Unlike DetailsTest.logInHome it stops after the login tap, leaving any notice, consent
        // question or picker for the caller.
        host.step("tap User name and password");
        host.step("type login_edit_text " + user);
        host.step("type password_edit_text " + password);
        host.step("tap login_button");
    }

    /** The texts on the screen and in the dialog shown over it. */
    public static List<String> shown(AppHost host) {
        // The screen's texts come first and the dialog's are appended to the same list; with no
        // dialog showing, the result equals screen(host).
        List<String> texts = screen(host);
        Dialog dialog = host.dialog();
        if (dialog != null) DetailsTest.texts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** What the stand-in server answers the app's route for the user logged in last. */
    public static String get(String route) throws Exception {
        // The port comes from the standin.port property, 8480 by default, and must match the
        // server's; try-with-resources closes the stream, and the whole body is returned as UTF-8
        // so callers compare raw JSON text.
        try (InputStream in = new URL("http://127.0.0.1:" + Integer.getInteger("standin.port", 8480) + "/" + route).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void eachComponentTypeOfTheProfileHasItsPageAndBackFromTheGuideShowsHomesFirstPage() throws Exception {
        logInHome(host);
        // discovery rows, banners left out, with the top components as tabs
        assertTrue(screen(host).containsAll(List.of("Library", "Picks", "A to Z", "Search", "Movies", "The Harbour", "Explore", "Drama titles")));
        assertFalse(screen(host).contains("Offers"));

        // Library, then All, then Drama narrows the list to drama titles, so Night Train must be
        // gone.
        host.step("tap Library");
        host.step("tap All");
        host.step("tap Drama");
        assertTrue(screen(host).containsAll(List.of("Drama", "The Harbour", "Winter Coast")));
        assertFalse(screen(host).contains("Night Train"));

        host.step("tap Picks");
        assertTrue(screen(host).containsAll(List.of("With Mara Visser", "Night Train", "Channels", "Norvator Radio")));
        assertFalse(screen(host).contains("Winter Coast"));

        host.step("tap Search");
        // The search must keep matching titles only, so The Harbour disappears for this query.
        host.step("type search_field train");
        assertTrue(screen(host).containsAll(List.of("Movies", "Night Train")));
        assertFalse(screen(host).contains("The Harbour"));

        host.step("tap Live TV");
        assertTrue(screen(host).containsAll(List.of("Norvator 1", "Norvator Kids")));
        host.step("tap Recordings");
        // The Recordings tab must replace the channel list, so the first channel's name no longer
        // shows.
        assertFalse(screen(host).contains("Norvator 1"));

        host.step("tap TV guide");
        assertTrue(host.top() instanceof SlotMachineGuideActivity);
        // Back from the guide returns to home's first page, which Explore marks.
        host.step("back");
        assertTrue(screen(host).contains("Explore"));
    }

    @Test
    public void moreListsTheSettingsScreensAndLogOutAsksFirstAndAnotherAccountGetsItsOwnHome() throws Exception {
        logInHome(host);
        // This home instance is kept so that, after logging out and in again, assertNotSame shows
        // a new home was made rather than the old one reused.
        Activity home = host.top();
        host.step("tap More");
        assertTrue(screen(host).containsAll(List.of("Change parental PIN", "Members", "TV box", "Recordings storage", "Cloud recording", "Privacy", "Log out")));
        host.step("tap Recordings storage");
        assertTrue(host.top() instanceof StorageActivity);
        host.step("back");
        host.step("tap Privacy");
        assertTrue(host.top() instanceof GdprConfigureActivity);
        host.step("tap Done");

        // The log-out question is asked over the login screen, and only after Yes do the login
        // choices show.
        host.step("tap Log out");
        assertTrue(host.top() instanceof LoginActivity);
        host.step("tap Yes");
        assertTrue(shown(host).contains("User name and password"));

        // the home left on More is made again for the account that logs in next
        logIn(host, "dora", "secret4");
        assertTrue(host.top() instanceof TVApiMainActivity);
        assertNotSame(home, host.top());
    }

    @Test
    public void aNavAssetOpensItsPageOnAScreenOfItsOwnOrItsContentFullScreen() throws Exception {
        logInHome(host);
        // A nav asset either opens its own TVApiSingleComponentActivity or, for All channels,
        // fills home's own screen, which hides Explore until back.
        host.step("tap Drama titles");
        assertTrue(host.top() instanceof TVApiSingleComponentActivity);
        assertTrue(screen(host).containsAll(List.of("The Harbour", "Winter Coast")));
        host.step("tap Winter Coast");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        host.step("back");
        host.step("back");

        host.step("tap All channels");
        assertTrue(host.top() instanceof TVApiMainActivity);
        assertTrue(screen(host).containsAll(List.of("All channels", "Norvator 1")));
        assertFalse(screen(host).contains("Explore"));
        host.step("back");
        assertTrue(screen(host).contains("Explore"));
    }

    @Test
    public void consentIsAskedUntilAnsweredAndTheAnswerIsKeptOnTheServer() throws Exception {
        logIn(host, "cara", "secret3");
        // The consent question stays until answered; Let me choose plus Personal offers must store
        // both analytics and ads consents.
        host.step("tap OK"); // the Play services notice over the consent question
        assertTrue(shown(host).containsAll(List.of("We respect your data", "Allow", "Don't allow", "Let me choose")));
        host.step("tap Let me choose");
        host.step("tap Personal offers");
        host.step("tap Done");
        // An exact string comparison, so key order and spacing in the server's JSON matter.
        assertEquals("{\"consents\":{\"analytics\":true,\"ads\":true}}", get("consent"));

        // started again, the app does not ask again
        host.launch();
        assertTrue(host.top() instanceof TVApiMainActivity);
        assertFalse(shown(host).contains("We respect your data"));
    }

    @Test
    public void aSurveyTheProfileEnablesIsOfferedOnTheNextVisitAndOpensItsQuestionnaire() throws Exception {
        logIn(host, "dora", "secret4");
        host.step("tap OK");
        // Visiting a title's details and coming back is what brings up the survey offer for this
        // account.
        host.step("tap The Harbour");
        host.step("back");
        assertTrue(shown(host).contains("Will you answer a few questions about the app?"));
        host.step("tap Yes");
        assertTrue(host.top() instanceof WebPageActivity);
        assertTrue(host.top().getIntent().getStringExtra("webPageUrl").endsWith("/csat"));
        assertEquals("Questionnaire", host.top().getTitle().toString());
    }

    @Test
    public void afterThreeWrongPinsNeitherTheRightPinNorOkGetsThroughUntilTheCountdownEnds() throws Exception {
        logInHome(host);
        host.step("tap More");
        host.step("tap Change parental PIN");
        // Three wrong PINs in a row must show the too_many notice.
        for (String wrong : List.of("1111", "2222", "3333")) host.step("type pin " + wrong);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.too_many).getVisibility());

        // During the countdown even the right PIN followed by continue leaves the screen asking
        // for the current PIN.
        host.step("type pin 1234");
        host.step("tap continueBtn");
        assertTrue(host.top() instanceof ParentalPinActivity);
        assertTrue(screen(host).contains("Enter your current parental\nPIN before changing it"));

        // After 60000 ms the notice must be GONE, and the same PIN then leads on to choosing a new
        // one.
        host.step("wait 60000");
        assertEquals(View.GONE, host.top().findViewById(R.id.too_many).getVisibility());
        host.step("type pin 1234");
        assertTrue(screen(host).contains("Enter a new parental PIN"));
    }

    @Test
    public void tabIconsShowAPlaceholderThatTellsTheSelectedTabApart() throws Exception {
        logInHome(host);
        // The icon of the first bottom navigation tab is drawn twice, once in each state, and its
        // colours compared.
        Drawable icon = ((BottomNavigationView) host.top().findViewById(R.id.navigation)).getMenu().getItem(0).getIcon();
        // An empty state array stands for unchecked, and state_checked for the selected tab.
        assertNotEquals(placeholderColour(icon, new int[0]), placeholderColour(icon, new int[]{android.R.attr.state_checked}));
    }

    /** The colour of the disc the icon draws in that state (none drawn fails). */
    private static int placeholderColour(Drawable icon, int[] state) {
        // The state is set before drawing so getCurrent() returns the drawable for that state; a
        // plain Drawable returns itself. The canvas has no bitmap, but Robolectric's legacy canvas
        // shadow records the draw calls, and the first recorded circle's paint colour is returned.
        icon.setState(state);
        icon.setBounds(0, 0, 24, 24);
        Canvas canvas = new Canvas();
        icon.getCurrent().draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        return drawn.getDrawnCircle(0).paint.getColor();
    }
}
