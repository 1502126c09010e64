/*
 * Value holder for DRM settings: the DRM system, a license URL and optional custom data. Equality
 * compares all three fields, and the hash combines them with a 31 multiplier.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

public final class DrmInfo {
   public final String system;
   public final String laUrl;
   public final String customData;

   public DrmInfo(String system, String laUrl, String customData) {
      this.system = system;
      this.laUrl = laUrl;
      this.customData = customData;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof DrmInfo)) {
         return false;
      } else {
         DrmInfo info = (DrmInfo)other;
         if(!Intrinsics.areEqual(this.system, info.system)) {
            return false;
         } else if(!Intrinsics.areEqual(this.laUrl, info.laUrl)) {
            // Fields are compared in declaration order, and the first mismatch returns false.
            return false;
         } else {
            return Intrinsics.areEqual(this.customData, info.customData);
         }
      }
   }

   @Override
   public final int hashCode() {
      // system is dereferenced directly, so it must be non-null here. laUrl goes through
      // Objects.hashCode, and a null customData contributes 0.
      int result = (this.system.hashCode() * 31 + Objects.hashCode(this.laUrl)) * 31;
      String customData = this.customData;
      int customHash;
      if(customData == null) {
         customHash = 0;
      } else {
         customHash = customData.hashCode();
      }

      // For example, system hash 2, null laUrl and customData hash 5 give (2*31+0)*31+5 = 1927.
      return result + customHash;
   }

   @Override
   public final String toString() {
      return "DrmInfo(system=" + this.system + ", laurl=" + this.laUrl + ", customData=" + this.customData + ")";
   }
}
