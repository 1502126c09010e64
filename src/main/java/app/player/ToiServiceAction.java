/*
 * Encodes one CAS request per type number. runService builds a PendingCall bound to the caller's
 * callback, writes that call's handle into a parcel and sends it under a fixed service name,
 * method name and method number. The branches differ only in the PendingCall argument, the method
 * name and its number. invoke lets each instance be used as a Kotlin function of the callback, and
 * every failure leaves through sneakyThrow with its own type.
 */
package app.player;

import app.ipc.AlignedParcel;
import app.ipc.NotFoundException;
import app.ipc.OperationManager;
import app.ipc.OrcaService;
import app.ipc.PendingCall;
import app.ipc.ServiceException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * The service-request types of PlayerServiceAction, 5 to 10: each sends one request to the box's
 * CAS service over TOI.
 */
public final class ToiServiceAction extends Lambda implements Function1 {
    /**
     * ToiService invokes these six shared instances, one for each type.
     */
    public static final ToiServiceAction GET_STB_ID = new ToiServiceAction(5);
    public static final ToiServiceAction GET_SOID_LIST = new ToiServiceAction(6);
    public static final ToiServiceAction GET_ACTIVATION_STATE = new ToiServiceAction(7);
    public static final ToiServiceAction GET_NETWORK_STATE = new ToiServiceAction(8);
    public static final ToiServiceAction GET_UNIQUE_ADDRESS = new ToiServiceAction(9);
    public static final ToiServiceAction GET_VERSION_INFO = new ToiServiceAction(10);

    /**
     * Picks the switch branch in runService and is fixed at construction.
     */
    public final int type;

    public ToiServiceAction(int type) {
        // 1 is the arity that Lambda takes for a one-argument function.
        super(1);
        this.type = type;
    }

    /**
     * Each branch creates the PendingCall first, because its request id is the only payload
     * written to the parcel.
     */
    public final PendingCall runService(CallbackHolder callbackHolder) {
        try {
            switch (this.type) {
                case 5: {
                    // Fails on a null callback before any PendingCall exists or anything is sent.
                    Intrinsics.checkNotNullParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    OperationManager operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 5);
                    int requestId = pendingCall.state.handle;
                    AlignedParcel parcel = new AlignedParcel();
                    parcel.writeInt(requestId);
                    try {
                        // The method name and the number beside it are sent together, so change
                        // them only as a pair.
                        orcaService.sendCall(parcel, "ITeiViaccessOrcaService", "GetStbId", 41);
                    } catch (ServiceException e) {
                        // Only error code 603 is turned into a NotFoundException, which the outer
                        // catch rethrows. A ServiceException with any other code ends here, and
                        // the PendingCall is still returned.
                        if (e.errorCode == 603) {
                            throw new NotFoundException(e.getMessage());
                        }
                    }
                    return pendingCall;
                }
                // Type 6 takes the same steps as type 5, sent as GetSoidList with method number 3
                // and PendingCall argument 4.
                case 6: {
                    Intrinsics.checkNotNullParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    OperationManager operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 4);
                    int requestId = pendingCall.state.handle;
                    AlignedParcel parcel = new AlignedParcel();
                    parcel.writeInt(requestId);
                    try {
                        orcaService.sendCall(parcel, "ITeiViaccessOrcaService", "GetSoidList", 3);
                    } catch (ServiceException e) {
                        if (e.errorCode == 603) {
                            throw new NotFoundException(e.getMessage());
                        }
                    }
                    return pendingCall;
                }
                // Type 7 takes the same steps, sent as GetTerminalActivationStateInfo with number
                // 34 and PendingCall argument 2.
                case 7: {
                    Intrinsics.checkNotNullParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    OperationManager operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 2);
                    int requestId = pendingCall.state.handle;
                    AlignedParcel parcel = new AlignedParcel();
                    parcel.writeInt(requestId);
                    try {
                        orcaService.sendCall(parcel, "ITeiViaccessOrcaService", "GetTerminalActivationStateInfo", 34);
                    } catch (ServiceException e) {
                        if (e.errorCode == 603) {
                            throw new NotFoundException(e.getMessage());
                        }
                    }
                    return pendingCall;
                }
                // Type 8 takes the same steps, sent as GetTerminalNetworkStateInfoEx with number
                // 40 and PendingCall argument 3.
                case 8: {
                    Intrinsics.checkNotNullParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    OperationManager operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 3);
                    int requestId = pendingCall.state.handle;
                    AlignedParcel parcel = new AlignedParcel();
                    parcel.writeInt(requestId);
                    try {
                        orcaService.sendCall(parcel, "ITeiViaccessOrcaService", "GetTerminalNetworkStateInfoEx", 40);
                    } catch (ServiceException e) {
                        if (e.errorCode == 603) {
                            throw new NotFoundException(e.getMessage());
                        }
                    }
                    return pendingCall;
                }
                // Type 9 takes the same steps, sent as GetUniqueAddress with number 25 and
                // PendingCall argument 0.
                case 9: {
                    Intrinsics.checkNotNullParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    OperationManager operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 0);
                    int requestId = pendingCall.state.handle;
                    AlignedParcel parcel = new AlignedParcel();
                    parcel.writeInt(requestId);
                    try {
                        orcaService.sendCall(parcel, "ITeiViaccessOrcaService", "GetUniqueAddress", 25);
                    } catch (ServiceException e) {
                        if (e.errorCode == 603) {
                            throw new NotFoundException(e.getMessage());
                        }
                    }
                    return pendingCall;
                }
                // Handles type 10 and any type not matched above, so such a type sends
                // GetVersionInfo.
                default: {
                    Intrinsics.checkNotNullParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    OperationManager operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 1);
                    int requestId = pendingCall.state.handle;
                    AlignedParcel parcel = new AlignedParcel();
                    parcel.writeInt(requestId);
                    try {
                        orcaService.sendCall(parcel, "ITeiViaccessOrcaService", "GetVersionInfo", 29);
                    } catch (ServiceException e) {
                        if (e.errorCode == 603) {
                            throw new NotFoundException(e.getMessage());
                        }
                    }
                    return pendingCall;
                }
            }
        } catch (Throwable thrown) {
            // Catches every Throwable, including the NotFoundException above, and rethrows it
            // unwrapped, so callers see the original type and message.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a CallbackHolder throws ClassCastException. A null passes the
        // cast and fails at checkNotNullParameter.
        return runService((CallbackHolder) obj);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so thrown leaves as itself. The RuntimeException
        // return type lets callers write throw sneakyThrow(...), so the compiler sees that branch
        // end.
        throw (T) thrown;
    }
}
