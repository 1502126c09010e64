package app.norvator.tv.norvator.model

/**
 * Account data that ad requests are targeted with: the account's option bits and its offer mask.
 */
class UserInfo(val flags: Long = 0L, val offers: Long = 0L)
