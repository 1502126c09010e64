package app.norvator.tv.norvator.settings.csat

/**
 * The satisfaction survey: not due, due to be asked, or asked once.
 */
enum class CsatState { NONE, SHOULD_TRIGGER, TRIGGERED }
