/*
 * Holds SmartLib state shared across the process in static fields, and one streaming session per
 * instance. Loading the class starts a named background thread that runs a LoopRunnable, then
 * creates the shared lock and both ad listeners.
 */
package app.player;

import tv.zenmetor.smartlib.session.streaming.StreamingSession;

public final class SmartLibManager {
   public static SmartLibHandler handler;
   public static CallbackRegistry callbacks;
   public static final Object initLock;
   public static final AdEventJsonListener adEventListener;
   public static final AdDataJsonListener adDataListener;
   /** The player whose stream session the ad listeners report to (PlayerImpl.startPlayback). */
   public static PlayerSession playerSession;
   /**
    * Read under lock together with stopRequested. While it is true, stopSession leaves the session
    * running.
    */
   public boolean streamingActive;
   public boolean stopRequested;
   public StreamingSession streamingSession;
   public final Object lock;

   static {
      // The thread starts during class initialisation, before initLock and the listeners below are
      // assigned.
      LoopRunnable mainrunner = new LoopRunnable(1);
      Thread smartLibMainLoop = new Thread(mainrunner, "ExamplecoSmartLibManager");
      smartLibMainLoop.start();
      initLock = new Object();
      adEventListener = new AdEventJsonListener();
      adDataListener = new AdDataJsonListener();
   }

   public SmartLibManager(StreamingSession streamingSession) {
      this.streamingSession = streamingSession;
      this.lock = new Object();
   }

   /**
    * Records the stop request under the lock before anything else, even when the session is then
    * left running.
    */
   public final void stopSession() {
      boolean active;
      synchronized (this.lock) {
         this.stopRequested = true;
         active = this.streamingActive;
      }

      // While streaming is active, only the flag is set and the session is not stopped here.
      if (active) {
         return;
      }

      StreamingSession session = this.streamingSession;
      if (session == null) {
         return;
      }

      // The field is cleared after stopping, so a later call finds null and stops nothing more.
      session.stopStreamingSession();
      this.streamingSession = null;
   }
}
