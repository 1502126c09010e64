/*
 * Checks EpgScheduleResponseMapper and the program lookups of the bouquet channel model it fills.
 * The schedule JSON is built around the current clock, so past, now and next are relative to the
 * moment the test starts. The mapper groups programs under the known channels. mapPrograms then
 * loads them into a channel, whose lookups take an offset from now.
 */
package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.channel.BouquetChannelResponse
import app.norvator.tv.norvator.model.tvapi.getTvApiDateFormat
import app.norvator.tv.norvator.model.tvapi.mapper.EpgScheduleResponseMapper
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EpgScheduleTest {

    /**
     * Builds the channel model for the id through BouquetChannelResponse, with one ott source and
     * lcn 1.
     */
    private fun channel(id: String) = Gson().fromJson(
        """{"assetInfo":{"type":"CHANNEL","id":"$id","title":"$id","images":[],"overlays":[],"params":{"lcn":1}},"sources":[{"type":"ott"}]}""",
        BouquetChannelResponse::class.java
    ).bouquetChannelModel

    /**
     * Start and end are written with getTvApiDateFormat, the same format the mapper reads back.
     */
    private fun epg(id: String, start: Long, end: Long) =
        """{"type":"EPG","id":"$id","title":"$id","images":[],"overlays":[],"params":{"start":"${start.getTvApiDateFormat()}","end":"${end.getTvApiDateFormat()}","channelId":"c1"}}"""

    @Test
    fun mapsTheScheduleOfEachKnownChannelAndFindsWhatIsOnNow() {
        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        // c1 gets three EPG programmes around now plus one VOD asset. The key other has a
        // programme but matches no channel in the list.
        val schedule = Gson().fromJson(
            """{"epg":{"c1":[${epg("past", now - 2 * hour, now - hour)},${epg("now", now - hour, now + hour)},
                {"type":"VOD","id":"v","title":"v","images":[],"overlays":[],"params":{}},
                ${epg("next", now + hour, now + 2 * hour)}],"other":[${epg("x", now, now + hour)}]}}""",
            EpgScheduleResponse::class.java
        )
        val c1 = channel("c1")
        val c2 = channel("c2")
        val map = EpgScheduleResponseMapper.map(listOf(c1, c2), listOf(schedule))
        // Only channels from the passed list that have a schedule become keys: c2 has none, and
        // other is not a channel. The VOD entry is left out of c1's list.
        assertEquals(setOf("c1"), map.keys)
        assertEquals(listOf("past", "now", "next"), map["c1"]!!.map { it.id })

        assertTrue(c1.shouldRequestNewPrograms)
        // After mapPrograms is given the map and a time of now plus one hour, the channel stops
        // asking for new programs.
        c1.mapPrograms(map, now + hour)
        assertFalse(c1.shouldRequestNewPrograms)
        assertEquals("now", c1.getCurrentlyPlayingProgram()!!.id)
        // An offset of one hour and one minute looks back to now minus 61 minutes, which falls
        // inside past, running from two hours ago to one hour ago.
        assertEquals("past", c1.getCurrentlyPlayingProgram(hour + 60_000)!!.id)
        assertEquals("next", c1.getCurrentOrUpcomingProgram(-2 * hour - 60_000)?.id)
        // c2 never had programs mapped into it, so it has no current program.
        assertNull(c2.getCurrentlyPlayingProgram())
    }
}
