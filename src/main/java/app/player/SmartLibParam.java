/*
 * Key and value pair for SmartLib, equal when both strings match.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

public final class SmartLibParam {
   public final String key;
   public final String value;

   public SmartLibParam(String key, String value) {
      this.key = key;
      this.value = value;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof SmartLibParam)) {
         return false;
      } else {
         SmartLibParam param = (SmartLibParam)other;
         if(!Intrinsics.areEqual(this.key, param.key)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.value, param.value);
         }
      }
   }

   @Override
   public final int hashCode() {
      // key and value are both dereferenced, so neither may be null here. For example, key hash 1
      // and value hash 2 give 2 + 1*31 = 33.
      return this.value.hashCode() + this.key.hashCode() * 31;
   }

   @Override
   public final String toString() {
      return "SmartLibParam(key=" + this.key + ", value=" + this.value + ")";
   }
}
