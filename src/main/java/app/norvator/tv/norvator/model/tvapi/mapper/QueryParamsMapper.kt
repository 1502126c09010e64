/*
 * Copies sort, limit and group from a query params response into a QueryParams model, one to one
 * and unchanged.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.response.QueryParamsResponse

object QueryParamsMapper {

    fun map(source: QueryParamsResponse): QueryParams {
        return QueryParams(
                source.sort,
                source.limit,
                source.group
        )
    }
}
