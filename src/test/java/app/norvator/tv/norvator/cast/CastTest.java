/*
 * Checks casting end to end under Robolectric with Google Cast: from the details screen, through
 * the mini controller and the cast sheet, to the notification and back to the phone. Each test
 * starts logged in at home and leaves through the home step. session and device read the Cast
 * framework's current session, so the assertions look at what the device was told to play rather
 * than at the app's own views. castFromDetails plays for two seconds before casting, so the device
 * must resume from at least that position.
 */
package app.norvator.tv.norvator.cast;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity;
import app.norvator.tv.norvator.playback.PlaybackTest;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import nl.wellaria.tnd.R;
import standin.AppHost;
import standin.StandInServer;

import static app.norvator.tv.norvator.details.DetailsTest.logInHome;
import static app.norvator.tv.norvator.details.DetailsTest.screen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Casting from the details screen to the stand-in Cast device, with the cast sheet's controls. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * As a JUnit rule, the server is started and stopped around each test.
     */
    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    @Before
    public void startAtHome() throws Exception {
        host.launch();
        logInHome(host);
    }

    @After
    public void leaveTheApp() throws Exception {
        // as a user leaves it, so that its re-login receiver, kept by the one LocalBroadcastManager
        // of the whole run, does not outlive the test
        host.step("home");
    }

    /**
     * This is null when no session is running, as after close_cast.
     */
    private static CastSession session() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().getCurrentCastSession();
    }

    private static RemoteMediaClient device() {
        return session().getRemoteMediaClient();
    }

    /** Opens the details, plays for a while and casts to the machine's Cast device. */
    private void castFromDetails(String asset) throws Exception {
        host.step("details " + asset);
        host.step("tap Play");
        // The 2000 ms wait here is why the device's position is later checked to be at least 2000.
        host.step("wait 2000");
        host.step("tap cast_button");
        host.step("cast Living Room TV");
    }

    @Test
    public void aTitleIsCastFromWhereItPlaysPausedSeekedOpenedFromTheNotificationAndStopped() throws Exception {
        // home's cast button sits above the tabs
        View button = host.top().findViewById(R.id.cast_button), tabs = host.top().findViewById(R.id.navigation);
        int[] buttonAt = new int[2], tabsAt = new int[2];
        button.getLocationOnScreen(buttonAt);
        tabs.getLocationOnScreen(tabsAt);
        // The bottom edge of the button must be at or above the top edge of the tabs on screen.
        assertTrue(button.isShown() && buttonAt[1] + button.getHeight() <= tabsAt[1]);

        castFromDetails("vod-1");
        // the device plays the server's stream of the title from where the phone was
        assertTrue(device().getMediaInfo().getContentId().contains("/media/vod-1.wav"));
        assertTrue(device().isPlaying() && device().getApproximateStreamPosition() >= 2000);
        assertTrue(screen(host).contains("Living Room TV"));

        host.step("tap mini_controller");
        host.step("tap play_pause_control");
        assertFalse(device().isPlaying());
        long paused = device().getApproximateStreamPosition();
        host.step("tap right_control");
        // right_control moves a paused stream forward by exactly 30 seconds, so its position is
        // the paused position plus 30000 ms.
        assertEquals(paused + 30_000, device().getApproximateStreamPosition());

        // The notification leads back to the title's details screen.
        host.step("notification The Harbour");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        assertTrue(screen(host).contains("A film about a harbour town."));

        host.step("tap close_cast");
        assertNull(session());
        assertFalse(screen(host).contains("Living Room TV"));
        // the phone plays on from where the device got to
        String status = screen(host).stream().filter(text -> text.startsWith("The Harbour\n")).findFirst().orElse("");
        // The seconds shown after "The Harbour" must reach the device's last position in whole
        // seconds. For example, a pause at 2500 ms gives 32500 ms after the skip, and integer
        // division makes that 32.
        assertTrue(status, PlaybackTest.seconds(status.substring("The Harbour\n".length())) >= (paused + 30_000) / 1000);
    }

    @Test
    public void anAudioTrackPickedInTheCastSheetPlaysOnTheDevice() throws Exception {
        castFromDetails("vod-1");
        // Track 1 is active when casting starts, and choosing Dutch makes track 2 the only active
        // track.
        assertArrayEquals(new long[]{1}, device().getMediaStatus().getActiveTrackIds());
        host.step("tap mini_controller");
        host.step("tap subtitles_button");
        host.step("tap Dutch");
        assertArrayEquals(new long[]{2}, device().getMediaStatus().getActiveTrackIds());
        // only the row that plays is ticked
        ViewGroup audio = host.top().findViewById(R.id.audio_container);
        Drawable english = ((CheckedTextView) audio.getChildAt(0)).getCheckMarkDrawable(), dutch = ((CheckedTextView) audio.getChildAt(1)).getCheckMarkDrawable();
        // The two rows' current check-mark states must differ, which is how the ticked row is told
        // apart.
        assertNotEquals(dutch.getCurrent().getConstantState(), english.getCurrent().getConstantState());
    }

    @Test
    public void aLockedChannelCastFromTheSheetAsksForTheParentalPinFirst() throws Exception {
        // Here the cast starts before Play, so the locked channel is checked at the moment Play
        // sends it to the device.
        host.step("details ch-2");
        host.step("tap cast_button");
        host.step("cast Living Room TV");
        host.step("tap Play");
        assertTrue(host.top() instanceof ParentalPinActivity);
        // Nothing reaches the device until the PIN is entered.
        assertNull(device().getMediaInfo());
        host.step("type pin 1234");
        // After the PIN, the channel's stream plays on the device and its name shows on screen.
        assertTrue(device().getMediaInfo().getContentId().contains("/media/ch-2.wav"));
        assertTrue(screen(host).contains("Norvator Kids"));
    }
}
