// Stand-in for the TV box's local sockets, part of the host (stubs/host): Robolectric's
// android.net.LocalServerSocket listens under its name in this process (BoxSocket) and accepts the
// connections made to it.
package standin;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

@Implements(LocalServerSocket.class)
public class BoxServerSocket {
    private final LinkedBlockingQueue<BoxSocket.Pipe[]> waiting = new LinkedBlockingQueue<>();
    private String name;

    @Implementation
    protected void __constructor__(String name) {
        this.name = name;
        // Listening under a name already in use silently replaces the earlier listener, whereas
        // Android's LocalServerSocket fails to bind with an IOException.
        BoxSocket.listen(name, (toServer, fromServer) -> waiting.add(new BoxSocket.Pipe[]{toServer, fromServer}));
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        BoxSocket.Pipe[] pipes;
        try {
            pipes = waiting.take();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        LocalSocket socket = new LocalSocket();
        ((BoxSocket) Shadow.extract(socket)).join(pipes[0], pipes[1]);
        return socket;
    }

    @Implementation
    protected void close() {
        BoxSocket.listening.remove(name);
    }
}
