/*
 * Drives the details screen's rent, reminder and record actions through AppHost step commands,
 * then checks both the visible texts and the JSON the local server returns for its entitlements,
 * reminders and recordings routes. Each test starts from launch(), then logs in with helpers
 * shared from DetailsTest and HomeTest. Where the app answers with a dialog the tests read
 * shown(), because screen() sees only the top activity's own window. The server routes are read
 * after the taps, so each assertion checks what the app wrote, not only what it displays.
 */
package app.norvator.tv.norvator.details;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.norvator.tv.norvator.pvr.storage.StorageActivity;
import app.norvator.tv.norvator.pvr_variant.PvrVariantActivity;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;
import standin.AppHost;
import standin.StandInServer;

import static app.norvator.tv.norvator.details.DetailsTest.logInHome;
import static app.norvator.tv.norvator.details.DetailsTest.screen;
import static app.norvator.tv.norvator.home.HomeTest.get;
import static app.norvator.tv.norvator.home.HomeTest.logIn;
import static app.norvator.tv.norvator.home.HomeTest.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The details' rent, reminder and record actions, and what the server refuses, against the stand-in standIn.server. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActionsTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own
     * StandInServer rule and AppHost.
     */
    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    @Before
    public void launch() throws Exception {
        // Runs before every test; the steps below all begin from the screen it leaves, where the
        // login choices are offered.
        host.launch();
    }

    @Test
    public void aTitleOnOfferIsRentedAfterTheConfirmationAndOneNoLongerOfferedCannotBe() throws Exception {
        logInHome(host);
        host.step("tap Night Train");
        host.step("tap Rent for 3.99");
        // The confirmation is a dialog, so shown() is needed here; screen() would miss its text.
        assertTrue(shown(host).contains("Rent this movie?"));
        host.step("tap Yes");
        // Once confirmed, the title is listed with its rental period, and after Later closes that
        // prompt the Rent button must be gone from the details.
        assertTrue(shown(host).contains("Night Train (48 h)"));
        host.step("tap Later");
        assertFalse(screen(host).contains("Rent for 3.99"));
        // The raw JSON is searched for the quoted id, which ties this title to vod-2 in the
        // server's entitlements.
        assertTrue(get("entitlements").contains("\"id\":\"vod-2\""));

        host.step("back");
        host.step("tap Winter Coast");
        host.step("tap Rent for 2.99");
        host.step("tap Yes");
        // This title is offered with a price but the server refuses the rent, so the refusal text
        // is expected and no vod-3 entitlement may appear.
        assertTrue(shown(host).contains("This title cannot be rented."));
        assertFalse(get("entitlements").contains("vod-3"));
    }

    @Test
    public void aReminderIsSetAndRemovedOnTheServer() throws Exception {
        logInHome(host);
        host.step("tap Live TV");
        host.step("tap Norvator 1");
        host.step("tap Remind me");
        assertTrue(screen(host).contains("Reminder set"));
        // Matching on the "ch-1-" prefix accepts any reminder on that channel whatever programme
        // part follows, and removal must leave none with that prefix.
        assertTrue(get("reminders").contains("ch-1-"));
        host.step("tap Reminder set");
        assertTrue(screen(host).contains("Remind me"));
        assertFalse(get("reminders").contains("ch-1-"));
    }

    @Test
    public void aRecordingIsRemovedOnceConfirmedAndASeriesIsRecordedWhole() throws Exception {
        logInHome(host);
        host.step("tap Live TV");
        host.step("tap Norvator 1");
        host.step("tap Record");
        assertTrue(screen(host).contains("Recording scheduled"));
        // Tapping Recorded asks first: Keep must leave the recording in place, and only Remove
        // clears it, bringing back Record next to the removal notice.
        host.step("tap Recorded");
        host.step("tap Keep");
        assertTrue(screen(host).contains("Recorded"));
        host.step("tap Recorded");
        host.step("tap Remove");
        assertTrue(screen(host).containsAll(List.of("Record", "Recording removed")));

        host.step("back");
        host.step("tap Norvator Kids");
        // On this channel Record asks episode or series; choosing the whole series must add a
        // scheduledSeries entry whose seriesId starts with ch-2-.
        host.step("tap Record");
        host.step("tap The whole series");
        assertTrue(screen(host).contains("Recorded"));
        assertTrue(get("recordings").contains("\"scheduledSeries\":[{\"seriesId\":\"ch-2-"));
    }

    @Test
    public void aRecordRefusedForStorageLeadsToTheStorageWithTheRecordingsTitles() throws Exception {
        // This account logs in without logInHome, so its notice is closed here; its first
        // recording goes through and the second is refused for storage.
        logIn(host, "dora", "secret4");
        host.step("tap OK");
        host.step("tap Live TV");
        host.step("tap Norvator 1");
        List<String> titles = List.of("Morning News", "Weather", "The Harbour", "Talk of the Day", "Evening News", "Late Film");
        // The title is taken as the hour mod 6 both before and after the Record step: at 14:xx, 14
        // % 6 = 2 gives The Harbour, and if the hour turns to 15 meanwhile, 15 % 6 = 3 gives Talk
        // of the Day, so either title is accepted on the storage screen.
        String recordedBefore = titles.get(java.time.LocalTime.now().getHour() % 6);
        host.step("tap Record");
        String recorded = titles.get(java.time.LocalTime.now().getHour() % 6); // the same unless the hour turned
        host.step("back");
        host.step("tap No"); // to dora's survey
        host.step("tap Norvator Kids");
        host.step("tap Record");
        host.step("tap This episode");
        // The storage refusal comes as a dialog whose button leads to StorageActivity, which must
        // list the programme recorded on the first channel.
        assertTrue(shown(host).contains("Your recordings storage is full."));
        host.step("tap Go to recordings storage");
        assertTrue(host.top() instanceof StorageActivity);
        assertTrue(screen(host).contains(recorded) || screen(host).contains(recordedBefore));
    }

    @Test
    public void aRecordRefusedForItsKindOffersCloudRecordingAfterWhichItGoesThrough() throws Exception {
        // For this account Record is refused for its kind and cloud recording is offered; OK opens
        // PvrVariantActivity, Yes returns to the details, and the same Record tap then succeeds.
        logIn(host, "cara", "secret3");
        host.step("tap OK"); // the Play services notice over the consent question
        host.step("tap Allow");
        host.step("tap Live TV");
        host.step("tap Norvator 1");
        host.step("tap Record");
        assertTrue(shown(host).contains("Record in the cloud"));
        host.step("tap OK");
        assertTrue(host.top() instanceof PvrVariantActivity);
        host.step("tap Yes");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        host.step("tap Record");
        assertTrue(screen(host).contains("Recorded"));
    }
}
