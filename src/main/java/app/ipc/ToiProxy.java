/*
 * Base for clients of a box service. It opens a message channel to the socket whose name is the
 * prefix plus the object name, or "type_" plus the type's code. sendCall appends the method name
 * after the arguments the caller already wrote, then invokes by interface and method number.
 */
package app.ipc;

import channel.MessageChannel;
import common.TypeCode;

/**
 * A TOI object of the box (a service such as its CAS service), reached over its local socket, whose
 * name is SOCKET_PREFIX and the object's name. A call sends the request with the method's name, the
 * interface and the method's number after its arguments, and gives back the reply to read the
 * results from.
 */
public abstract class ToiProxy {
    public static final String SOCKET_PREFIX = "/vendor/kreatv/tmp/toi_";
    public final MessageChannel channel;

    public ToiProxy(String name) {
        this.channel = new MessageChannel(SOCKET_PREFIX + name);
    }

    /** The service of that type. */
    public ToiProxy(TypeCode type) {
        this("type_" + type.code);
    }

    public final AlignedParcel sendCall(AlignedParcel request, String iface, String method, int methodId) throws ServiceException {
        request.writeString(method);
        try {
            return this.channel.invoke(request, iface, methodId);
        } catch (NotFoundException e) {
            // Both errors are rethrown with the interface and method prefixed, so the message
            // names the failing call.
            throw new NotFoundException(iface + "." + method + ": " + e.getMessage());
        } catch (RemoteErrorException e) {
            throw ServiceException.remoteError(iface + "." + method + ": " + e.getMessage());
        }
    }
}
