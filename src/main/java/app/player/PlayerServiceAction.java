package app.player;

import androidx.media3.exoplayer.ExoPlayer;

import app.ipc.AlignedParcel;
import app.ipc.NotFoundException;
import app.ipc.OrcaService;
import app.ipc.PendingCall;
import app.ipc.ServiceException;

import callbacks.SuspendBlock;
import checks.RuntimeChecks;
import functions.BaseFunction;
import state.TrackSelectionState;

import java.util.Arrays;

/**
 * Shared instances keyed by type. Type 0 formats a byte as hex, 1 to 4 control the player, and 5
 * to 10 each send one service request.
 */
public final class PlayerServiceAction extends BaseFunction implements SuspendBlock {
    public static final PlayerServiceAction HEX_FORMATTER = new PlayerServiceAction(0);
    public static final PlayerServiceAction PREPARE_PLAYER = new PlayerServiceAction(1);
    public static final PlayerServiceAction PAUSE_PLAYER = new PlayerServiceAction(2);
    public static final PlayerServiceAction PLAY_PLAYER = new PlayerServiceAction(3);
    public static final PlayerServiceAction TOGGLE_PLAY = new PlayerServiceAction(4);

    public static final PlayerServiceAction GET_STB_ID = new PlayerServiceAction(5);
    public static final PlayerServiceAction GET_SOID_LIST = new PlayerServiceAction(6);
    public static final PlayerServiceAction GET_ACTIVATION_STATE = new PlayerServiceAction(7);
    public static final PlayerServiceAction GET_NETWORK_STATE = new PlayerServiceAction(8);
    public static final PlayerServiceAction GET_UNIQUE_ADDRESS = new PlayerServiceAction(9);
    public static final PlayerServiceAction GET_VERSION_INFO = new PlayerServiceAction(10);

    public final int type;

    public PlayerServiceAction(int type) {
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
                    RuntimeChecks.requireParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    androidx.activity.result.b_2 operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 5);
                    int requestId = pendingCall.request.requestId;
                    AlignedParcel parcel = new AlignedParcel();
                    parcel.writeInt(requestId);
                    try {
                        // The method name and the number beside it are sent together, so change
                        // them only as a pair.
                        orcaService.sendCall(parcel, "ITeiViaccessOrcaService", "GetStbId", 41);
                    } catch (ServiceException e) {
                        if (e.errorCode == 603) {
                            throw new NotFoundException(e.getMessage());
                        }
                    }
                    return pendingCall;
                }
                case 6: {
                    RuntimeChecks.requireParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    androidx.activity.result.b_2 operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 4);
                    int requestId = pendingCall.request.requestId;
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
                case 7: {
                    RuntimeChecks.requireParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    androidx.activity.result.b_2 operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 2);
                    int requestId = pendingCall.request.requestId;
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
                case 8: {
                    RuntimeChecks.requireParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    androidx.activity.result.b_2 operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 3);
                    int requestId = pendingCall.request.requestId;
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
                case 9: {
                    RuntimeChecks.requireParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    androidx.activity.result.b_2 operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 0);
                    int requestId = pendingCall.request.requestId;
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
                    RuntimeChecks.requireParameter(callbackHolder, "cb");
                    OrcaService orcaService = OrcaService.getInstance();
                    androidx.activity.result.b_2 operationManager = orcaService.getOperationManager();
                    PendingCall pendingCall = new PendingCall(orcaService, operationManager, callbackHolder, 1);
                    int requestId = pendingCall.request.requestId;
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
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Types 1 to 3 set a fixed state. Type 4 and any other type toggle playWhenReady.
     */
    public final void controlPlayer(ExoPlayer exoPlayer) {
        int type = this.type;
        switch (type) {
            case 1:
                RuntimeChecks.requireParameter(exoPlayer, "it");
                // Seeks to the default position before prepare, so playback starts there and not
                // at the previous position.
                exoPlayer.seekToDefaultPosition();
                exoPlayer.prepare();
                break;

            case 2:
                RuntimeChecks.requireParameter(exoPlayer, "it");
                exoPlayer.setPlayWhenReady(false);
                break;

            case 3:
                RuntimeChecks.requireParameter(exoPlayer, "it");
                exoPlayer.setPlayWhenReady(true);
                break;
            default:
                RuntimeChecks.requireParameter(exoPlayer, "it");
                exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
        }
    }

    @Override
    public final Object invoke(Object obj) {
        int type = this.type;

        switch (type) {
            case 0:
                // Takes the low byte of any Number and always prints two digits: 10 gives "0a",
                // and both 255 and -1 give "ff".
                String format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
                RuntimeChecks.requireValue(format, "format(this, *args)");
                return format;

            case 1:
            case 2:
            case 3:
            case 4:
                controlPlayer((ExoPlayer) obj);
                return TrackSelectionState.INSTANCE;

            // Types 5 and above, and negative types, go to runService, so the argument must be a
            // CallbackHolder.
            default:
                return runService((CallbackHolder) obj);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
