/*
 * Checks small model rules: the TV API date-range check and time parsing, the playback limit
 * derived from parsed counts, the branding logo flag, and what LpvrRecording takes from its
 * program and channel. Each test builds its input directly or through Gson and asserts only on
 * derived properties.
 */
package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.ds.models.BrandingSettings
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.PlaybackLimitInfo
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording
import app.norvator.tv.norvator.model.tvapi.getTvApiDateFormat
import app.norvator.tv.norvator.model.tvapi.isTvApiDateRangeValid
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelRulesTest {

    @Test
    fun dateRangeIsValidOnlyAroundNowWithOpenEnds() {
        // The times are one minute either side of now, and a null start or end counts as an open
        // end.
        val now = System.currentTimeMillis()
        val past = (now - 60_000).getTvApiDateFormat()
        val future = (now + 60_000).getTvApiDateFormat()
        assertTrue(isTvApiDateRangeValid(null, null))
        assertTrue(isTvApiDateRangeValid(past, null))
        assertTrue(isTvApiDateRangeValid(past, future))
        // A start in the future, or an end already in the past, makes the range invalid.
        assertFalse(isTvApiDateRangeValid(future, null))
        assertFalse(isTvApiDateRangeValid(past, past))
    }

    @Test
    fun tvApiTimesParseWithAndWithoutMillisAndBadTextGivesZero() {
        // The same instant with a .500 fraction parses to 500 ms more, so both forms are accepted.
        // Text that is not a time gives 0 instead of throwing.
        assertEquals(1577872800000L, "2020-01-01T10:00:00Z".timeInMillis())
        assertEquals(1577872800500L, "2020-01-01T10:00:00.500Z".timeInMillis())
        assertEquals(0L, "not a time".timeInMillis())
    }

    @Test
    fun playbackLimitIsComputedFromTheParsedValues() {
        // With max 3 and n 1, remainingPlaybacks is 3 minus 1, which is 2, and the dialog is due.
        val limited = Gson().fromJson("""{"max":3,"n":1}""", PlaybackLimitInfo::class.java)
        assertEquals(2, limited.remainingPlaybacks)
        assertTrue(limited.shouldShowPlaybackLimitDialog)
        // An empty object sets no limit, so no dialog is shown. removed set to true is enough on
        // its own to show it.
        assertFalse(Gson().fromJson("""{}""", PlaybackLimitInfo::class.java).shouldShowPlaybackLimitDialog)
        assertTrue(Gson().fromJson("""{"removed":true}""", PlaybackLimitInfo::class.java).shouldShowPlaybackLimitDialog)
    }

    @Test
    fun theBrandingLogoShowsOnlyWhenTheSettingsShowIt() {
        // A new BrandingSettings hides the logo until showLogoDef is set, with null passed as the
        // argument both times.
        val branding = BrandingSettings()
        assertFalse(branding.shouldShowLogoDef(null))
        branding.showLogoDef = true
        assertTrue(branding.shouldShowLogoDef(null))
    }

    @Test
    fun recordingKeepsTheCoverNameAndTheAdultFlag() {
        // The recording's thumb keeps only the file name after the last slash of the cover path,
        // and a cover without slashes passes through unchanged.
        val program = Program().apply { title = "News"; cover = "img/iphone/a.jpg" }
        // isAdult follows the channel flags: 256 gives true here and 1 gives false below.
        val channel = Channel().apply { title = "One"; flags = 256L }
        val recording = LpvrRecording(program, channel)
        assertEquals("a.jpg", recording.thumb)
        assertTrue(recording.isAdult)
        // The same program and channel are changed and a second recording is built from them, so
        // the asserts below see only the new values.
        program.cover = "plain.jpg"
        channel.flags = 1L
        val other = LpvrRecording(program, channel)
        assertEquals("plain.jpg", other.thumb)
        assertFalse(other.isAdult)
    }
}
