/*
 * Checks DeviceProfileMapper on device-profile JSON built from nav entries, each with an id, a
 * component, optional params and one location. The profile helper wraps the entries in a ui.nav
 * array with empty system parameters. Extra top-level fields can be appended through rest. The
 * tests pin how locations place entries in the bottom bar or under another entry, which entries
 * are dropped, and the defaults the profile falls back to.
 */
package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.SettingsComponent
import app.norvator.tv.norvator.model.tvapi.mapper.DeviceProfileMapper
import app.norvator.tv.norvator.model.tvapi.response.DeviceProfileResponse
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceProfileMapperTest {

    /**
     * rest is spliced in right after the system object, so it must begin with a comma.
     */
    private fun profile(nav: String, rest: String = "") = DeviceProfileMapper.map(
        Gson().fromJson("""{"ui":{"nav":[$nav]},"system":{"parameters":{}}$rest}""", DeviceProfileResponse::class.java)
    )

    /**
     * Params default to JSON null, which the tests use for entries such as GUIDE and MORE.
     */
    private fun nav(id: String, component: String, location: String, params: String = "null") =
        """{"id":"$id","title":"$id title","component":"$component","params":$params,"location":["$location"]}"""

    @Test
    fun mapsTheNavigationTreeOfADeviceProfile() {
        val profile = profile(
            nav("home", "DISCOVERY", "bottom", """{"name":"start"}""") + "," +
                nav("movies", "DISCOVERY", "home:top", """{"name":"films"}""") + "," +
                nav("more", "MORE", "bottom") + "," +
                nav("hidden", "GUIDE", "nowhere"),
            rest = ""","branding":{"labelVariables":{"brandName":"Brand"}}"""
        )
        // Only bottom entries reach ui.ui. The nowhere entry is not listed at all, and the
        // home:top entry hangs under home as a top component.
        val bottom = profile.ui.ui
        assertEquals(listOf("home", "more"), bottom.map { it.id })
        assertEquals("start", (bottom[0].mainComponent as DiscoveryComponent).discoveryName)
        val top = bottom[0].topComponents.single()
        assertEquals("movies", top.id)
        assertEquals(ComponentLocation.TOP, top.location)
        assertTrue(bottom[1].mainComponent is SettingsComponent)
        // The discovery page name is the name param of the bottom home entry, not of the movies
        // entry.
        assertEquals("start", profile.discoveryPageName)
        assertEquals("Brand", profile.labelVariables.brandName)
        // None of these four values appear in the JSON, so these asserts fix what the profile
        // falls back to.
        assertEquals("related", profile.relatedCollection)
        assertEquals("epg", profile.epgCollection)
        assertTrue(profile.areMembersEnabled)
        assertNull(profile.agamaConfig)
    }

    @Test
    fun dropsEntriesMissingRequiredParamsAndKeepsAtMostFiveBottomEntries() {
        // broken is a DISCOVERY entry with no params, lib is a LIBRARY entry with params, and six
        // GUIDE entries follow.
        val entries = listOf(nav("broken", "DISCOVERY", "bottom"), nav("lib", "LIBRARY", "bottom", """{"name":"a"}""")) +
            (1..6).map { nav("g$it", "GUIDE", "bottom") }
        val ids = profile(entries.joinToString(",")).ui.ui.map { it.id }
        // Neither broken nor lib is kept, and only g1 to g5 of the six GUIDE entries remain, so
        // the bottom list stops at five entries.
        assertEquals(listOf("g1", "g2", "g3", "g4", "g5"), ids)
        assertFalse(ids.contains("broken"))
    }
}
