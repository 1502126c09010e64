package app.norvator.tv.norvator.model

/**
 * A product the account has bought.
 */
class Product(val id: Long, val name: String = "")
