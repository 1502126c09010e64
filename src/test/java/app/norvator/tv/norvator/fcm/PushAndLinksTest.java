/*
 * Feeds push messages and outside links to the app through AppHost steps and checks which screen
 * opens, what the notification manager holds and which analytics event is recorded. Pushes arrive
 * in two forms: notification.title and notification.body keys, or data keys such as title, body
 * and notificationActionUrl; the reminder push uses p, ch, l and dt. Every test except the one
 * before login first logs in with DetailsTest.logInHome.
 */
package app.norvator.tv.norvator.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.tools.analytics.AnalyticsTracker;
import app.norvator.tv.norvator.tvapi.TVApiMainActivity;
import app.norvator.tv.norvator.webpage.WebPageActivity;
import standin.AppHost;
import standin.StandInServer;

import static app.norvator.tv.norvator.details.DetailsTest.logInHome;
import static app.norvator.tv.norvator.details.DetailsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Push messages delivered as Firebase delivers them, and links opened from outside the app. */
@RunWith(RobolectricTestRunner.class)
public class PushAndLinksTest {

    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    private NotificationManager notifications() {
        // Taken from whatever activity is on top, so it works on the login screen as well as on
        // home.
        return (NotificationManager) host.top().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void assertWebPage(String url) {
        assertTrue(host.top() instanceof WebPageActivity);
        // The web page screen is checked through the webPageUrl extra of its intent, not through
        // what the page loaded.
        assertEquals(url, host.top().getIntent().getStringExtra("webPageUrl"));
    }

    @Test
    public void aPlainPushOpensTheSplashAndAPushedLinkOpensThroughItInHome() throws Exception {
        logInHome(host);
        host.step("push notification.title=Welcome notification.body=New films this week");
        host.step("tap Welcome");
        assertTrue(host.top() instanceof TVApiMainActivity);

        host.step("home");
        // The home step puts the app in the background first; the link push must then open the web
        // page with home beneath it, which back reveals with its content.
        host.step("push title=New films body=Tap to see them notificationActionUrl=https://norvator.tv/offers/films");
        host.step("tap New films");
        assertWebPage("https://norvator.tv/offers/films");
        host.step("back");
        assertTrue(host.top() instanceof TVApiMainActivity);
        assertTrue(screen(host).contains("The Harbour"));
    }

    @Test
    public void aReminderPushShowsItsNotificationAndBringsTheGuideBackToNow() throws Exception {
        logInHome(host);
        host.step("tap TV guide");
        host.step("tap action_icon");
        host.step("tap tomorrow");
        // Day labels are matched by prefix because the guide's day text begins with the date
        // followed by a newline; after moving to tomorrow, no text may start with today's label.
        String today = LocalDate.now().toString("EEE d MMM", Locale.getDefault()) + "\n";
        assertTrue(screen(host).stream().noneMatch(text -> text.startsWith(today)));

        host.step("push p=Evening News ch=Norvator 1 l=ch-1-evening dt=1767200400000");
        // Receiving the reminder push alone must bring the guide back to today.
        assertTrue(screen(host).stream().anyMatch(text -> text.startsWith(today)));
        // Only the first active notification is read, so the reminder's notification is expected
        // to be that one.
        assertEquals("Evening News", notifications().getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aPushBeforeLoginShowsNothing() throws Exception {
        host.step("push notification.title=Welcome notification.body=New films this week");
        // Before login, the same push that shows a notification later must leave zero active
        // notifications.
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void aLinkOpenedFromOutsideOpensInTheWebPage() throws Exception {
        logInHome(host);
        host.step("open https://norvator.tv/offers/sport");
        assertWebPage("https://norvator.tv/offers/sport");
        // The outside link must also be recorded as a deep_link analytics event carrying the same
        // address.
        assertTrue(ExApplication.getDataProvider().analytics().getEvents()
                .contains(new AnalyticsTracker.Event("deep_link", "https://norvator.tv/offers/sport")));
    }
}
