package app.norvator.tv.norvator.model.tvapi

/**
 * Exception for the case when the server is unreachable.
 * */
class ServerUnreachableException(error: Throwable) : NetworkException(error)
