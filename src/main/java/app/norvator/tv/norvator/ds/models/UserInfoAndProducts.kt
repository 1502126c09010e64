/*
 * Pairs a UserInfo with its products and converts the user's flags and the product list into
 * strings through KeyboardUtils once, when the object is constructed.
 */
package app.norvator.tv.norvator.ds.models

import app.norvator.tv.norvator.model.Product
import app.norvator.tv.norvator.model.UserInfo
import app.norvator.tv.norvator.tools.ui.KeyboardUtils

data class UserInfoAndProducts(
    private val userInfo: UserInfo,
    private val products: List<Product>
) {
    val userData: String = KeyboardUtils.toDataString(userInfo.flags)
    val productData: String = KeyboardUtils.toDataString(products)
}
