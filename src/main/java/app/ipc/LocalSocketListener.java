package app.ipc;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import event.MessageObserver;

/**
 * Accepts one connection on a local server socket and passes each message to the observer. The
 * read loop runs only while stopped is false, which is its starting value only if changed.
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

   public boolean stopped = true;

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
            byte[] data = new byte[this.bufferSize];

            while(!this.stopped){
               try{
                  // The first word holds the total message length, little-endian.
                  this.inputStream.read(data, 0, this.alignment);
                  int length = (data[0] & 255) + ((data[1] & 255) << 8) + ((data[2] & 255) << 16) + ((data[3] & 255) << 24);
                  // A length shorter than the header or larger than the 10240-byte buffer is
                  // skipped without reading a body.
                  if (length < this.alignment || length > data.length) {
                     continue;
                  }
                  // This read can return fewer bytes than asked for. The parcel length is the
                  // header plus the bytes actually read.
                  int read = this.inputStream.read(data, this.alignment, length - this.alignment);
                  if(read > 0){
                     AlignedParcel alignedParcel = new AlignedParcel(data, this.alignment + read);
                     // These reads consume the trailing fields, leaving the parcel positioned
                     // before them for the observer.
                     boolean isVcsClass = alignedParcel.readBoolean();
                     int operationHandle = alignedParcel.readInt();
                     String str = alignedParcel.readString();
                     String action = alignedParcel.readString();
                     int obj = alignedParcel.readInt();

                     this.listener.onMessage(operationHandle, alignedParcel);
                  }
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
