/*
 * Each constant carries a lowercase owner name, compared against the start of channel urls.
 */
package app.norvator.tv.norvator.ds.models.owner

/**
 * Content owners whose channels play in their own app; a channel url starting with the owner
 * name belongs to it.
 */
enum class SpecificOwners(val ownerName: String) {
    ANTENA("antena"),
    VOYO("voyo"),
    VIAPLAY("viaplay")
}
