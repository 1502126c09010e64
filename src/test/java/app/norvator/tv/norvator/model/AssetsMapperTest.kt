/*
 * Checks AssetsMapper by writing asset-list JSON as text, parsing it with Gson into
 * AssetListResponse and mapping it to the asset models. The asset helper fills in every field a
 * mapped asset needs. Its params argument decides whether a params object is present, so each test
 * varies only type, id and params. The tests cover equality of repeated assets, field mapping per
 * type, the series types, and which assets are left out.
 */
package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AssetsMapperTest {

    /**
     * Joins the asset JSON strings into the assets array with a null nextAsset, so the result is
     * exactly what AssetsMapper.map returns for that list.
     */
    private fun assets(vararg items: String) =
        AssetsMapper.map(Gson().fromJson("""{"nextAsset":null,"assets":[${items.joinToString(",")}]}""", AssetListResponse::class.java))

    /**
     * Title, label and image url all derive from the id, so id v1 gives title Tv1 and url uv1. A
     * null params closes the object with no params key, and the default gives an empty params
     * object.
     */
    private fun asset(type: String, id: String, params: String? = "{}") =
        """{"type":"$type","id":"$id","title":"T$id","label":"L$id","images":[{"type":"PORTRAIT","size":"SMALL","url":"u$id"}],"overlays":[]""" +
            (if (params != null) ""","params":$params}""" else "}")

    @Test
    fun theSameAssetMappedTwiceIsOneInASet() {
        // Two assets with the same type and id map to models that a set collapses to one, so the
        // models compare equal by value.
        assertEquals(1, assets(asset("VOD", "v1"), asset("VOD", "v1")).toSet().size)
    }

    @Test
    fun mapsAnAssetListIntoTheAssetModels() {
        // The channel's now field nests a full EPG asset, built by the same helper, inside the
        // channel's params.
        val result = assets(
            asset("EPG", "e1", """{"start":"2020-01-01T10:00:00Z","end":"2020-01-01T11:00:00Z","channelId":"c1","restart":true}"""),
            asset("CHANNEL", "c1", """{"lcn":7,"now":${asset("EPG", "e2", """{"start":"2020-01-01T10:00:00Z"}""")}}"""),
            asset("VOD", "v1", """{"duration":90,"year":2001}"""),
            asset("NAV", "n1", """{"title":"Films","component":"LIBRARY"}""")
        )
        // The input order is kept across the mixed types, which is what makes the index casts
        // below valid.
        assertEquals(listOf("e1", "c1", "v1", "n1"), result.map { it.id })
        val epg = result[0] as ShortEpg
        assertEquals("2020-01-01T10:00:00Z", epg.startTime)
        assertEquals("c1", epg.channelId)
        assertTrue(epg.isRestartAvailable)
        // The image url is the helper's u prefix followed by the id.
        assertEquals("u" + "e1", epg.images.single().url)
        val channel = result[1] as ShortChannel
        assertEquals(7, channel.logicalChannelNumber)
        assertEquals("e2", (channel.now as ShortEpg).id)
        assertEquals(2001, (result[2] as ShortVod).year)
        assertEquals("Films", (result[3] as ShortNav).componentTitle)
    }

    @Test
    fun seriesTypesMapToTheirBaseModelsAndVodTypeFollowsSeriesId() {
        val result = assets(
            asset("EPG_SERIES", "s1", """{"start":"2020-01-01T10:00:00Z","end":"2020-01-01T11:00:00Z"}"""),
            asset("VOD_SERIES", "s2", """{"seriesId":"x"}"""),
            asset("VOD", "s3")
        )
        assertTrue(result[0] is ShortEpg)
        // VOD_SERIES with a seriesId keeps its series type, while a plain VOD without a seriesId
        // stays VOD.
        assertEquals(AssetType.VOD_SERIES, result[1].type)
        assertEquals(AssetType.VOD, result[2].type)
    }

    @Test
    fun unknownTypesAndAssetsWithoutParamsAreDropped() {
        val result = assets(
            asset("SOMETHING_NEW", "x1"),
            asset("VOD", "x2", params = null),
            asset("PVR", "p1", """{"start":"2020-01-01T10:00:00Z","end":"2020-01-01T11:00:00Z"}""")
        )
        // Only the PVR asset remains: the unknown type and the VOD without params are left out of
        // the list instead of raising an error.
        assertEquals(listOf("p1"), result.map { it.id })
    }
}
