package app.player

/**
 * The box's CAS information over TOI, as JsBridge.getCASInfo asks for it: each call answers through
 * its callback. The TOI client (app/ipc, ToiServiceAction) is not in the build yet, so every call
 * fails as a box without the service would, and getCASInfo reports null for it.
 */
object ToiService {
    fun getChipID(callback: CallbackHolder): Unit = unavailable("GetStbId")
    fun getSoids(callback: CallbackHolder): Unit = unavailable("GetSoidList")
    fun getSoidLabel(soid: String, callback: CallbackHolder): Unit = unavailable("GetSoidLabel")
    fun getClassSubscription(soid: String, callback: CallbackHolder): Unit = unavailable("GetClassSubscription")
    fun getTerminalActivationState(callback: CallbackHolder): Unit = unavailable("GetTerminalActivationStateInfo")
    fun getTerminalNetworkState(callback: CallbackHolder): Unit = unavailable("GetTerminalNetworkStateInfoEx")
    fun getUniqueAddress(callback: CallbackHolder): Unit = unavailable("GetUniqueAddress")
    fun getVersionInfo(callback: CallbackHolder): Unit = unavailable("GetVersionInfo")

    private fun unavailable(request: String): Nothing =
        throw IllegalStateException("ITeiViaccessOrcaService.$request: no TOI service")
}
