/*
 * Callback handed the picked Vod title and the Context of the click.
 */
package app.norvator.tv.norvator.ds.models.listeners

import android.content.Context
import app.norvator.tv.norvator.model.vod.Vod

/** Told which title the user picked. */
interface MovieClickListener {
    fun onMovieClicked(context: Context, vod: Vod)
}
