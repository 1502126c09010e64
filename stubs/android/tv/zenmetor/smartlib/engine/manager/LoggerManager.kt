// Stand-in for the SmartLib SDK (proprietary, not served): the SDK's log level.
package tv.zenmetor.smartlib.engine.manager

/**
 * One instance; setting logLevel prints it.
 */
class LoggerManager private constructor() {
    @Volatile
    var logLevel: Int = 0
        set(value) {
            field = value
            println("  smartlib: log level $value")
        }

    companion object {
        private val instance = LoggerManager()

        fun getInstance(): LoggerManager = instance
    }
}
