/*
 * Drives the portal activity in Robolectric through AppHost and checks what its script bridge
 * returns and what it sends back to the page. Each test begins in start(), which launches with the
 * launch property set to portal and registers onNativeEvent as the callback, so events arrive as
 * onNativeEvent(category, name, json) scripts. Every bridge call goes through js(). It runs one
 * call on the top activity, steps the host 100 ms so posted work finishes, and appends the scripts
 * sent meanwhile to the sent list that the assertions read.
 */
package app.player;

import android.provider.Settings;
import android.util.MalformedJsonException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.AppHost;
import standin.StandInServer;
import tv.norvator.htmlapp.FullscreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The TV portal started as the TV launcher starts it, its bridge called as the page's script calls it, against the stand-in standIn.server. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    /**
     * Read from the standin.port system property with 8480 as the default, the same lookup
     * StandInServer makes, so the URLs built here point at the server the rule starts.
     */
    private final int port = Integer.getInteger("standin.port", 8480);
    @Rule
    public final StandInServer standIn = new StandInServer();
    private AppHost host;
    /**
     * Grows across all js calls of one test; JUnit makes a new instance per test method, so it
     * starts empty each time.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // A JVM-wide system property, so stop() clears it to keep it from reaching later test
        // classes in the same run.
        System.setProperty("launch", "portal");
        host = new AppHost();
        host.launch();
        // Without this registration the page gets no events; the first test shows that setting it
        // to undefined stops them.
        js("setCallback onNativeEvent");
    }

    @After
    public void stop() {
        System.clearProperty("launch");
    }

    private Object js(String call) throws Exception {
        Object result = host.page.call(host.top(), call);
        // The 100 ms step runs work the call posted, so its effects and events are in place before
        // the next assertion.
        host.step("wait 100");
        sent.addAll(host.page.sent());
        return result;
    }

    private FullscreenActivity portal() {
        return (FullscreenActivity) host.top();
    }

    @Test
    public void shellLoadsThePageReportsItsStateAndLeaves() throws Exception {
        assertEquals("http://127.0.0.1:" + port + "/portal/index.html", shadowOf(portal().webView).getLastLoadedUrl());
        js("reportState");
        assertTrue(sent.toString(), sent.contains("onNativeEvent(\"activity\",\"stateReport\",{\"started\":true})"));
        js("setCallback undefined");
        js("reportState");
        // The first reportState's event is still the only entry, because clearing the callback
        // made the second call send nothing.
        assertEquals("a cleared callback gets no events", 1, sent.size());
        js("leavePortal");
        assertTrue(portal().isFinishing());
    }

    @Test
    public void deviceInfoAndTheAppsOwnId() throws Exception {
        Locale locale = Locale.getDefault();
        assertEquals(locale.getLanguage() + "_" + locale.getCountry(), js("getDeviceLanguage"));
        String id = (String) js("getCustomAndroidId");
        assertTrue(id, id.startsWith("androidtv-"));
        js("updateCustomAndroidId");
        // Updating an id that already starts with androidtv- leaves it unchanged.
        assertEquals("only an old androidstb id is made again", id, js("getCustomAndroidId"));
        // Written through the content resolver after launch, so getAndroidId must read the secure
        // setting when it is called.
        Settings.Secure.putString(portal().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("the device's own id, as it stands", "9774d56d682e549c", js("getAndroidId"));
        assertEquals(true, js("isActiveNetwork"));
        assertEquals("1.0", js("getAndroidAppVersion"));
        assertEquals("1616112000", js("getAndroidAppVersionCode"));
    }

    @Test
    public void anAppThatIsNotInstalledIsReportedMissing() throws Exception {
        assertEquals(false, js("isTargetAppInstalled com.example.missing"));
        assertEquals("{\"isOk\":false,\"appExists\":false}", js("openAppInApp com.example.missing https://example.com/item/1"));
        js("openStore com.example.missing");
        // getNextStartedActivity gives null only when no activity was started, so openStore
        // started nothing for the missing package.
        assertNull("no store here to open", shadowOf(portal()).getNextStartedActivity());
    }

    @Test
    public void playsTheServersStreamAndSwitchesItsTracks() throws Exception {
        js("playUrl http://127.0.0.1:" + port + "/portal/stream.mkv");
        // The stream needs more than js()'s 100 ms to become ready, so this test steps further and
        // collects the sent scripts itself.
        host.step("wait 500");
        sent.addAll(host.page.sent());
        assertTrue(sent.toString(), sent.contains("onNativeEvent(\"player\",\"playbackState\",{\"state\":\"ready\"})"));
        // Duration comes back as an Integer in milliseconds: 30000 for the served stream.
        assertEquals(30000, js("getDuration"));
        assertEquals("[{\"id\":0,\"language\":\"en\",\"type\":\"audio/raw\",\"bitrate\":-1},{\"id\":1,\"language\":\"nl\",\"type\":\"audio/raw\",\"bitrate\":-1}]",
                js("getAudioTracks"));
        assertEquals(true, js("setAudioTrack 1"));
        assertEquals(true, js("setTextTrack 0"));
        // Called twice; the first result serves only as the failure message.
        assertTrue((String) js("getSelectedAudioTrack"), ((String) js("getSelectedAudioTrack")).contains("\"id\":1,\"language\":\"nl\""));
        assertTrue(((String) js("getSelectedTextTrack")).contains("\"id\":0,\"language\":\"nl\""));
        js("pause");
        // Seeking while paused must land exactly on 10000 and must not restart playback.
        js("seekTo 10000");
        assertEquals(10000, js("getPosition"));
        assertEquals(false, js("isPlaying"));
    }

    @Test
    public void focusSwapsTheMainAndPictureInPicturePlayers() throws Exception {
        js("setFocus false");
        // Focus false gives the picture-in-picture handler displayMode 0 and the main handler 1;
        // focus true returns the main handler to 0 and sends a focus event with active true.
        assertEquals(0, portal().playerPiPHandler.displayMode);
        assertEquals(1, portal().playerHandler.displayMode);
        js("setFocus true");
        assertEquals(0, portal().playerHandler.displayMode);
        assertTrue(sent.toString(), sent.contains("onNativeEvent(\"player\",\"focus\",{\"active\":true})"));
    }

    @Test
    public void playInfoRefusesBadJson() throws Exception {
        try {
            // The unterminated string makes the JSON reader throw
            // android.util.MalformedJsonException, which js() passes straight to the test.
            js("playInfo {\"url\": \"broken");
            fail("bad JSON played");
        } catch (MalformedJsonException expected) {
        }
        try {
            // Valid JSON without a url field fails with NullPointerException instead.
            js("playInfo {\"videoType\": 1}");
            fail("a stream without url played");
        } catch (NullPointerException expected) {
        }
        // Neither refused call may leave an ExoPlayer behind.
        assertNull(portal().playerHandler.exoPlayer);
    }
}
