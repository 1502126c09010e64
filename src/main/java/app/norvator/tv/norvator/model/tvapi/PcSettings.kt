package app.norvator.tv.norvator.model.tvapi

/**
 * Parental-control settings as the server stores them.
 */
class PcSettings
