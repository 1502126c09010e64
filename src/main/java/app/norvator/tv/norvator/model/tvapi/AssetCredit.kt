package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/**
 * A person credited on an asset.
 */
class AssetCredit : Serializable
