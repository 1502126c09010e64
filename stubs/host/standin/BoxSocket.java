// Stand-in for the TV box's local sockets, part of the host (stubs/host): Robolectric's
// android.net.LocalSocket connects, by the socket's name, to what listens under that name in this
// process (the box's TOI objects, ToiBox, or an app's LocalServerSocket, BoxServerSocket), and its
// two ends pass bytes through pipes; a read waits at most the socket's timeout.
package standin;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

@Implements(LocalSocket.class)
public class BoxSocket {
    /** What listens under each socket name: it takes the two pipes of each connection (to it, from it). */
    static final Map<String, BiConsumer<Pipe, Pipe>> listening = new ConcurrentHashMap<>();
    Pipe in;
    Pipe out;
    int timeout;

    /** One direction of a connection. */
    public static final class Pipe {
        private final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
        private byte[] chunk = new byte[0];
        private int at;

        public void close() {
            chunks.add(new byte[0]);
        }

        public OutputStream output() {
            return new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    if (len > 0) chunks.add(Arrays.copyOfRange(b, off, off + len));
                }

                @Override
                public void close() {
                    Pipe.this.close();
                }
            };
        }

        /** What was written, waiting at most timeout ms (0: as long as it takes) for the next bytes. */
        public InputStream input(int[] timeout) {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 255;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (len == 0) return 0;
                    if (chunk != null && at == chunk.length) {
                        try {
                            chunk = timeout[0] > 0 ? chunks.poll(timeout[0], TimeUnit.MILLISECONDS) : chunks.take();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        at = 0;
                        if (chunk == null) {
                            chunk = new byte[0];
                            throw new SocketTimeoutException();
                        }
                        if (chunk.length == 0) chunk = null;
                    }
                    if (chunk == null) return -1;
                    int n = Math.min(len, chunk.length - at);
                    System.arraycopy(chunk, at, b, off, n);
                    at += n;
                    return n;
                }
            };
        }
    }

    /** Listens under the name: each connection made to it is handed over. */
    public static void listen(String name, BiConsumer<Pipe, Pipe> accept) {
        listening.put(name, accept);
    }

    /** Connects to what listens under the name, giving the pipes to it and from it. */
    public static Pipe[] connect(String name) throws IOException {
        BiConsumer<Pipe, Pipe> server = listening.get(name);
        if (server == null) throw new IOException("Connection refused: " + name);
        Pipe[] pipes = {new Pipe(), new Pipe()};
        server.accept(pipes[0], pipes[1]);
        return pipes;
    }

    /** Makes this socket the end of a connection: it reads from in and writes to out. */
    void join(Pipe in, Pipe out) {
        this.in = in;
        this.out = out;
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        Pipe[] pipes = connect(endpoint.getName());
        join(pipes[1], pipes[0]);
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (in == null) throw new IOException("not connected");
        // The timeout is copied when the stream is made, so a later setSoTimeout does not change
        // this stream's reads, unlike Android, where the socket's receive timeout also applies to
        // streams already obtained.
        return in.input(new int[]{timeout}) ;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (out == null) throw new IOException("not connected");
        return out.output();
    }

    @Implementation
    protected void setSoTimeout(int n) {
        timeout = n;
    }

    @Implementation
    protected void close() {
        // Only the outgoing pipe is closed, so the peer reads end of stream while this socket's
        // own input stream still returns what arrives; Android's LocalSocket.close shuts both
        // directions, and later reads on it fail.
        if (out != null) out.close();
    }
}
