/*
 * Shows a grid of video-on-demand results for a query handed over in the launching intent.
 * onCreate first reads that query and subscribes to the view model's search, then builds the
 * search view, cast button and toolbar. The LiveData stream drives the progress indicator and,
 * once populated, an adapter built for catchup or plain results. LiveData delivers only while the
 * activity is started, so the view already exists when the first state arrives. The stored query
 * also feeds the toolbar title in onPostCreate and the tracking params.
 */
package app.norvator.tv.norvator.field_search

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.common.GenreNames
import app.norvator.tv.norvator.common.ui.GridAdapter
import app.norvator.tv.norvator.ds.models.listeners.MovieClickListener
import app.norvator.tv.norvator.lists.adapters.CatchupAdapterBuilder
import app.norvator.tv.norvator.lists.adapters.GridStyle
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.model.vod.VodQuery
import app.norvator.tv.norvator.playback.PlaybackIntents
import app.norvator.tv.norvator.tvapi.view.CastButton
import app.norvator.tv.norvator.vod.VodGridAdapter
import nl.wellaria.tnd.R

class FieldSearchActivity : BaseActivity() {

    /**
     * One listener serves both adapter kinds: a clicked item starts the playback intent built for
     * that Vod.
     */
    private val movieClickListener: MovieClickListener = object : MovieClickListener {
        override fun onMovieClicked(context: Context, vod: Vod) {
            startActivity(
                PlaybackIntents.createIntent(context, vod)
            )
        }
    }

    /**
     * Set from the intent in initViewModel; if it stays null the activity finishes, so later
     * readers use safe calls.
     */
    private var vodQuery: VodQuery? = null
    private lateinit var viewModel: FieldSearchViewModel
    private lateinit var fieldSearchView: FieldSearchView
    private lateinit var castButton: CastButton

    /**
     * Gives null when the intent has no extras or no entry under EXTRA_QUERY.
     */
    private val queryFromIntent: VodQuery?
        get() = intent.extras?.getSerializable(EXTRA_QUERY) as VodQuery?

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(FieldSearchViewModel::class.java)
        // Registers this activity's ViewModelStore with the application-wide store, keyed by the
        // class name.
        ExApplication.viewStore.registerStore(FieldSearchActivity::class.java.name, viewModelStore)

        vodQuery = queryFromIntent
        // Without a query there is nothing to search. The return skips the subscription, but
        // onCreate still goes on to build the layout.
        if (vodQuery == null) {
            finish()
            return
        }

        // Populated results are shown with the view model's queryLiveData value, not with
        // vodQuery. Loading turns progress on. Both error kinds are only logged and leave progress
        // as it was. Other states are ignored.
        viewModel.search(vodQuery).observe(this, Observer { viewState ->
            when (viewState) {
                is ViewState.Populated -> showVods(
                    viewModel.queryLiveData.value,
                    viewState.data
                )
                is ViewState.Loading -> fieldSearchView.setInProgress(true)
                is ViewState.ThrowableError ->
                    Log.e("VOD Query", viewState.throwable.message ?: "Unable to perform query search.")
                is ViewState.NorvatorError ->
                    Log.e("VOD Query", viewState.norvatorError.message)
                else -> {
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViewModel()

        initBaseLayout()

        fieldSearchView = FieldSearchView(this)
        // The cast button is added after the search view, so it is drawn above the grid. If there
        // is no container, neither view is attached.
        getContentContainer()?.also {
            it.addView(fieldSearchView)
            addCastButton(it)
        }

        setupToolbar()

        // Fills the empty-list template with the localized word for movies.
        fieldSearchView.setTextOnEmptyList(
            getString(
                R.string.empty_view_all_list,
                getString(R.string.movies)
            )
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this screen rather than going to a parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The title is set here, after setupToolbar in onCreate has installed the action bar. Genre
     * queries show the localized genre name; any other field shows the raw query text.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(false)
            vodQuery?.also {
                val title = when (it.field) {
                    VodQuery.Field.GENRE -> GenreNames.getLocalizedGenre(this@FieldSearchActivity, it.query)
                    else -> it.query
                }
                setTitle(title)
            }
        }
    }

    override fun getScreenName() = "search"

    /**
     * search_query is added only when a query exists; page_id is copied from the intent extras
     * when present.
     */
    override fun getTrackingParams(): Map<String, String> {
        val params = HashMap<String, String>()
        vodQuery?.query?.also {
            params["search_query"] = it
        }
        intent?.extras?.getString("page_id")?.also {
            params["page_id"] = it
        }
        return params
    }

    override fun getCastButton() = castButton

    /**
     * Pins the button to the bottom-end corner with a spaceDouble margin on every side. It is
     * tinted from theme colors and starts hidden.
     */
    private fun addCastButton(parent: ViewGroup) {
        castButton = CastButton(this)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.END or Gravity.BOTTOM
        val padding = resources.getDimensionPixelSize(R.dimen.spaceDouble)
        layoutParams.setMargins(padding, padding, padding, padding)
        castButton.layoutParams = layoutParams
        castButton.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.foregroundColor))
        castButton.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.titleColor))
        castButton.visibility = View.GONE

        parent.addView(castButton)
    }

    @MainThread
    private fun showVods(query: VodQuery?, vods: List<Vod>?) {
        // If either value is null nothing changes, so a progress indicator that is on stays on.
        if (query != null && vods != null) {
            val gridAdapter: GridAdapter
            // Catchup queries get the catchup adapter; all others get the plain VOD grid.
            if (query.isCatchup) {
                val builder = CatchupAdapterBuilder()
                builder.setVods(vods)
                builder.setListener(movieClickListener)
                gridAdapter = builder.build()
            } else {
                gridAdapter = VodGridAdapter(vods, movieClickListener)
            }
            // Landscape or portrait tiles follow the isLandPosters flag of the current
            // queryLiveData value.
            gridAdapter.gridLayout = (if (viewModel.queryLiveData.value!!.isLandPosters)
                GridStyle.LANDSCAPE_GRID
            else
                GridStyle.PORTRAIT_GRID)
            fieldSearchView.query = query
            fieldSearchView.recycler.adapter = gridAdapter

            // Progress is cleared only after the new adapter is attached.
            fieldSearchView.setInProgress(false)
        }
    }

    companion object {
        const val EXTRA_QUERY = "FieldSearchActivity.extra_query"
    }
}
