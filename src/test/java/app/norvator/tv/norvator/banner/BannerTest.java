/*
 * Checks under Robolectric that banners appear in three places: the TV guide's carousel, home's
 * banner row, and the player in landscape. Each test starts the app against the StandInServer
 * rule, logs in through DetailsTest.logInHome, and drives the UI with AppHost.step, whose strings
 * name an action and its target. Both carousels expect the zone's two banners repeated 100 times
 * in the pager's adapter, and tapping a banner must open WebPageActivity with the banner's link.
 */
package app.norvator.tv.norvator.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.norvator.tv.norvator.webpage.WebPageActivity;
import nl.wellaria.tnd.R;
import standin.AppHost;
import standin.StandInServer;

import static app.norvator.tv.norvator.details.DetailsTest.logInHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The banners of the TV guide, home's banner rows and the player, from the ad zones that provisioning names and the stand-in's ad route. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * As a JUnit rule, the server is started and stopped around each test.
     */
    @Rule
    public final StandInServer standIn = new StandInServer();
    private final AppHost host = new AppHost();

    @Before
    public void launch() throws Exception {
        host.launch();
    }

    @Test
    public void theGuideShowsTheBannersOfItsZoneAndATapOpensTheBannersLink() throws Exception {
        logInHome(host);
        host.step("tap TV guide");
        ViewPager2 pager = host.top().findViewById(R.id.banner_view_pager);
        assertTrue(pager.isShown());
        // the two banners of the zone, each once, repeated so that the carousel turns without end
        assertEquals(2 * 100, pager.getAdapter().getItemCount());

        host.step("tap banner_image");
        assertTrue(host.top() instanceof WebPageActivity);
        assertEquals("https://norvator.tv/offers/films", host.top().getIntent().getStringExtra("webPageUrl"));
        // The flag must arrive as true; false is only the default used when the extra is absent.
        assertTrue(host.top().getIntent().getBooleanExtra("ShouldHandleByOpenX", false));
        // the page, hidden until the link is handed on, shows
        assertTrue(((ViewGroup) host.top().findViewById(R.id.content_container)).getChildAt(0).isShown());
    }

    @Test
    public void homesBannerRowShowsTheBannersOfItsZone() throws Exception {
        logInHome(host);
        // The row is searched for in the whole window, because home's banner row has no id of its
        // own to look up.
        BannerView row = host.find(host.top().getWindow().getDecorView(), BannerView.class);
        ViewPager2 pager = row.findViewById(R.id.banner_view_pager);
        assertTrue(pager.isShown());
        assertEquals(2 * 100, pager.getAdapter().getItemCount());
    }

    @Test
    public void thePlayersBannerShowsInLandscapeAndATapOpensItsLink() throws Exception {
        logInHome(host);
        host.step("tap The Harbour");
        View banner = host.top().findViewById(R.id.banner_image);
        // In portrait, the player's banner exists but is not shown.
        assertFalse(banner.isShown());

        host.step("turn land");
        assertTrue(banner.isShown());
        // the full-screen player has the cast button at its top
        View cast = host.top().findViewById(R.id.cast_button);
        assertTrue(cast.isShown());
        // A top of 0 means the button sits at the very top edge of its parent.
        assertEquals(0, cast.getTop());
        host.step("tap banner_image");
        assertTrue(host.top() instanceof WebPageActivity);
        assertEquals("https://norvator.tv/offers/films", host.top().getIntent().getStringExtra("webPageUrl"));
    }
}
