/*
 * Builds a DeviceProfile from the device profile response. The navigation list becomes a bottom
 * bar of at most five components, each carrying the top components whose locations name it, while
 * system, well-known and branding data fill the remaining fields. map calls
 * getBottomNavigationComponent for every navigation entry; that method parses location strings
 * with getUiLocations, collects children with prepareTopComponents, and turns each entry's
 * component type into a UiNavigation with getComponent. An entry that throws NullPointerException
 * or JsonParsingException is dropped instead of failing the whole profile.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.UiLocation
import app.norvator.tv.norvator.model.tvapi.UiStructure
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LiveTvComponent
import app.norvator.tv.norvator.model.tvapi.components.OtherComponent
import app.norvator.tv.norvator.model.tvapi.components.RecordingsOverviewComponent
import app.norvator.tv.norvator.model.tvapi.components.SearchComponent
import app.norvator.tv.norvator.model.tvapi.components.SettingsComponent
import app.norvator.tv.norvator.model.tvapi.components.TopComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.norvator.tv.norvator.model.tvapi.response.AgamaConfig
import app.norvator.tv.norvator.model.tvapi.response.DeviceProfileResponse
import app.norvator.tv.norvator.model.tvapi.response.Translations
import app.norvator.tv.norvator.model.tvapi.response.UiNavigationResponse
import app.norvator.tv.norvator.model.tvapi.response.WellKnownResponse

object DeviceProfileMapper {

    /**
     * Used by map to find the home entry, whose params name becomes the discovery page name.
     */
    const val HOME_ID = "home"
    private const val TOP_RIGHT = "top-right"
    private const val TOP = "top"
    private const val BOTTOM = "bottom"
    /**
     * Applied after failed and non-bottom entries are filtered out, so the first five valid bottom
     * entries in response order are kept.
     */
    private const val MAX_NUMBER_OF_BOTTOM_NAVIGATION_ELEMENTS = 5

    private fun getBottomNavigationComponent(
        componentResponse: UiNavigationResponse,
        allComponentsResponse: List<UiNavigationResponse>
    ): BottomComponent? {
        // Children are collected before the location check, so a non-bottom entry still has its
        // top children built, and an exception from any nested child drops the whole entry through
        // map's catch.
        val topComponents = prepareTopComponents(allComponentsResponse, componentResponse)
        // An entry counts as bottom if any of its locations parses to BOTTOM, written either as
        // "bottom" or "someId:bottom"; for example ["home:top", "bottom"] qualifies.
        val isBottomComponent =
            getUiLocations(componentResponse.location).any { it.location == ComponentLocation.BOTTOM }
        return if (isBottomComponent) BottomComponent(
            componentResponse.id,
            componentResponse.title,
            componentResponse.label,
            componentResponse.icon,
            getComponent(componentResponse),
            topComponents
        )
        else
            null
    }

    /**
     * DISCOVERY needs a params name and LIBRARY needs both name and root; when either is missing a
     * NullPointerException is thrown, which map treats as a skippable entry. The other types
     * accept null params, and any unmatched type becomes OtherComponent.
     */
    fun getComponent(uiNavigationResponse: UiNavigationResponse): UiNavigation =
        when (uiNavigationResponse.component) {
            ComponentType.DISCOVERY ->
                DiscoveryComponent(
                    uiNavigationResponse.source,
                    uiNavigationResponse.paramsResponse?.name ?: throw NullPointerException()
                )
            ComponentType.LIBRARY ->
                LibraryComponent(
                    uiNavigationResponse.source,
                    uiNavigationResponse.paramsResponse?.name ?: throw NullPointerException(),
                    uiNavigationResponse.paramsResponse?.root ?: throw NullPointerException(),
                    uiNavigationResponse.label
                )
            ComponentType.SEARCH -> SearchComponent(uiNavigationResponse.source)
            ComponentType.SETTINGS -> SettingsComponent()
            ComponentType.GUIDE -> GuideComponent()
            ComponentType.RECORDINGS -> RecordingsOverviewComponent()
            ComponentType.LIVETV -> LiveTvComponent()
            ComponentType.COLLECTIONS -> {
                CollectionComponent(
                    uiNavigationResponse.source,
                    uiNavigationResponse.paramsResponse?.name,
                    uiNavigationResponse.paramsResponse?.group,
                    uiNavigationResponse.paramsResponse?.sort,
                    uiNavigationResponse.label
                )
            }
            ComponentType.MORE -> { // MORE is treated as settings
                SettingsComponent()
            }
            ComponentType.ASSETS -> {
                AssetsComponent(
                    uiNavigationResponse.source,
                    uiNavigationResponse.paramsResponse?.name,
                    uiNavigationResponse.paramsResponse?.group,
                    uiNavigationResponse.paramsResponse?.sort,
                    uiNavigationResponse.paramsResponse?.query,
                    uiNavigationResponse.label
                )
            }
            else -> OtherComponent()
        }

    /**
     * Matching is exact and case-sensitive, so "Bottom" or any unknown string maps to UNSUPPORTED
     * instead of failing.
     */
    private fun getComponentLocation(componentLocation: String) = when (componentLocation) {
        BOTTOM -> ComponentLocation.BOTTOM
        TOP_RIGHT -> ComponentLocation.TOP_RIGHT
        TOP -> ComponentLocation.TOP
        else -> ComponentLocation.UNSUPPORTED
    }


    /**
     * The top component's own children are gathered from the full list in the same way, so top
     * components can nest to any depth.
     */
    private fun getTopNavigationComponent(
        componentResponse: UiNavigationResponse,
        componentLocation: ComponentLocation,
        allComponentsResponse: List<UiNavigationResponse>
    ) = TopComponent(
        componentResponse.id,
        componentResponse.title,
        componentResponse.label,
        componentResponse.icon,
        getComponent(componentResponse),
        prepareTopComponents(allComponentsResponse, componentResponse),
        componentLocation
    )

    // Locations are either "<componentId>:<location>" or just "<location>"
    private fun getUiLocations(locations: List<String>?) =
        locations?.map { locationString ->
            locationString.split(":").let {
                // Splitting is done on every colon: the first part is the component id and the
                // second the location, and extra parts are ignored, so "home:top:x" gives id home
                // and TOP. A string without a colon leaves componentId at its default, and a null
                // list gives an empty list.
                when {
                    it.size > 1 -> UiLocation(
                        it[0],
                        getComponentLocation(it[1])
                    )
                    else -> UiLocation(location = getComponentLocation(it[0]))
                }
            }
        } ?: emptyList()

    /**
     * Scans every entry in response order and adds each one that has a location pointing at this
     * component's id with an on-top location. For example, an entry with locations ["home:top"]
     * becomes a TOP child of the "home" component.
     */
    private fun prepareTopComponents(
        allComponentsResponse: List<UiNavigationResponse>,
        componentResponse: UiNavigationResponse
    ): List<TopComponent> = mutableListOf<TopComponent>().apply {
        for (candidateResponse in allComponentsResponse) {
            val topNavigationLocation =
                getUiLocations(candidateResponse.location).firstOrNull {
                    // firstOrNull adds a candidate at most once per parent, even if it lists the
                    // same parent twice, and uses the first matching location.
                    it.componentId == componentResponse.id && it.location.isOnTop
                }
            if (topNavigationLocation != null) add(
                getTopNavigationComponent(
                    candidateResponse,
                    topNavigationLocation.location,
                    allComponentsResponse
                )
            )
        }
    }


    fun map(source: DeviceProfileResponse): DeviceProfile {
        val bottomNavComponentsList =
            source.ui.listOfUiNavigation.map {
                // Wrapping each entry separately lets one malformed entry be skipped without
                // losing the others.
                try {
                    getBottomNavigationComponent(it, source.ui.listOfUiNavigation)
                } catch (e: Throwable) {
                    // Only these two exception types become null and are then removed by
                    // filterNotNull; every other throwable propagates out of map.
                    when (e) {
                        is NullPointerException, is JsonParsingException -> null
                        else -> throw e
                    }
                }
            }.filterNotNull().take(MAX_NUMBER_OF_BOTTOM_NAVIGATION_ELEMENTS)

        val system = source.system
        val parameters = system.parameters
        val languageResponse = system.language
        // A missing language block yields an empty url and an empty list of available languages.
        val translations = Translations(
            languageResponse?.url ?: "",
            languageResponse?.available ?: emptyList()
        )
        // The lookup runs on the raw list, so home's name is used even when home is not on the
        // bottom bar or was dropped for failing.
        val home = source.ui.listOfUiNavigation.firstOrNull { it.id == HOME_ID }
        val discoveryPageName = home?.paramsResponse?.name
        // Members default to enabled when parameters are absent.
        val areMembersEnabled = parameters?.areMembersEnabled ?: true
        val agamaEmpEnabled = parameters?.agamaEmpEnabled
        val agamaEmpConfig = parameters?.agamaEmpConfig
        // The config is built only when the flag is exactly true and the config string is
        // non-blank; a null or false flag, or a blank config, gives null.
        val agamaEmpConfigs = if (agamaEmpEnabled == true && !agamaEmpConfig.isNullOrBlank())
            AgamaConfig(agamaEmpEnabled, agamaEmpConfig) else null

        // A missing wellKnown block or a missing individual field falls back to the
        // WellKnownResponse defaults.
        val relatedCollection = source.ui.wellKnown?.relatedCollection ?: WellKnownResponse.DEFAULT_RELATED_COLLECTION
        val epgCollection = source.ui.wellKnown?.epgCollection ?: WellKnownResponse.DEFAULT_EPG_COLLECTION
        val openXParams = source.branding?.openXParams
        val uiStructure = UiStructure(bottomNavComponentsList)

        // When branding is absent, null label variables are passed through.
        val labelVariablesData =  DeviceProfile.LabelVariablesData(source.branding?.labelVariables)

        return DeviceProfile(
            uiStructure,
            translations,
            areMembersEnabled,
            agamaEmpConfigs,
            discoveryPageName,
            relatedCollection,
            epgCollection,
            openXParams,
            labelVariablesData,
            source.system
        )
    }
}
