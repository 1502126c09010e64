/*
 * Resolves an object name to an address string. The name goes into a request parcel, which is
 * passed to an inherited call along with an interface name, a method name and method number 0. The
 * address string is then read back from the reply.
 */
package app.ipc;

import org.json.JSONObject;

public final class NameService extends androidx.lifecycle.j_2 {
   public static NameService instance;

   public String lookupObject(String objectName) throws NotFoundException {
      AlignedParcel request = new AlignedParcel();
      request.writeString(objectName);
      AlignedParcel reply = null;

      try {
         reply = this.a(request, "IToiNameService", "LookupObject", 0);
      } catch (ServiceException e) {
         // Only code 603 is rethrown; any other code leaves reply null, so the method returns
         // null.
         if (e.errorCode == 603) {
            throw new NotFoundException(e.getMessage());
         }
      }

      JSONObject address = new JSONObject();
      if (reply != null) {
         String objectAddress;
         try {
            // A reply too short for a string underflows; the exception is printed and null is
            // returned.
            objectAddress = reply.readString();
            address.put("address", objectAddress);

            return objectAddress;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return null;
   }

   public NameService(int value) {
      super(value);
   }

   public NameService(String name) {
      super(name);
   }
}
