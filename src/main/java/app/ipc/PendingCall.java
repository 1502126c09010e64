/*
 * Operation that fetches one kind of result from the remote service, using a handle obtained at
 * construction. The constructor asks the manager for a handle, sets status 1 and registers itself
 * through addOperation. If that fails, the error is only printed and handle and status stay 0. The
 * callback and listener fields both hold the same holder.
 */
package app.ipc;

import app.player.CallbackHolder;

import java.util.ArrayList;

public final class PendingCall extends ResultOperation {
   public final int kind;

   public final OrcaService orcaService;

   public PendingCall(
           OrcaService orcaService, OperationManager serviceManager, CallbackHolder callbackHolder, int kind) {
      this.kind = kind;
      this.orcaService = orcaService;
      this.service = serviceManager;
      this.callback = callbackHolder;
      // The flag starts not ready, so the first release sets it and notifies waiters.
      this.lock = new WaitFlag();
      this.lock.ready = false;
      this.state = new OperationState();

      try {
         this.state.handle = this.service.createOperation();
         this.state.status = 1;
         this.service.addOperation(this);
      } catch (NotFoundException | TransportException e) {
         e.printStackTrace();
      }
      this.listener = callbackHolder;
   }

   public final String callString(int requestCode) {
      // Every kind, whether 0, 5 or any other, takes the same path: only request code 2 fetches
      // the string result, and other codes give null.
      switch (this.kind){
         case 0:
            String result;
            try {
               result = requestCode == 2?this.orcaService.getString(this.state.handle):null;
            }catch(final ServiceException e){
               e.printStackTrace();
               return null;
            }

            return result;
         case 5:
            String value;
            try {
               value = requestCode == 2?this.orcaService.getString(this.state.handle):null;
            }catch(final ServiceException e){
               e.printStackTrace();
               return null;
            }

            return value;
         default:
            String text;
            try {
               text = requestCode == 2?this.orcaService.getString(this.state.handle):null;
            }catch(final ServiceException e){
               e.printStackTrace();
               return null;
            }

            return text;
      }
   }

   /**
    * Kind 4 fetches the soid list for request code 1; any other kind fetches VCS classes for code
    * 10. A mismatched code or a service error yields a new empty list.
    */
   public final ArrayList callList(int requestCode) {
      switch (this.kind){
         case 4:
            ArrayList soids = new ArrayList();
            try {
               soids = requestCode == 1?this.orcaService.getSoidList(this.state.handle):new ArrayList();
            }catch(final ServiceException e){
               e.printStackTrace();
               return new ArrayList();
            }

            return soids;
         default:
            ArrayList classes = new ArrayList();
            try {
               classes = requestCode == 10?this.orcaService.getVcsClasses(this.state.handle):new ArrayList();
            }catch(final ServiceException e){
               e.printStackTrace();
               return new ArrayList();
            }

            return classes;
      }
   }
}
