/*
 * Turns each member icon response into a MemberIcon that holds only its url, keeping the list
 * order.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.response.MemberIconResponse

object MemberIconMapper {

    fun map(source: List<MemberIconResponse>) =
            source.map { MemberIcon(it.url) }.toList()
}
