/*
 * Client stub for a remote service. Each result getter writes an operation handle into a request
 * parcel and sends it through the inherited sendCall, with an interface name, a method name and a
 * method number. It then parses the reply parcel field by field. Error 603 is rethrown as
 * NotFoundException and 605 as RemoteErrorException. Reads must follow the reply layout exactly,
 * since the parcel is consumed from its end backward and one misplaced read shifts every later
 * field. Many values are read only to step past them, and the info objects returned carry no
 * fields.
 */
package app.ipc;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import common.TypeCode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.internal.bind.JsonTreeWriter;
import network.ConnectionState;
import util.ValueTypeResolver;

public final class OrcaService extends ToiProxy {
   public static OrcaService instance;

   public OrcaService(int variant) {
      // Variant 1 selects type code 23; any other value, including 0, selects 22.
      super(new TypeCode(variant != 1 ? 22 : 23));
   }

   /**
    * Creates the shared instance by name on first use; being static synchronized, concurrent first
    * calls build only one.
    */
   public static synchronized OrcaService getInstance() {
      if (instance == null) {
         instance = new OrcaService("ViaccessOrcaService");
      }

      return instance;
   }

   /**
    * Sends an empty request as method 0 and builds an OperationManager from the address string in
    * the reply. Any service error is only printed, and it or an unreadable reply gives null.
    */
   public OperationManager getOperationManager() {
      AlignedParcel request = new AlignedParcel();
      AlignedParcel reply = null;

      try {
         reply = this.sendCall(request, "ITeiViaccessOrcaService", "GetOperationManager", 0);
      } catch (ServiceException e) {
         e.printStackTrace();
      }

      if (reply != null) {
         String address;
         try {
            address = reply.readString();
            return new OperationManager(address);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return null;
   }

   /**
    * The reply holds an int count and then that many strings; for example, a count of 2 reads two
    * strings into the list. An underflow while reading returns the empty collection.
    */
   public ArrayList getSoidList(int handle) throws NotFoundException, RemoteErrorException {
      AlignedParcel request = new AlignedParcel();
      request.writeInt(handle);
      AlignedParcel reply = null;

      try {
         reply = this.sendCall(request, "ITeiViaccessOrcaService", "GetSoidResult", 2);
      } catch (ServiceException e) {
         // Only codes 603 and 605 are mapped. Any other code is dropped with reply still null, so
         // an empty collection comes back; the other handle getters follow the same rule.
         if (e.errorCode == 603) {
            throw new NotFoundException(e.getMessage());
         }

         if (e.errorCode == 605) {
            throw ServiceException.remoteError(e.getMessage());
         }
      }

      ArrayList collection = new ArrayList();
      JSONObject response = new JSONObject();
      if (reply != null) {
         try {
            ArrayList list = new ArrayList();

            int count = reply.readInt();
            for(int i = 0; i < count; ++i) {
               list.add(reply.readString());
            }

            // The list is also serialized through Gson into a JSON array stored under soidList in
            // a local object. A result that is not an array throws; the exception is caught and
            // the empty collection is returned instead of the list.
            Gson serializer = new Gson();
            Class type = list.getClass();
            JsonTreeWriter writer = new JsonTreeWriter();
            serializer.toJson(list, type, writer);
            JsonElement node = writer.get();
            if (node instanceof JsonArray) {
               String arr = ((JsonArray)node).toString();
               response.put("soidList", new JSONArray(arr));
            } else {
               throw new IllegalStateException("This is not a JSON Array.");
            }

            return list;
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      return collection;
   }

   /**
    * Returns the one string in the reply to method 4. It gives null on an unmapped service error,
    * an underflow, or a stored size of 0.
    */
   public String getString(int handle) throws NotFoundException, RemoteErrorException {
      AlignedParcel request = new AlignedParcel();
      request.writeInt(handle);
      AlignedParcel reply = null;

      try {
         reply = this.sendCall(request, "ITeiViaccessOrcaService", "GetStringResult", 4);
      } catch (ServiceException e) {
         if (e.errorCode == 603) {
            throw new NotFoundException(e.getMessage());
         }

         if (e.errorCode == 605) {
            throw ServiceException.remoteError(e.getMessage());
         }
      }

      if (reply != null) {
         try {
            return reply.readString();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      return null;
   }

   /**
    * The reply to method 33 is read as an int, a string, two shorts and an int, then three codes,
    * each checked against resolver group 4.
    */
   public ActivationStateInfo getActivationState(int handle) throws NotFoundException, RemoteErrorException {
      AlignedParcel request = new AlignedParcel();
      request.writeInt(handle);
      AlignedParcel reply = null;

      try {
         reply = this.sendCall(request, "ITeiViaccessOrcaService", "GetTerminalActivationStateInfoResult", 33);
      } catch (ServiceException e) {
         if (e.errorCode == 603) {
            throw new NotFoundException(e.getMessage());
         }

         if (e.errorCode == 605) {
            throw ServiceException.remoteError(e.getMessage());
         }
      }

      if (reply != null) {
         try {
            ActivationStateInfo info = new ActivationStateInfo();
            // These reads sit outside the per-code try blocks, so an underflow here abandons the
            // whole parse and returns null.
            reply.readInt();
            reply.readString();
            reply.readShort();
            reply.readShort();
            reply.readInt();

            // Each of the following values must be a known enum code.
            try {
               // The value is accepted once code(values[index]) equals it. If the group's codes
               // were 0, 1 and 2 and the value were 5, index would reach 3; the exception would be
               // thrown and only printed, and parsing would go on with the next field.
               int value = reply.readInt();
               int[] values = ValueTypeResolver.values(4);
               int index = 0;
               while (true) {
                  if (index >= values.length) {
                     throw new Exception("Unsupported enum value:" + value);
                  }
                  if (ValueTypeResolver.code(values[index]) == value) {
                     break;
                  }
                  index++;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            try {
               int value = reply.readInt();
               int[] values = ValueTypeResolver.values(4);
               int index = 0;
               while (true) {
                  if (index >= values.length) {
                     throw new Exception("Unsupported enum value:" + value);
                  }
                  if (ValueTypeResolver.code(values[index]) == value) {
                     break;
                  }
                  index++;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            try {
               int value = reply.readInt();
               int[] values = ValueTypeResolver.values(4);
               int index = 0;
               while (true) {
                  if (index >= values.length) {
                     throw new Exception("Unsupported enum value:" + value);
                  }
                  if (ValueTypeResolver.code(values[index]) == value) {
                     break;
                  }
                  index++;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            return info;
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      return null;
   }

   /**
    * The reply to method 39 starts with two codes, checked against resolver groups 4 and 5. Six
    * entries follow, each made of two shorts, an int, two shorts, an int, a connection-state code
    * and a string.
    */
   public NetworkStateInfo getNetworkState(int handle) throws NotFoundException, RemoteErrorException {
      AlignedParcel request = new AlignedParcel();
      request.writeInt(handle);
      AlignedParcel reply = null;

      try {
         reply = this.sendCall(request, "ITeiViaccessOrcaService", "GetTerminalNetworkStateInfoResultEx", 39);
      } catch (ServiceException e) {
         if (e.errorCode == 603) {
            throw new NotFoundException(e.getMessage());
         }

         if (e.errorCode == 605) {
            throw ServiceException.remoteError(e.getMessage());
         }
      }

      if (reply != null) {
         try {
            NetworkStateInfo info = new NetworkStateInfo();

            try {
               int value = reply.readInt();
               int[] values = ValueTypeResolver.values(4);
               int index = 0;
               while (true) {
                  if (index >= values.length) {
                     throw new Exception("Unsupported enum value:" + value);
                  }
                  if (ValueTypeResolver.code(values[index]) == value) {
                     break;
                  }
                  index++;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            try {
               int value = reply.readInt();
               // The second code is looked up in group 5, not 4.
               int[] values = ValueTypeResolver.values(5);
               int index = 0;
               while (true) {
                  if (index >= values.length) {
                     throw new Exception("Unsupported enum value:" + value);
                  }
                  if (ValueTypeResolver.code(values[index]) == value) {
                     break;
                  }
                  index++;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            // Six entries with the same layout follow.
            reply.readShort();
            reply.readShort();
            reply.readInt();
            reply.readShort();
            reply.readShort();
            reply.readInt();

            try {
               // An exception from ConnectionState.fromCode is printed and skipped so that later
               // entries still parse. An underflow in the plain reads around it aborts the parse
               // to null.
               ConnectionState.fromCode(reply.readInt());
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            reply.readString();
            reply.readShort();
            reply.readShort();
            reply.readInt();
            reply.readShort();
            reply.readShort();
            reply.readInt();

            try {
               ConnectionState.fromCode(reply.readInt());
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            reply.readString();
            reply.readShort();
            reply.readShort();
            reply.readInt();
            reply.readShort();
            reply.readShort();
            reply.readInt();

            try {
               ConnectionState.fromCode(reply.readInt());
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            reply.readString();
            reply.readShort();
            reply.readShort();
            reply.readInt();
            reply.readShort();
            reply.readShort();
            reply.readInt();

            try {
               ConnectionState.fromCode(reply.readInt());
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            reply.readString();
            reply.readShort();
            reply.readShort();
            reply.readInt();
            reply.readShort();
            reply.readShort();
            reply.readInt();

            try {
               ConnectionState.fromCode(reply.readInt());
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            reply.readString();
            reply.readShort();
            reply.readShort();
            reply.readInt();
            reply.readShort();
            reply.readShort();
            reply.readInt();

            try {
               ConnectionState.fromCode(reply.readInt());
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            reply.readString();
            return info;
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      return null;
   }

   /**
    * The reply to method 8 holds a class count, then for each class an item count, that many
    * strings and six address values. For example, a count of 1 with an item count of 2 reads two
    * ints, two strings, then four shorts and two ints.
    */
   public ArrayList getVcsClasses(int handle) throws NotFoundException, RemoteErrorException {
      AlignedParcel request = new AlignedParcel();
      request.writeInt(handle);
      AlignedParcel reply = null;

      try {
         reply = this.sendCall(request, "ITeiViaccessOrcaService", "GetVcsClassResult", 8);
      } catch (ServiceException e) {
         if (e.errorCode == 603) {
            throw new NotFoundException(e.getMessage());
         }

         if (e.errorCode == 605) {
            throw ServiceException.remoteError(e.getMessage());
         }
      }

      ArrayList collection = new ArrayList();
      JSONObject response = new JSONObject();
      if (reply != null) {
         try {
            ArrayList list = new ArrayList();

            int count = reply.readInt();
            for(int i = 0; i < count; ++i) {
               VcsClass vc = new VcsClass();
               // Each entry gets fresh, empty source and target Address objects.
               vc.source = new Address();
               vc.target = new Address();
               ArrayList arrayList = new ArrayList();

               int itemCount = reply.readInt();
               for(int j = 0; j < itemCount; ++j) {
                  arrayList.add(reply.readString());
               }

               // Target address values, then source address values; they are not kept.
               reply.readShort();
               reply.readShort();
               reply.readInt();
               reply.readShort();
               reply.readShort();
               reply.readInt();
               list.add(vc);
            }

            // Serialized under vcsClassList in a local JSON object, as for soid lists. A failure
            // here returns the empty collection.
            Gson serializer = new Gson();
            Class type = list.getClass();
            JsonTreeWriter writer = new JsonTreeWriter();
            serializer.toJson(list, type, writer);
            JsonElement node = writer.get();
            if (node instanceof JsonArray) {
               String arr = ((JsonArray)node).toString();
               response.put("vcsClassList", new JSONArray(arr));
            } else {
               throw new IllegalStateException("This is not a JSON Array.");
            }

            return list;
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      return collection;
   }

   /**
    * The reply to method 28 is read as a string, an int, a string and five ints in that order, and
    * an empty VersionInfo is returned. An underflow anywhere gives null.
    */
   public VersionInfo getVersionInfo(int handle) throws NotFoundException, RemoteErrorException {
      AlignedParcel request = new AlignedParcel();
      request.writeInt(handle);
      AlignedParcel reply = null;

      try {
         reply = this.sendCall(request, "ITeiViaccessOrcaService", "GetVersionInfoResult", 28);
      } catch (ServiceException e) {
         if (e.errorCode == 603) {
            throw new NotFoundException(e.getMessage());
         }

         if (e.errorCode == 605) {
            throw ServiceException.remoteError(e.getMessage());
         }
      }

      if (reply != null) {
         try {
            VersionInfo info = new VersionInfo();
            reply.readString();
            reply.readInt();
            reply.readString();
            reply.readInt();
            reply.readInt();
            reply.readInt();
            reply.readInt();
            reply.readInt();
            return info;
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      return null;
   }

   /**
    * Constructor taking a name, used by getInstance; the name is passed straight to ToiProxy.
    */
   public OrcaService(String s) {
      super(s);
   }
}
