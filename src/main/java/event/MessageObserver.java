/*
 * A callback for box messages, keyed by the handle of the operation they concern.
 */
package event;

import app.ipc.AlignedParcel;

/**
 * Takes the box's messages about an operation (LocalSocketListener): the parcel holds what the
 * message carries, its trailing fields already read.
 */
public interface MessageObserver {
    void onMessage(int operationHandle, AlignedParcel parcel);
}
