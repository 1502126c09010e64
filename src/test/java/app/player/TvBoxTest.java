/*
 * Exercises the portal's TV-box bridge calls against AppHost: tuning through host.tvInput, the TV
 * provider tables behind the home-screen rows, CAS data read over ToiBox, LocalSocketListener
 * framing, and ad events during SmartLib playback. Calls go through js() as in PortalTest: one
 * bridge call, a 100 ms host step, then the scripts sent meanwhile are appended to sent. event()
 * picks one event out of that list by category and name. ToiBox.refused is static state shared by
 * all tests, which stop() empties after each one.
 */
package app.player;

import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ipc.AlignedParcel;
import app.ipc.LocalSocketListener;

import standin.AppHost;
import standin.StandInServer;
import standin.ToiBox;
import tv.norvator.htmlapp.FullscreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The portal's TV-box jobs, called through the bridge as the page's script calls them, against the host's box. */
@RunWith(RobolectricTestRunner.class)
public class TvBoxTest {

    /**
     * Input id of the host's tuner service; both tuning tests pass it, and the sessions they check
     * come from host.tvInput.
     */
    private static final String TUNER = "standin.tuner/.TunerInputService";
    private final int port = Integer.getInteger("standin.port", 8480);
    @Rule
    public final StandInServer standIn = new StandInServer();
    private AppHost host;
    private final List<String> sent = new ArrayList<>();

    @Before
    public void start() throws Exception {
        System.setProperty("launch", "portal");
        host = new AppHost();
        host.launch();
        js("setCallback onNativeEvent");
    }

    @After
    public void stop() {
        // refused lives on the ToiBox class, so a name added in one test would make the box refuse
        // that call in every later test unless cleared here.
        ToiBox.refused.clear();
        System.clearProperty("launch");
    }

    private Object js(String call) throws Exception {
        Object result = host.page.call(host.top(), call);
        host.step("wait 100");
        sent.addAll(host.page.sent());
        return result;
    }

    private PlayerImpl player() {
        return ((FullscreenActivity) host.top()).playerHandler;
    }

    /** The one event of that category and name the page got. */
    private JSONObject event(String category, String name) throws Exception {
        // For casInfo the prefix is onNativeEvent("activity","casInfo", and the JSON argument is
        // the rest of the script minus the closing parenthesis; the first match wins and later
        // ones are ignored.
        String prefix = "onNativeEvent(\"" + category + "\",\"" + name + "\",";
        for (String script : sent) {
            if (script.startsWith(prefix)) return new JSONObject(script.substring(prefix.length(), script.length() - 1));
        }
        // An AssertionError makes a missing event a test failure that lists what was sent, rather
        // than a JSONException.
        throw new AssertionError("no " + name + " in " + sent);
    }

    @Test
    public void tunesTheBoxsChannelsAndTheirTracks() throws Exception {
        JSONArray channels = new JSONArray((String) js("getChannels"));
        assertEquals(4, channels.length());
        // Index 1 is the second of the four listed channels.
        assertEquals("dvb://8400.1.1002", channels.getJSONObject(1).getString("url"));
        long now = System.currentTimeMillis();
        // Passing now as both start and end asks for programmes spanning that instant, so the
        // single item returned starts at or before now and ends at or after it.
        JSONArray onNow = new JSONArray((String) js("getPrograms 3 " + now + " " + now));
        assertEquals("what is on now, from the channel's schedule", 1, onNow.length());
        assertTrue(onNow.getJSONObject(0).getLong("start") <= now && onNow.getJSONObject(0).getLong("end") >= now);

        // Channel number 2 on the given input; the session records its number and name, and tuneId
        // becomes 1, not 2.
        js("tuneToChannel 2 " + TUNER);
        assertEquals("2 Norvator 2", host.tvInput.sessions().get(0).channel);
        assertEquals("its place in the launcher's line-up", 1, player().tuneId);
        assertEquals(2, new JSONArray((String) js("getDVBAudioTracks")).length());
        // Selecting audio track 1 is confirmed by a selected track with id 1, and DVB tracks carry
        // an empty type string.
        assertEquals(true, js("setDVBAudioTrack 1"));
        assertEquals("{\"id\":1,\"language\":\"en\",\"type\":\"\"}", js("getSelectedDVBAudioTrack"));
        js("pause");
        // Pause and speed reach the tuner session: it is flagged paused, with speed 2.0.
        js("setSpeed 2.0");
        assertTrue(host.tvInput.sessions().get(0).paused);
        assertEquals(2f, host.tvInput.sessions().get(0).speed, 0f);
    }

    @Test
    public void anUnknownChannelLeavesNothingTuned() throws Exception {
        js("tuneToChannel 2 " + TUNER);
        // An unknown number after a good tune clears the session's channel, sets tuneId to -1,
        // empties the DVB track list and leaves no selected track (null).
        js("tuneToChannel 99 " + TUNER);
        assertNull(host.tvInput.sessions().get(0).channel);
        assertEquals(-1, player().tuneId);
        assertEquals("[]", js("getDVBAudioTracks"));
        assertNull(js("getSelectedDVBAudioTrack"));
    }

    private List<String> rows(android.net.Uri uri, String column) {
        List<String> rows = new ArrayList<>();
        // Reads one column of every row as strings, in the provider's order; try-with-resources
        // closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (cursor.moveToNext()) rows.add(cursor.getString(0));
        }
        return rows;
    }

    @Test
    public void writesTheHomeScreensRows() throws Exception {
        // Both calls use the id picks, so the second updates the same channel: one browsable row
        // (1) remains, and its programmes become only Quiz Night.
        js("addPreviewChannel picks Picks po Highlight 0 [{\"id\": \"a1\", \"title\": \"The Harbour\", \"image\": \"h.png\"}, {\"id\": \"a2\", \"title\": \"Night Train\", \"image\": \"t.png\"}]");
        js("addPreviewChannel picks Picks po Spotlight 1 [{\"id\": \"a3\", \"title\": \"Quiz Night\", \"image\": \"q.png\"}]");
        assertEquals("one channel, shown", List.of("1"), rows(TvContract.Channels.CONTENT_URI, "browsable"));
        assertEquals("its programmes replaced", List.of("Quiz Night"), rows(TvContract.PreviewPrograms.CONTENT_URI, "title"));
        String entry = "addProgramToContinueWatching {\"title\": \"The Harbour\", \"posterArtUrl\": \"p.png\", \"assetId\": \"a1\", \"duration\": 3000000, \"contentOwnerUrl\": \"o.png\", \"position\": ";
        // Two entries for asset a1, with positions 600000 then 900000, leave one watch-next row
        // holding the later 900000.
        js(entry + "600000}");
        js(entry + "900000}");
        assertEquals("one entry an asset", List.of("900000"), rows(TvContract.WatchNextPrograms.CONTENT_URI, "last_playback_position_millis"));
        // Removing the entry and the channels empties all three tables, including the channel's
        // programmes.
        js("removeProgramFromContinueWatching a1");
        js("removePreviewChannels");
        assertEquals(List.of(), rows(TvContract.WatchNextPrograms.CONTENT_URI, "title"));
        assertEquals(List.of(), rows(TvContract.Channels.CONTENT_URI, "_id"));
        assertEquals(List.of(), rows(TvContract.PreviewPrograms.CONTENT_URI, "title"));
    }

    @Test
    public void getsTheBoxsCasInfoOverToi() throws Exception {
        // The CAS info comes back as an activity casInfo event rather than as the call's return
        // value, so it is read with event().
        js("getCASInfo");
        JSONObject info = event("activity", "casInfo");
        assertEquals("4E21 0C5A 9913", info.getString("chipId"));
        assertEquals("8A3F6512", info.getString("uniqueAddress"));
        assertEquals("ACTIVATED", info.getString("terminalActivationState"));
        assertEquals("0x030B01", info.getJSONArray("soids").getJSONObject(1).getString("soid"));
    }

    @Test
    public void aTOICallTheBoxRefusesIsReportedNull() throws Exception {
        // Only the refused request turns into a JSON null field; the casInfo event still arrives
        // with the rest filled in.
        ToiBox.refused.add("GetUniqueAddress");
        js("getCASInfo");
        JSONObject info = event("activity", "casInfo");
        assertTrue(info.isNull("uniqueAddress"));
        assertEquals("the other requests still answered", "Orca 7.4.2", info.getString("versionInfo"));
    }

    /** The bytes of the box's message to an operation's observer socket. */
    private static byte[] observerMessage(int handle) {
        // Only the handle varies between messages; the 2 and GetStbId stay fixed.
        AlignedParcel message = ToiBox.observerMessage(handle, 2, "GetStbId");
        // Copies only the bytes written, up to position, so any spare capacity of the backing
        // buffer is not sent.
        return Arrays.copyOf(message.buffer.array(), message.position);
    }

    @Test
    public void theObserverSocketTakesAMessageInPiecesReadsPastAnOversizedOneAndEndsWhenTheBoxCloses() throws Exception {
        List<Integer> handles = new CopyOnWriteArrayList<>();
        // The callback runs on the listener's thread while the test thread reads handles, hence
        // the CopyOnWriteArrayList.
        LocalSocketListener listener = new LocalSocketListener((handle, parcel) -> handles.add(handle));
        listener.start();
        LocalSocket box = new LocalSocket();
        box.connect(new LocalSocketAddress(listener.socketName));
        OutputStream out = box.getOutputStream();
        byte[] first = observerMessage(7);
        // The first message is split after 12 bytes, so the listener must join the two writes into
        // one message.
        out.write(first, 0, 12);
        out.write(first, 12, first.length - 12);
        byte[] oversized = new byte[12000];
        // The first two bytes carry 12000 low byte first (224, then 46) and the rest are zero; the
        // block arrives in two 6000-byte writes and yields no handle.
        oversized[0] = (byte) (12000 & 255);
        oversized[1] = (byte) (12000 >> 8);
        out.write(oversized, 0, 6000);
        out.write(oversized, 6000, 6000);
        // Message 8 after the oversized block shows that reading resumes at the right offset: the
        // handles end up as 7 then 8.
        out.write(observerMessage(8));
        // Closing the box's end must end the listener thread; join waits up to 5 s, after which
        // isAlive must be false.
        box.close();
        listener.join(5000);
        assertEquals(List.of(7, 8), handles);
        assertFalse(listener.isAlive());
    }

    @Test
    public void aSmartLibSessionBringsTheStreamsAdsToThePage() throws Exception {
        // Three arguments, an analytics address and two host names, set up the SmartLib session
        // before playback starts.
        js("smartLibInit https://analytics.example.com nanocdn.example.com example.com");
        // The adBreak value 1000,3000,2 comes back as one block of 3000 ms with 2 ads; ssaiEnabled
        // true lets the ad events reach the page.
        js("playInfo {\"url\": \"http://127.0.0.1:" + port + "/portal/stream.mkv\", \"smartLibMetadata\": {\"params\": "
                + "[{\"key\": \"adBreak\", \"value\": \"1000,3000,2\"}], \"ssaiEnabled\": true}}");
        // 4500 ms of stepping is long enough for the whole break, through onAdBreakEnd, to be
        // sent.
        host.step("wait 4500");
        sent.addAll(host.page.sent());
        JSONArray blocks = event("player", "ad").getJSONArray("adBlocks");
        assertEquals(3000, blocks.getJSONObject(0).getLong("duration"));
        assertEquals(2, blocks.getJSONObject(0).getJSONArray("ads").length());
        List<String> events = new ArrayList<>();
        String ad = "onNativeEvent(\"player\",\"ad\",";
        for (String script : sent) {
            if (script.startsWith(ad)) events.add(new JSONObject(script.substring(ad.length(), script.length() - 1)).getString("event"));
        }
        // After onAdData and onAdBreakBegin, each ad sends an onAdBegin and onAdSkippable pair,
        // and onAdBreakEnd closes the break.
        assertEquals(List.of("onAdData", "onAdBreakBegin", "onAdBegin", "onAdSkippable", "onAdBegin", "onAdSkippable", "onAdBreakEnd"), events);
        // Worked example: a programme position of 10000 lies past the break, so its 3000 ms are
        // added, giving 13000; 500 lies before the break and comes back unchanged.
        assertEquals("a programme position past the break", 13000L, js("getRecalculatedPosition 10000"));
        assertEquals(500L, js("getRecalculatedPosition 500"));
    }

    @Test
    public void withoutSsaiNoAdsComeToThePage() throws Exception {
        js("playInfo {\"url\": \"http://127.0.0.1:" + port + "/portal/stream.mkv\", \"smartLibMetadata\": {\"params\": "
                + "[{\"key\": \"adBreak\", \"value\": \"5000,12000,2\"}], \"ssaiEnabled\": false}}");
        host.step("wait 3000");
        sent.addAll(host.page.sent());
        // The playing event carries a null argument.
        assertTrue(sent.toString(), sent.contains("onNativeEvent(\"player\",\"playing\",null)"));
        // Searches the whole list's text, so no ad event of any kind may appear.
        assertFalse(sent.toString(), sent.toString().contains("\"ad\""));
    }
}
