/*
 * Creates operations on the box over a message channel and routes each end-of-operation message to
 * the callback of the operation registered under its handle. createOperation sends the observer
 * socket's name, so the box knows where to report, and returns the new handle; the caller must
 * then call addOperation, or onMessage cannot find the operation. The operation table and the
 * single observer listener are static and shared by every manager in the process. The first
 * manager to create an operation becomes the listener's message target.
 */
package app.ipc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import channel.MessageChannel;
import event.MessageObserver;

/**
 * The box's operation manager (IToiOperationManager): it creates the operations that the box's
 * services carry out, each reporting its end to this process's observer socket (LocalSocketListener),
 * where the operation registered under its handle takes the result code.
 */
public final class OperationManager implements MessageObserver {
    /**
     * Keyed by handle; a concurrent map, so registering, removing and lookups may come from
     * different threads.
     */
    private static final Map<Integer, Operation> operations = new ConcurrentHashMap<>();
    private static LocalSocketListener observer;
    public final MessageChannel channel;

    public OperationManager(String address) {
        this.channel = new MessageChannel(address);
    }

    /**
     * Starts the listener only once, lazily. It runs as a daemon so it never keeps the process
     * alive, and the method is synchronized on the class so two first calls cannot start two
     * listeners.
     */
    private synchronized static LocalSocketListener observer(OperationManager manager) {
        if (observer == null) {
            observer = new LocalSocketListener(manager);
            observer.setDaemon(true);
            observer.start();
        }
        return observer;
    }

    /** Creates an operation on the box and gives its handle. */
    public int createOperation() throws NotFoundException, TransportException {
        AlignedParcel request = new AlignedParcel();
        request.writeString(observer(this).socketName);
        try {
            return this.channel.invoke(request, "IToiOperationManager", 0).readInt();
        } catch (NotFoundException | TransportException e) {
            throw e;
        } catch (ServiceException e) {
            // Other service errors are rethrown as transport failures with the same code, so
            // callers only handle the two declared exceptions.
            throw new TransportException(e.errorCode, e.getMessage());
        }
    }

    public void addOperation(Operation operation) {
        operations.put(operation.state.handle, operation);
    }

    public void removeOperation(Operation operation) {
        operations.remove(operation.state.handle);
    }

    /** The box's message that an operation ended: its result code comes first. */
    @Override
    public void onMessage(int operationHandle, AlignedParcel parcel) {
        // A message for a handle that was never added, or was already removed, is dropped.
        Operation operation = operations.get(operationHandle);
        if (operation != null) {
            operation.callback.onOperationDone(operation, parcel.readInt());
        }
    }
}
