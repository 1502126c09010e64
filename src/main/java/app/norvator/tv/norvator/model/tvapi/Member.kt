/*
 * Member profile with reassignable fields; clone() copies them and builds a new MemberIcon.
 */
package app.norvator.tv.norvator.model.tvapi

data class Member(
    val id: String,
    var name: String,
    var label: String?,
    var kids: Boolean,
    var icon: MemberIcon
) {
    fun clone() = Member(id, name, label, kids, MemberIcon(icon.url))
}
