/*
 * Builds a comma-joined "bannerid:<id>" list from banners. An empty list gives null.
 */
@file:JvmName("BannerKt")

package app.norvator.tv.norvator.model

fun List<OverviewBanner>.getListOfBannerIds(): String? {
    if (isEmpty()) {
        return null
    }
    val listOfIds= mutableListOf<String>()
    forEach {
        listOfIds.add("bannerid:${it.bannerId}")
    }

    return listOfIds.joinToString ( ",")
}
