/*
 * Runs the asset query for a VodQuery in viewModelScope and reports Loading, then Populated or an
 * error, through a new LiveData for each search.
 */
package app.norvator.tv.norvator.field_search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.model.vod.VodQuery
import kotlinx.coroutines.launch

/**
 * Finds the VOD titles whose actor, director or genre matches a query, with the TV API's asset
 * query "type=vod&<field>=<text>".
 */
class FieldSearchViewModel : ViewModel() {

    /** The query last searched for. */
    val queryLiveData = MutableLiveData<VodQuery>()

    /**
     * A null query returns a LiveData that stays Loading and leaves queryLiveData unchanged.
     */
    fun search(query: VodQuery?): LiveData<ViewState<List<Vod>>> {
        val state = MutableLiveData<ViewState<List<Vod>>>(ViewState.Loading())
        query ?: return state
        queryLiveData.value = query
        viewModelScope.launch {
            // Field type "actor" and text "Smith" give "type=vod&actor=Smith"; the text goes in as
            // given.
            val result = ExApplication.dataProvider.tvApi().getAssets("type=vod&${query.field.type}=${query.query}", null)
            // This ViewState is the tvapi model type, not the view_resources enum; a search
            // cancelled along with the ViewModel stays Loading.
            state.value = when (result) {
                is SuccessResult -> ViewState.Populated(result.data.assets.filterIsInstance<ShortVod>().map { asset ->
                    Vod().apply {
                        // Only ShortVod assets are kept, each turned into a Vod with just its id
                        // and title.
                        id = asset.id
                        title = asset.title
                    }
                })
                is ErrorResult -> ViewState.ThrowableError(result.throwable)
                is NorvatorErrorResult -> ViewState.NorvatorError(result.error)
            }
        }
        return state
    }
}
