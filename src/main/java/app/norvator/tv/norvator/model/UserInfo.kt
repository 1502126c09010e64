package app.norvator.tv.norvator.model

/**
 * Account data that ad requests are targeted with; flags are the account's option bits.
 */
class UserInfo(val flags: Long = 0L, val offers: List<Long> = emptyList())
