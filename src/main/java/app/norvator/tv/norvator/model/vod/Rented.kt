/*
 * Mutable rental record; reading vod before it is assigned throws.
 */
package app.norvator.tv.norvator.model.vod

class Rented {
    lateinit var vod: Vod
    var expiration: Long = 0
    var dealName: String = ""
}
