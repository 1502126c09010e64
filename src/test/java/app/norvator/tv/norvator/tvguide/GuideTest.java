/*
 * Opens the TV guide tab after logging in at home and checks what it shows against the server's
 * channels and schedule. showsDay looks for a screen text that begins with the day, formatted as
 * EEE d MMM in the default locale, followed by a newline. The tests change the day through the
 * filter and the now button and check the channel that has no schedule.
 */
package app.norvator.tv.norvator.tvguide;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.recording.RecordingUtils;
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity;
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineGuideActivity;
import standin.AppHost;
import standin.StandInServer;

import static app.norvator.tv.norvator.details.DetailsTest.logInHome;
import static app.norvator.tv.norvator.details.DetailsTest.screen;
import static org.junit.Assert.assertTrue;

/** The TV guide from the home screen's tab, against the stand-in server's channels and schedule. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    @Before
    public void startAtHome() throws Exception {
        host.launch();
        logInHome(host);
        // Every test starts on the guide, reached through the TV guide tab.
        host.step("tap TV guide");
    }

    private boolean showsDay(LocalDate day) {
        String date = day.toString("EEE d MMM", Locale.getDefault());
        return screen(host).stream().anyMatch(text -> text.startsWith(date + "\n"));
    }

    @Test
    public void theGuideShowsEachChannelAtTheTimeNowAndItsFilterAndNowButtonChangeTheDay() throws Exception {
        assertTrue(host.top() instanceof SlotMachineGuideActivity);
        List<String> shown = screen(host);
        // Channel rows show the channel number, then the name.
        assertTrue(shown.containsAll(List.of("1 Norvator 1", "2 Norvator Radio")));
        // The current hour in the default locale, so a text starting with HH:00 shows the guide
        // opened at the time now.
        String hour = new SimpleDateFormat("HH", Locale.getDefault()).format(new Date());
        assertTrue(shown.stream().anyMatch(text -> text.startsWith(hour + ":00 ")));
        assertTrue(showsDay(LocalDate.now()));
        // a refresh of the recordings reloads the day shown
        RecordingUtils.INSTANCE.refreshRecordings(ExApplication.getDataProvider());
        // wait 0 lets the reload after refreshRecordings finish before the day is checked again.
        host.step("wait 0");
        assertTrue(showsDay(LocalDate.now()));

        // The filter icon opens the day choice, and tomorrow moves the guide one day ahead.
        host.step("tap action_icon");
        host.step("tap tomorrow");
        assertTrue(showsDay(LocalDate.now().plusDays(1)));

        // The now button brings the guide back to today.
        host.step("tap now_on_tv_fab");
        assertTrue(showsDay(LocalDate.now()));
    }

    @Test
    public void aChannelWithoutScheduleSaysSoAndOffersToPlayIt() throws Exception {
        // The channel without a schedule shows No programmes and a play button, which opens its
        // details playing live.
        assertTrue(screen(host).contains("No programmes"));
        host.step("tap play_channel_button");
        assertTrue(host.top() instanceof TvApiDetailsActivity);
        assertTrue(screen(host).containsAll(List.of("Norvator Radio\nLive", "Pause")));
    }
}
