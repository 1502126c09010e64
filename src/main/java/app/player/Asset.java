/*
 * Immutable value holder for an asset's id, title, image and type, with field-by-field equality, a
 * hash built with a 31 multiplier and a readable toString. Two Assets are equal only when all four
 * fields match, with null matching null.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

public final class Asset {
   public final String id;
   public final String title;
   public final String image;
   public final String type;

   public Asset(String id, String title, String image, String type) {
      this.id = id;
      this.title = title;
      this.image = image;
      this.type = type;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof Asset)) {
         return false;
      } else {
         Asset asset = (Asset)other;
         // Fields are compared in declaration order, and the first mismatch returns false.
         if(!Intrinsics.areEqual(this.id, asset.id)) {
            return false;
         } else if(!Intrinsics.areEqual(this.title, asset.title)) {
            return false;
         } else if(!Intrinsics.areEqual(this.image, asset.image)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.type, asset.type);
         }
      }
   }

   /**
    * Fields fold in the order id, title, image, type. For example, id hash 1, null title and
    * image, and type hash 2 give ((1*31+0)*31+0)*31+2 = 29793.
    */
   @Override
   public final int hashCode() {
      // id and type are dereferenced directly, so both must be non-null here. title and image go
      // through Objects.hashCode.
      return this.type.hashCode() + ((this.id.hashCode() * 31 + Objects.hashCode(this.title)) * 31 + Objects.hashCode(this.image)) * 31;
   }

   @Override
   public final String toString() {
      return "Asset(id=" + this.id + ", title=" + this.title + ", image=" + this.image + ", type=" + this.type + ")";
   }
}
