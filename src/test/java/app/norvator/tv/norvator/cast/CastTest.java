package app.norvator.tv.norvator.cast;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import standin.AppHost;
import standin.StandInServer;

import static app.norvator.tv.norvator.details.DetailsTest.logInHome;
import static app.norvator.tv.norvator.details.DetailsTest.screen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Casting from the details screen to the stand-in Cast device, with the cast sheet's controls. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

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
        host.step("wait 2000");
        host.step("tap cast_button");
        host.step("cast Living Room TV");
    }

    @Test
    public void aTitleIsCastFromWhereItPlaysPausedSeekedOpenedFromTheNotificationAndStopped() throws Exception {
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
        assertEquals(paused + 30_000, device().getApproximateStreamPosition());

        host.step("notification The Harbour");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        assertTrue(screen(host).contains("A film about a harbour town."));

        host.step("tap close_cast");
        assertNull(session());
        assertFalse(screen(host).contains("Living Room TV"));
    }

    @Test
    public void anAudioTrackPickedInTheCastSheetPlaysOnTheDevice() throws Exception {
        castFromDetails("vod-1");
        assertArrayEquals(new long[]{1}, device().getMediaStatus().getActiveTrackIds());
        host.step("tap mini_controller");
        host.step("tap subtitles_button");
        host.step("tap Dutch");
        assertArrayEquals(new long[]{2}, device().getMediaStatus().getActiveTrackIds());
    }

    @Test
    public void aLockedChannelCastFromTheSheetAsksForTheParentalPinFirst() throws Exception {
        host.step("details ch-2");
        host.step("tap cast_button");
        host.step("cast Living Room TV");
        host.step("tap Play");
        assertTrue(host.top() instanceof ParentalPinActivity);
        assertNull(device().getMediaInfo());
        host.step("type pin 1234");
        assertTrue(device().getMediaInfo().getContentId().contains("/media/ch-2.wav"));
        assertTrue(screen(host).contains("Norvator Kids"));
    }
}
