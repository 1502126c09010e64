/*
 * Base for a remote operation. It holds the handle state, the manager it is registered with, a
 * callback and a wait flag. release sends the handle through the manager's channel and then wakes
 * any threads waiting on that flag.
 */
package app.ipc;

public abstract class Operation {
   public OperationCallback callback;

   public OperationManager service;
   public WaitFlag lock;
   public OperationState state;

   /**
    * Sends the handle as method 2. A 603 error skips removeOperation, and any other error code is ignored.
    */
   public final void release() {
      try{
         AlignedParcel request = new AlignedParcel();
         request.writeInt(this.state.handle);
         try {
            this.service.channel.invoke(request, "IToiOperationManager", 2);
         } catch (ServiceException ex) {
            if (ex.errorCode == 603) {
               throw new NotFoundException(ex.getMessage());
            }
         }
         this.service.removeOperation(this);
      }catch(final NotFoundException e){
         e.printStackTrace();
      }

      // The flag is set and waiters are notified even when the remote call failed, and only on the
      // first release.
      synchronized(this.lock){
         if(!this.lock.ready){
            this.lock.ready = true;
            this.lock.notifyAll();
         }
      }
   }
}
