// Stand-in for the TV box's TOI services, part of the host (stubs/host): the CAS service
// (ITeiViaccessOrcaService) and the operation manager (IToiOperationManager) on their local sockets
// (BoxSocket). It decodes each request parcel (its arguments, then, for the CAS service, the method's
// name, then the interface and the method's number, which must name the same method), runs the request and answers with a reply parcel whose last value is the status (0, or
// 603 with a message for what it does not know or refuses). A CAS request starts on an operation
// the app created; when it is done, the box reports the operation's result code to the app's
// observer socket, and the app fetches the result by the operation's handle. It prints each request.
package standin;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.ipc.AlignedParcel;
import app.ipc.ToiProxy;
import channel.MessageChannel;

public final class ToiBox {
    static final String CAS_SERVICE = ToiProxy.SOCKET_PREFIX + "ViaccessOrcaService";
    static final String OPERATION_MANAGER = ToiProxy.SOCKET_PREFIX + "operation_manager";
    /** The CAS facts of this box. */
    private static final Map<String, Object> CAS = Map.of(
            "GetStbId", "4E21 0C5A 9913", "GetSoidList", List.of("0x030B00", "0x030B01"),
            "GetTerminalActivationStateInfo", "ACTIVATED", "GetTerminalNetworkStateInfoEx", "CONNECTED",
            "GetUniqueAddress", "8A3F6512", "GetVersionInfo", "Orca 7.4.2");
    private static final Map<Integer, String> CAS_METHODS = Map.of(0, "GetOperationManager", 41, "GetStbId", 3, "GetSoidList",
            34, "GetTerminalActivationStateInfo", 40, "GetTerminalNetworkStateInfoEx", 25, "GetUniqueAddress", 29, "GetVersionInfo",
            4, "GetStringResult", 2, "GetSoidResult");
    /** The CAS requests the box refuses, as one without them does (a test sets them). */
    public static final Set<String> refused = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger handles = new AtomicInteger();
    /** Each operation: the observer socket it reports to, and its result once done. */
    private static final Map<Integer, Object[]> operations = new ConcurrentHashMap<>();
    private static final Map<String, OutputStream> observers = new ConcurrentHashMap<>();

    private ToiBox() {
    }

    public static void start() {
        BoxSocket.listen(CAS_SERVICE, ToiBox::serve);
        BoxSocket.listen(OPERATION_MANAGER, ToiBox::serve);
    }

    private static void serve(BoxSocket.Pipe in, BoxSocket.Pipe out) {
        Thread connection = new Thread(() -> {
            try (InputStream requests = in.input(new int[]{0}); OutputStream replies = out.output()) {
                AlignedParcel request;
                while ((request = MessageChannel.receive(requests)) != null) {
                    Runnable after = answer(request, replies);
                    if (after != null) after.run();
                }
            } catch (IOException e) {
                System.out.println("  toi box: " + e);
            }
        }, "toi-box");
        connection.setDaemon(true);
        connection.start();
    }

    private static void send(OutputStream out, AlignedParcel parcel) throws IOException {
        out.write(parcel.buffer.array(), 0, parcel.position);
        out.flush();
    }

    /** Answers one request; what it gives back runs after the reply is sent. */
    private static Runnable answer(AlignedParcel request, OutputStream out) throws IOException {
        int method = request.readInt();
        String iface = request.readString();
        AlignedParcel reply = new AlignedParcel();
        Runnable after = null;
        String name = iface + "." + method;
        String error = null;
        if (iface.equals("IToiOperationManager") && method == 0) {
            String observer = request.readString();
            int handle = handles.incrementAndGet();
            operations.put(handle, new Object[]{observer, null});
            name = "IToiOperationManager.CreateOperation";
            reply.writeInt(handle);
            System.out.println("  toi box: " + name + " -> operation " + handle);
        } else if (iface.equals("IToiOperationManager") && method == 2) {
            int handle = request.readInt();
            System.out.println("  toi box: IToiOperationManager.ReleaseOperation(" + handle + ")");
            if (operations.remove(handle) == null) error = "no operation " + handle;
        } else if (iface.equals("ITeiViaccessOrcaService") && !request.readString().equals(CAS_METHODS.get(method))) {
            error = "no " + name + " of that name";
        } else if (iface.equals("ITeiViaccessOrcaService")) {
            name = CAS_METHODS.get(method);
            if (method == 0) {
                reply.writeString(OPERATION_MANAGER);
                System.out.println("  toi box: " + name + " -> " + OPERATION_MANAGER);
            } else {
                int handle = request.readInt();
                Object[] operation = operations.get(handle);
                System.out.println("  toi box: " + name + "(" + handle + ")" + (refused.contains(name) ? " refused" : ""));
                if (operation == null) {
                    error = "no operation " + handle;
                } else if (refused.contains(name)) {
                    error = name + " is not available";
                } else if (method == 4 || method == 2) {
                    // the result of a finished operation: a string, or the soids (the count read first)
                    if (operation[1] instanceof String) {
                        reply.writeString((String) operation[1]);
                    } else if (operation[1] instanceof List) {
                        List<?> soids = (List<?>) operation[1];
                        for (int i = soids.size() - 1; i >= 0; i--) reply.writeString((String) soids.get(i));
                        reply.writeInt(soids.size());
                    } else {
                        error = "operation " + handle + " has no result";
                    }
                } else {
                    operation[1] = CAS.get(name);
                    String done = name;
                    after = () -> report(handle, (String) operation[0], operation[1] instanceof List ? 1 : 2, done);
                }
            }
        } else {
            error = "no " + name;
        }
        if (error != null) {
            reply = new AlignedParcel();
            reply.writeString(error);
            reply.writeInt(603);
        } else {
            reply.writeInt(0);
        }
        send(out, reply);
        return after;
    }

    /** The message that tells an operation's observer it is done, with its result code (2: a string, 1: a list). */
    public static AlignedParcel observerMessage(int handle, int resultCode, String method) {
        AlignedParcel message = new AlignedParcel();
        message.writeInt(resultCode);
        message.writeInt(0);
        message.writeString(method);
        message.writeString("ITeiViaccessOrcaService");
        message.writeInt(handle);
        message.writeInt(0);
        return message;
    }

    /** Tells the operation's observer that it is done. */
    private static void report(int handle, String observer, int resultCode, String method) {
        try {
            AlignedParcel message = observerMessage(handle, resultCode, method);
            OutputStream out = observers.get(observer);
            if (out == null) {
                out = BoxSocket.connect(observer)[0].output();
                observers.put(observer, out);
            }
            synchronized (out) {
                send(out, message);
            }
        } catch (IOException e) {
            System.out.println("  toi box: cannot report operation " + handle + ": " + e.getMessage());
        }
    }
}
