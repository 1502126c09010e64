package app.ipc;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import event.MessageObserver;

/**
 * Accepts one connection on a local server socket and passes each message to the observer. The
 * read loop runs until stopped is set or the peer closes the connection.
 */
public final class LocalSocketListener extends Thread {
   public final MessageObserver listener;

   public final int minimumLength = 1;

   public final int socketTimeout = 1000;

   public final int bufferSize = 10240;

   public final int alignment = (Build.SUPPORTED_64_BIT_ABIS.length > 0) ? 8 : 4;

   public String socketName = null;

   public LocalServerSocket serverSocket = null;

   public LocalSocket socket = null;

   public InputStream inputStream = null;

   public boolean listening = false;

   public volatile boolean stopped = false;

   public LocalSocketListener(MessageObserver callback) {
      this.listener = callback;
      String newUUID = UUID.randomUUID().toString();
      // A random UUID makes the socket name unique for each instance.
      this.socketName = "/vendor/kreatv/tmp/kreatv_java_observer_" + newUUID;

      try {
         this.serverSocket = new LocalServerSocket(this.socketName);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void run() {
      try {
         this.listening = true;
         this.socket = this.serverSocket.accept();
         if (this.socket != null) {
            // A timed-out read throws an IOException, which the inner catch turns into another
            // pass of the loop.
            this.socket.setSoTimeout(this.socketTimeout);
            this.inputStream = this.socket.getInputStream();
            // Reads each part whole, over as many reads as it takes, or throws EOFException at the end
            DataInputStream in = new DataInputStream(this.inputStream);
            byte[] data = new byte[this.bufferSize];

            while(!this.stopped){
               try{
                  // The first word holds the total message length, little-endian.
                  in.readFully(data, 0, this.alignment);
                  int length = (data[0] & 255) + ((data[1] & 255) << 8) + ((data[2] & 255) << 16) + ((data[3] & 255) << 24);
                  // A length shorter than the header is skipped; the body of one larger than the
                  // 10240-byte buffer is read past unparsed, so the next header is read where it starts.
                  if (length < this.alignment || length > data.length) {
                     for (int left = length - this.alignment; left > 0; left -= data.length) {
                        in.readFully(data, 0, Math.min(left, data.length));
                     }
                     continue;
                  }
                  // The body may come in several reads; the parcel is built once all of it is in.
                  int read = length - this.alignment;
                  in.readFully(data, this.alignment, read);
                  if(read > 0){
                     AlignedParcel alignedParcel = new AlignedParcel(data, this.alignment + read);
                     // These reads consume the trailing fields, leaving the parcel positioned
                     // before them for the observer.
                     alignedParcel.readBoolean();
                     int operationHandle = alignedParcel.readInt();
                     alignedParcel.readString();
                     alignedParcel.readString();
                     alignedParcel.readInt();

                     this.listener.onMessage(operationHandle, alignedParcel);
                  }
               }catch(EOFException closed){
                  // The peer closed the connection: no message comes any more
                  break;
               }catch(IOException ignored){
                  continue;
               }
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.listening = false;
   }
}
