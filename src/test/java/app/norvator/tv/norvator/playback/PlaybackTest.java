/*
 * Drives the details screen's player through AppHost steps against the server from the
 * StandInServer rule, covering resume, the parental and pick-and-mix PINs, limited plays and
 * refused streams. Each test starts logged in at home through DetailsTest.logInHome, then taps
 * titles and reads the shown texts through DetailsTest.screen. status, seconds and dialog turn
 * those texts into plain strings and numbers, so the asserts compare values rather than views.
 */
package app.norvator.tv.norvator.playback;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity;
import app.norvator.tv.norvator.pick_mix.PickMixPinActivity;
import app.norvator.tv.norvator.tvapi.TVApiMainActivity;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;
import nl.wellaria.tnd.R;
import standin.AppHost;
import standin.StandInServer;

import static app.norvator.tv.norvator.details.DetailsTest.logInHome;
import static app.norvator.tv.norvator.details.DetailsTest.screen;
import static app.norvator.tv.norvator.details.DetailsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The details screen's player against the stand-in server's streams, its refusals and its PIN screens. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * JUnit builds a new test object for each test, so every test gets its own rule and host.
     */
    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    @Before
    public void startAtHome() throws Exception {
        host.launch();
        logInHome(host);
    }

    /** The player's status: what plays and where it is ("00:02 / 20:00"), or Live. */
    private String status(String title) {
        // A player text is the title and the status joined by a newline. The first text that
        // starts with the title and a newline is taken and the title is cut off, giving for
        // example 00:02 / 20:00. When nothing matches, the result is an empty string.
        return screen(host).stream().filter(text -> text.startsWith(title + "\n")).findFirst().orElse("").replace(title + "\n", "");
    }

    /**
     * Keeps the part before the slash and converts minutes and seconds, so 00:02 / 20:00 gives 2
     * and 01:30 / 20:00 gives 90. A Live or empty status throws instead of parsing.
     */
    public static int seconds(String position) {
        String[] parts = position.split(" / ")[0].split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private List<String> dialog() {
        Dialog dialog = host.dialog();
        // With no dialog open this returns an empty list, so contains checks fail instead of
        // throwing.
        return dialog != null ? texts(dialog.getWindow().getDecorView(), new ArrayList<>()) : List.of();
    }

    @Test
    public void aTitlePlaysPausesAndPlaysAgainFromWhereItWasLeft() throws Exception {
        host.step("tap The Harbour");
        host.step("tap Play");
        // After five seconds of play the position must be 5 or more, with the full length of 20:00
        // shown.
        host.step("wait 5000");
        assertTrue(screen(host).contains("Pause"));
        int reached = seconds(status("The Harbour"));
        assertTrue(reached >= 5 && status("The Harbour").endsWith(" / 20:00"));

        host.step("tap Pause");
        host.step("wait 1000");
        assertTrue(screen(host).contains("Play"));
        // Paused for a second, the position may move by at most one second from where it was.
        assertEquals(reached, seconds(status("The Harbour")), 1);

        // The title is left and opened again, and Play is tapped to read the position it resumes
        // from.
        host.step("back");
        host.step("tap The Harbour");
        host.step("tap Play");
        // from the stop marker the server kept, not from the start
        assertTrue(seconds(status("The Harbour")) >= reached);
    }

    @Test
    public void aLockedChannelAsksForTheParentalPinAndPlaysAfterIt() throws Exception {
        host.step("details ch-2");
        host.step("tap Play");
        // ch-2 needs the parental PIN before it plays. Entering 1234 returns to the details
        // screen, which is then playing live.
        assertTrue(host.top() instanceof ParentalPinActivity);
        host.step("type pin 1234");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        assertEquals("Live", status("Norvator Kids"));
        assertTrue(screen(host).contains("Pause"));

        // given once, the PIN holds for the session
        host.step("back");
        host.step("details ch-2");
        host.step("tap Play");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        assertEquals("Live", status("Norvator Kids"));
    }

    @Test
    public void aChannelOutsideThePickAndMixChoiceIsAddedToItAfterThePinAndPlays() throws Exception {
        host.step("details ch-4");
        host.step("tap Play");
        // Playing ch-4 is refused with a dialog that leads to the pick and mix screen.
        assertTrue(dialog().contains("Norvator Sport is not in your Pick & Mix choice."));
        host.step("tap Go to Pick & Mix");
        assertTrue(host.top() instanceof PickMixPinActivity);
        // the keyboard's Done action, which comes with no key event, submits what is typed
        host.step("type pin 12");
        ((EditText) host.top().findViewById(R.id.pin)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // wait 0 lets the submit run. 12 does not match, so the re-entry message is shown.
        host.step("wait 0");
        assertTrue(screen(host).contains(host.top().getString(R.string.entered_pin_doesn_t_match_n_enter_pin_again)));
        host.step("type pin 1234");
        // The right PIN adds the channel, and the player comes back live.
        assertEquals("Live", status("Norvator Sport"));

        // the choice stays on the server
        host.step("back");
        host.step("details ch-4");
        host.step("tap Play");
        assertEquals("Live", status("Norvator Sport"));
    }

    @Test
    public void aTitleOfLimitedPlaysAsksBeforeEachAndNoLongerPlaysOnceTheyAreUsed() throws Exception {
        // vod-2 allows two plays. The confirmation counts down from 2 left to 1 left, and each Yes
        // plays the title.
        for (String left : List.of("2", "1")) {
            host.step("details vod-2");
            host.step("tap Play");
            assertTrue(dialog().contains("You may play this 2 times; " + left + " left."));
            host.step("tap Yes");
            assertTrue(screen(host).contains("Pause"));
            host.step("back");
        }
        host.step("details vod-2");
        host.step("tap Play");
        // The third attempt gets a final refusal, and OK leaves the details for the main activity.
        assertTrue(dialog().contains("This title can no longer be played."));
        host.step("tap OK");
        assertTrue(host.top() instanceof TVApiMainActivity);
    }

    @Test
    public void streamsTheServerRefusesShowTheirDialogsAndDoNotPlay() throws Exception {
        // Each refused id is paired with the start of its expected dialog text. ch-6 gives only a
        // prefix, because its text continues past until.
        Map<String, String> refusals = Map.of(
                "ch-8", "Too many devices are watching at the same time. (1001)",
                "ch-5", "Streaming is not available while roaming. - You are outside the country of your subscription.",
                "ch-6", "This programme is not available until ",
                "ch-7", "This channel is not in your package. (1002)",
                "vod-3", "Playback is not allowed on a rooted device. (rooted)");
        // Map.of gives no fixed order, so each case stands alone: it opens the details, is
        // refused, and goes back.
        for (Map.Entry<String, String> refusal : refusals.entrySet()) {
            host.step("details " + refusal.getKey());
            host.step("tap Play");
            // The id is the assertion message, so a failure names its case.
            assertTrue(refusal.getKey(), dialog().stream().anyMatch(text -> text.startsWith(refusal.getValue())));
            host.step("tap OK");
            assertFalse(screen(host).contains("Pause"));
            host.step("back");
        }
    }
}
