/*
 * Three acquisition kinds: rent, buy, or included in a subscription.
 */
package app.norvator.tv.norvator.model.vod

/**
 * How a VOD title is acquired.
 */
enum class RentType {
    RENT,
    BUY,
    SUBSCRIPTION
}
