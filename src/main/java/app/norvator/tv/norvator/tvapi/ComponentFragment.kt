/*
 * Builds a page in code: a toolbar over a scrolling vertical list that loaders fill with text
 * rows. onViewCreated picks a loader by the type of the main component; each loader runs in the
 * view's lifecycle scope, queries the TV API server and appends headings and asset titles. Tapped
 * assets go through open, which sends plain assets to the details screen and nav assets to
 * openNav. The library and search loaders keep their last Job and cancel it before starting
 * another.
 */
package app.norvator.tv.norvator.tvapi

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.banner.BannerView
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ClickAction
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRowType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.UiNavigationParams
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.components.LiveTvComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.RecordingsOverviewComponent
import app.norvator.tv.norvator.model.tvapi.components.SearchComponent
import app.norvator.tv.norvator.model.tvapi.components.SettingsComponent
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.mapper.DeviceProfileMapper
import app.norvator.tv.norvator.model.tvapi.mapper.QueryParamsMapper
import app.norvator.tv.norvator.model.tvapi.response.LibraryRowResponse
import app.norvator.tv.norvator.model.tvapi.response.UiNavigationResponse
import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity
import app.norvator.tv.norvator.pvr.storage.StorageActivity
import app.norvator.tv.norvator.pvr_variant.PvrVariantActivity
import app.norvator.tv.norvator.stb.selection.StbSelectionActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineGuideActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import nl.wellaria.tnd.R

/**
 * One page of the home screen, for its navigation entry's component, under a toolbar with its
 * parent's top components: the rows of a discovery page (assets and banners) or a collections
 * page, a library's titles under its filter, the assets of a query, the live channels, the
 * recordings, a search, or the settings screens; opened full screen, a nav asset's content. A tap on an asset opens its details, on a nav
 * asset its component. The guide's entry opens the guide screen.
 */
class ComponentFragment : Fragment() {

    /**
     * Read from the arguments on every access, so it survives recreation; it is null for a
     * full-screen page built only from a query and a title.
     */
    val navigationComponent: NavigationComponent?
        get() = arguments?.getParcelable(ARG_COMPONENT)

    /** The entry whose top components this page is one of, if it is one. */
    private val parentComponent: NavigationComponent?
        get() = arguments?.getParcelable(ARG_PARENT)

    private val api get() = ExApplication.dataProvider.tvApi()
    private val translator get() = ExApplication.dataProvider.translator()
    /**
     * Set in onCreateView; every loader writes into them, so none may run before the view exists.
     */
    private lateinit var toolbar: TopComponentToolbar
    private lateinit var content: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        toolbar = TopComponentToolbar(context)
        content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 16, 32, 16)
        }
        // A page opened as one of a parent's top components keeps the parent's tabs; any other
        // page uses its own top components as the tabs.
        val tabs = parentComponent ?: navigationComponent
        // Without a navigation component the toolbar shows only the title argument. Choosing a tab
        // navigates within the owner of the tabs and passes its top components along.
        navigationComponent?.let { shown ->
            toolbar.setTopComponents(shown, tabs?.topComponents.orEmpty(), { chosen, _ ->
                ComponentNavigator.navigate(parentFragmentManager, tabs!!, null, chosen as NavigationComponent, tabs.topComponents)
            }, false)
        } ?: arguments?.getString(KEY_TITLE)?.let { toolbar.title = it }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            // The scroll view fills the rest of the page and scrolls only the content list, so the
            // toolbar stays fixed.
            addView(ScrollView(context).apply { addView(content) }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Main component types not listed here leave the page empty.
        when (val main = navigationComponent?.mainComponent) {
            // The guide is a screen of its own; home shows its first page again after it
            is GuideComponent -> requireActivity().startActivityForResult(Intent(requireContext(), SlotMachineGuideActivity::class.java), REQUEST_GUIDE)
            is SettingsComponent -> showSettings()
            is SearchComponent -> showSearch()
            is LibraryComponent -> load { api.getLibrary(main.libraryName).data?.let { showLibrary(it, main.libraryRoot) } }
            is DiscoveryComponent -> load {
                // Rows load one after another, each awaiting its request, so they appear in server
                // order and a slow row delays those below it. A PLAY click action makes that row's
                // assets start playing when opened.
                api.getDiscovery(main.discoveryName).data.orEmpty().forEach { row ->
                    if (row.type == DiscoveryRowType.BANNER) addBanner()
                    else addRow(content, row.title.takeIf { row.showTitle }, row.query, null, row.clickAction == ClickAction.PLAY)
                }
            }
            is CollectionComponent -> load {
                // A row without its own sort falls back to the component's sort.
                api.getCollections(main.name.orEmpty()).data.orEmpty().forEach { row -> addRow(content, row.rowTitle, row.query, row.queryParams?.sort ?: main.sort) }
            }
            is LiveTvComponent -> load { addRow(content, null, CHANNELS_QUERY, "lcn") }
            is RecordingsOverviewComponent -> load { addRow(content, null, RECORDINGS_QUERY, null) }
            is AssetsComponent -> load { addRow(content, null, main.query ?: main.name.orEmpty(), main.sort) }
            // No navigation component means a full-screen page: it shows the assets of the query
            // argument, or nothing when there is no query.
            null -> arguments?.getString(KEY_QUERY)?.let { query -> load { addRow(content, null, query, null) } }
            else -> Unit
        }
    }

    /**
     * The scope is cancelled when the view is destroyed, so loaders stop writing into views that
     * are gone; the returned Job lets a caller cancel one load early.
     */
    private fun load(block: suspend () -> Unit): Job = viewLifecycleOwner.lifecycleScope.launch { block() }

    /** The assets of [query] under [title], if it has any. */
    private suspend fun addRow(into: LinearLayout, title: String?, query: String, sort: String?, autoPlay: Boolean = false) {
        // A failed request gives no assets, and then the row adds nothing, not even its title.
        val assets = api.getAssets(query, sort).data?.assets.orEmpty()
        if (assets.isNotEmpty()) title?.let { into.addText(translator.translate(it), true) }
        assets.forEach { asset -> into.addText(asset.title).setOnClickListener { open(asset, autoPlay) } }
    }

    /** A banner row: the home page's banners from the ad server, with the device profile's OpenX parameters. */
    private suspend fun addBanner() {
        // The device profile is fetched for each banner; without it the banner is requested with
        // no extra parameter.
        val params = api.getDeviceProfile().data?.openXParams
        BannerView(requireContext()).also { content.addView(it) }.showBanner(AdType(AdType.HOME), params?.let { "openXParams" to it })
    }

    private fun open(asset: ShortAsset, autoPlay: Boolean) {
        // Nav assets open a component instead of a details screen.
        if (asset is ShortNav) return openNav(asset)
        // The details screen receives the asset and the autoplay flag under these extra keys.
        startActivity(Intent(requireContext(), TvApiDetailsActivity::class.java).putExtra("key_short_asset", asset).putExtra("key_auto_play", autoPlay))
    }

    /**
     * A nav asset's component: its content full screen, or its page, in its own screen when home
     * has no tab of its type.
     */
    private fun openNav(nav: ShortNav) {
        // The nav's component name must match a ComponentType constant ignoring case, so
        // "fullscreen" finds FULLSCREEN; a null or unknown name makes the tap do nothing.
        val type = ComponentType.values().firstOrNull { it.name.equals(nav.component, ignoreCase = true) } ?: return
        // Null when another activity hosts the page; the calls below then start a screen of their
        // own.
        val main = activity as? TVApiMainActivity
        // The query and title go under KEY_QUERY and KEY_TITLE, which a page without a navigation
        // component reads in onViewCreated.
        if (type == ComponentType.FULLSCREEN) {
            val extras = Bundle().apply {
                putString(KEY_QUERY, nav.params?.query)
                putString(KEY_TITLE, nav.title)
            }
            // If the main screen does not take the content, a new main screen opens with it.
            main?.openSingleComponent(SingleComponentType.NAV_ASSETS_CONTENT, extras, fullscreen = true)
                ?: startActivity(TVApiMainActivity.createIntent(requireContext(), SingleComponentType.NAV_ASSETS_CONTENT, extras))
            return
        }
        // The nav's parameters are wrapped like a server navigation entry, so DeviceProfileMapper
        // builds the same component it would for a tab; a nav without parameters gives null.
        val params = nav.params?.let { UiNavigationParams(it.name, it.root, it.group, it.sort, it.query) }
        val component = NavComponent(nav.id, nav, DeviceProfileMapper.getComponent(UiNavigationResponse(nav.id, nav.title, nav.label, type, nav.source, params, null, null)))
        main?.openComponent(type, component, nav.id)
            ?: startActivity(Intent(requireContext(), TVApiSingleComponentActivity::class.java).putExtra("key_component_extra", component))
    }

    /** The library's titles of the filter chosen in the toolbar; its root's children are the filters. */
    private suspend fun showLibrary(rows: List<LibraryRowResponse>, root: String) {
        // Only the children of the row whose key equals root become filters, and children without
        // a collection are skipped; with no such row there are no filters and nothing is shown.
        val filters = rows.firstOrNull { it.key == root }?.children.orEmpty().mapNotNull { row ->
            row.collection?.let { LibraryFilterComponent(row.title, row.label, it.name, it.params?.let(QueryParamsMapper::map), it.imageType ?: AdapterImageType.UNDEFINED) }
        }
        // The labels keep the order of the filters, so the dialog's index picks the matching
        // filter; the lambda supplies the filter's title, or an empty string.
        val labels = filters.map { translator.translate(it.label) { it.title.orEmpty() } }.toTypedArray()
        // Holds the load for the filter shown now, so choosing another filter can cancel it.
        var shown: Job? = null
        fun select(filter: LibraryFilterComponent) {
            // The toolbar's filter action opens a list of all the labels; picking one calls select
            // again.
            toolbar.setFilter(filter) {
                AlertDialog.Builder(requireContext()).setItems(labels) { _, which -> select(filters[which]) }.show()
            }
            // Cancel first, then clear, so an old load still waiting on the server cannot add its
            // assets after the list has been emptied.
            shown?.cancel()
            content.removeAllViews()
            shown = load { addRow(content, null, filter.query, filter.queryParams?.sort) }
        }
        filters.firstOrNull()?.let(::select)
    }

    /** A search field; the rows of what matches show under it as it is typed. */
    private fun showSearch() {
        // Results live in their own layout so they can be cleared without removing the search
        // field.
        val results = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        var search: Job? = null
        content.addView(EditText(requireContext()).apply {
            id = R.id.search_field
            hint = translator.translate("sg.ui.search.hint")
            // Every text change cancels the previous search and starts a new one; an emptied field
            // searches for an empty string too.
            doAfterTextChanged { text ->
                search?.cancel()
                search = load {
                    val rows = api.search(text.toString()).data.orEmpty()
                    // Old results are cleared only after the new ones arrive, so they stay visible
                    // while a request runs.
                    results.removeAllViews()
                    rows.forEach { row ->
                        results.addText(translator.translate(row.label), true)
                        row.assets.forEach { asset -> results.addText(asset.title).setOnClickListener { open(asset, false) } }
                    }
                }
            }
        })
        content.addView(results)
    }

    /** The settings screens that nothing else opens, a row each. */
    private fun showSettings() {
        val activity = requireActivity()
        // Each row pairs a translation key for its label with the screen it opens, in the order
        // shown.
        listOf<Pair<String, () -> Unit>>(
            "sg.ui.settings.parental_pin" to { startActivity(Intent(activity, ParentalPinActivity::class.java).putExtra("state", 1)) },
            "sg.ui.settings.members" to { startActivity(Intent(activity, MembersActivity::class.java)) },
            "sg.ui.settings.stb" to { startActivity(Intent(activity, StbSelectionActivity::class.java).putExtra(StbSelectionActivity.ENABLE_CANCEL, true)) },
            "sg.ui.settings.storage" to { startActivity(Intent(activity, StorageActivity::class.java)) },
            "sg.ui.settings.pvr_variant" to { startActivity(Intent(activity, PvrVariantActivity::class.java)) },
            "sg.ui.settings.privacy" to { startActivity(GdprConfigureActivity.createIntent(activity, GdprConfigureActivity.BackButtonType.SETTINGS)) },
            "sg.ui.settings.logout" to { LoginActivity.startLogoutAndLogin(activity) }
        ).forEach { (key, open) -> content.addText(translator.translate(key), true).setOnClickListener { open() } }
    }

    /**
     * Returns the new TextView so callers can attach a click listener; headings are 18sp, and the
     * padding is in pixels.
     */
    private fun LinearLayout.addText(value: String, heading: Boolean = false) = TextView(context).also {
        it.text = value
        it.setPadding(0, 16, 0, 16)
        if (heading) it.textSize = 18f
        addView(it)
    }

    companion object {
        const val ARG_COMPONENT = "current_navigation_component"
        const val ARG_PARENT = "parent_navigation_component"
        /** A full-screen page's asset query and title. */
        const val KEY_QUERY = "query"
        const val KEY_TITLE = "title"
        /** Home takes the guide's result as the one to go back to its first page with. */
        private const val REQUEST_GUIDE = 3
        private const val CHANNELS_QUERY = "type=channel"
        private const val RECORDINGS_QUERY = "type=pvr"
    }
}
