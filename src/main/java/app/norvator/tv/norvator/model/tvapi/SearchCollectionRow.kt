/*
 * Groups search result assets under a label, with the image type used to show them.
 */
package app.norvator.tv.norvator.model.tvapi

data class SearchCollectionRow(
    val label: String,
    val imageType: AdapterImageType,
    val assets: List<ShortAsset>
)
