/*
 * Collects titles and a click listener, then wraps them in a VodGridAdapter.
 */
package app.norvator.tv.norvator.lists.adapters

import app.norvator.tv.norvator.common.ui.GridAdapter
import app.norvator.tv.norvator.ds.models.listeners.MovieClickListener
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.vod.VodGridAdapter

/** Builds the grid for catch-up titles, which play like any other title. */
class CatchupAdapterBuilder {

    private var vods: List<Vod> = emptyList()
    /**
     * Must be set before build, which otherwise throws UninitializedPropertyAccessException; the
     * titles default to an empty list.
     */
    private lateinit var listener: MovieClickListener

    fun setVods(vods: List<Vod>) {
        this.vods = vods
    }

    fun setListener(listener: MovieClickListener) {
        this.listener = listener
    }

    fun build(): GridAdapter = VodGridAdapter(vods, listener)
}
