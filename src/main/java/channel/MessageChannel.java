/*
 * Makes one request-reply call to a box object over an Android local socket at a fixed address.
 * invoke appends the interface name and method number to a request that is already filled,
 * connects afresh for each call, sends the bytes written so far, and reads back exactly one parcel
 * through receive. The reply's status decides the outcome: 0 hands the parcel back, and any other
 * value becomes an exception. Socket failures become TransportException with code -1.
 */
package channel;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ipc.AlignedParcel;
import app.ipc.NotFoundException;
import app.ipc.ServiceException;
import app.ipc.TransportException;

/**
 * The way to one TOI object of the box: its local socket. A call sends the request parcel with the
 * interface and the method number after its arguments, and reads back the reply parcel, whose last
 * value is the box's status: 0, or an error code with its message before it.
 */
public final class MessageChannel {
    public final String address;

    public MessageChannel(String address) {
        this.address = address;
    }

    /**
     * Each call opens and closes its own socket. The reply is returned after the socket has
     * closed, which works because receive has already copied the whole parcel into memory. The
     * request's arguments must be written before this call, since the interface and method number
     * go after them.
     */
    public AlignedParcel invoke(AlignedParcel request, String iface, int methodId) throws ServiceException {
        request.writeString(iface);
        request.writeInt(methodId);
        try (LocalSocket socket = new LocalSocket()) {
            socket.connect(new LocalSocketAddress(this.address));
            OutputStream out = socket.getOutputStream();
            out.write(request.buffer.array(), 0, request.position);
            out.flush();
            AlignedParcel reply = receive(socket.getInputStream());
            if (reply == null) throw new TransportException(-1, this.address + " closed");
            int status = reply.readInt();
            if (status == 0) return reply;
            String message = reply.readString();
            // Statuses 603 and 605 map to their own exception kinds. Any other nonzero status
            // keeps its number in a plain ServiceException.
            if (status == 603) throw new NotFoundException(message);
            throw status == 605 ? ServiceException.remoteError(message) : new ServiceException(status, message);
        } catch (IOException e) {
            throw new TransportException(-1, this.address + ": " + e.getMessage());
        }
    }

    /** Reads one parcel: its first word holds the whole length, header included. Null at the end of the stream. */
    public static AlignedParcel receive(InputStream stream) throws IOException {
        // The header size follows the device's word size: 8 bytes on a device with any 64-bit ABI,
        // otherwise 4. The length is the first four header bytes read little-endian. For example,
        // a 24-byte parcel on a 64-bit device reads 8 header bytes, copies them to the front of a
        // 24-byte array, then reads the remaining 16.
        int alignment = Build.SUPPORTED_64_BIT_ABIS.length > 0 ? 8 : 4;
        DataInputStream in = new DataInputStream(stream);
        byte[] header = new byte[alignment];
        // The first byte is read alone so that a stream that ends between parcels gives null
        // rather than an exception. A stream that ends partway through a parcel throws
        // EOFException from readFully.
        int first = in.read(header, 0, 1);
        if (first < 0) return null;
        in.readFully(header, 1, alignment - 1);
        int length = (header[0] & 255) + ((header[1] & 255) << 8) + ((header[2] & 255) << 16) + ((header[3] & 255) << 24);
        byte[] data = new byte[length];
        System.arraycopy(header, 0, data, 0, alignment);
        in.readFully(data, alignment, length - alignment);
        return new AlignedParcel(data, length);
    }
}
