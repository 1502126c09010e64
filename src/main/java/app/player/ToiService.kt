/*
 * Maps each CAS query the bridge makes onto a shared ToiServiceAction and runs it with the
 * caller's callback. The PendingCall it returns is dropped, so the callback is the only way the
 * answer comes back.
 */
package app.player

/**
 * The box's CAS information over TOI, as JsBridge.getCASInfo asks for it: each call sends its
 * request to the box's CAS service (ToiServiceAction), and the result comes to the callback when the
 * box reports the operation done. A request the box refuses throws, and getCASInfo reports null.
 */
object ToiService {
    /**
     * Each action is a static singleton that holds only its type, so concurrent calls share no
     * request state through it.
     */
    fun getChipID(callback: CallbackHolder) { ToiServiceAction.GET_STB_ID.invoke(callback) }
    fun getSoids(callback: CallbackHolder) { ToiServiceAction.GET_SOID_LIST.invoke(callback) }
    fun getTerminalActivationState(callback: CallbackHolder) { ToiServiceAction.GET_ACTIVATION_STATE.invoke(callback) }
    fun getTerminalNetworkState(callback: CallbackHolder) { ToiServiceAction.GET_NETWORK_STATE.invoke(callback) }
    fun getUniqueAddress(callback: CallbackHolder) { ToiServiceAction.GET_UNIQUE_ADDRESS.invoke(callback) }
    fun getVersionInfo(callback: CallbackHolder) { ToiServiceAction.GET_VERSION_INFO.invoke(callback) }

    // The CAS service's interface as this client knows it has no request for a soid's label or class
    // subscription, so these are not asked and getCASInfo reports null for them.
    fun getSoidLabel(soid: String, callback: CallbackHolder): Unit = notAsked("GetSoidLabel")
    fun getClassSubscription(soid: String, callback: CallbackHolder): Unit = notAsked("GetClassSubscription")

    /**
     * Returns Nothing, so it always throws and its two callers never return normally.
     */
    private fun notAsked(request: String): Nothing =
        throw UnsupportedOperationException("ITeiViaccessOrcaService has no $request request")
}
