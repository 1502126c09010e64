/*
 * Maps member responses to Member models in order, copying id, name, label and kids, and wrapping
 * the raw icon value in a MemberIcon.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.response.MemberResponse

object MembersMapper {

    fun map(source: List<MemberResponse>) =
            source.map { Member(it.id, it.name, it.label, it.kids, MemberIcon(it.icon)) }.toList()

}
