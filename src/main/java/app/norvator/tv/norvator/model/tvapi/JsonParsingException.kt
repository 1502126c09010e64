package app.norvator.tv.norvator.model.tvapi

/**
 * A server response that does not have the expected shape.
 */
class JsonParsingException(message: String? = null) : RuntimeException(message)
