/*
 * Value holder for the device's CAS details: chip id, unique address, network, activation and
 * version state, and three lists. equals compares the eight fields in declaration order through
 * NullChecks.areEqual and stops at the first mismatch. hashCode accepts null in every field and
 * counts it as 0. toString prints every field under the label "CASInfo".
 */
package app.player;

import java.util.List;

import app.ipc.ActivationStateInfo;
import app.ipc.NetworkStateInfo;
import app.ipc.VersionInfo;
import checks.NullChecks;

public final class CasInfo {
   public final String chipId;
   public final String uniqueAddress;
   public final NetworkStateInfo networkState;
   public final ActivationStateInfo activationState;
   public final VersionInfo versionInfo;
   /**
    * The three lists are raw types, so their element types are not fixed here. Equality and
    * hashing use each list's own equals and hashCode, so both element order and element values
    * count.
    */
   public final List soids;
   public final List soidLabels;
   public final List classes;

   public CasInfo(String chipId, String uniqueAddress, NetworkStateInfo networkState, ActivationStateInfo activationState, VersionInfo versionInfo, List soids, List soidLabels, List classes) {
      this.chipId = chipId;
      this.uniqueAddress = uniqueAddress;
      this.networkState = networkState;
      this.activationState = activationState;
      this.versionInfo = versionInfo;
      this.soids = soids;
      this.soidLabels = soidLabels;
      this.classes = classes;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof CasInfo)) {
         return false;
      } else {
         // A mismatch in any one of the eight fields makes the objects unequal.
         CasInfo info = (CasInfo)other;
         if(!NullChecks.areEqual((Object)this.chipId, (Object)info.chipId)) {
            return false;
         } else if(!NullChecks.areEqual((Object)this.uniqueAddress, (Object)info.uniqueAddress)) {
            return false;
         } else if(!NullChecks.areEqual((Object)this.networkState, (Object)info.networkState)) {
            return false;
         } else if(!NullChecks.areEqual((Object)this.activationState, (Object)info.activationState)) {
            return false;
         } else if(!NullChecks.areEqual((Object)this.versionInfo, (Object)info.versionInfo)) {
            return false;
         } else if(!NullChecks.areEqual(this.soids, info.soids)) {
            return false;
         } else if(!NullChecks.areEqual(this.soidLabels, info.soidLabels)) {
            return false;
         } else {
            return NullChecks.areEqual(this.classes, info.classes);
         }
      }
   }

   @Override
   public final int hashCode() {
      // none is just the 0 that a null classes list adds at the end.
      int none = 0;
      String chipId = this.chipId;
      // Each field's hash is added and the sum multiplied by 31, except the last field, which is
      // only added. For example, chipId hash 1 with all other fields null gives 1*31^7 =
      // 27512614111, which wraps around within int arithmetic.
      int result = (chipId == null ? 0 : chipId.hashCode()) * 31;
      String uniqueAddress = this.uniqueAddress;
      result = (result + (uniqueAddress == null ? 0 : uniqueAddress.hashCode())) * 31;
      NetworkStateInfo networkState = this.networkState;
      result = (result + (networkState == null ? 0 : networkState.hashCode())) * 31;
      ActivationStateInfo activationState = this.activationState;
      result = (result + (activationState == null ? 0 : activationState.hashCode())) * 31;
      VersionInfo versionInfo = this.versionInfo;
      result = (result + (versionInfo == null ? 0 : versionInfo.hashCode())) * 31;
      List soids = this.soids;
      result = (result + (soids == null ? 0 : soids.hashCode())) * 31;
      List soidLabels = this.soidLabels;
      result = (result + (soidLabels == null ? 0 : soidLabels.hashCode())) * 31;
      List classes = this.classes;
      // A null classes list adds 0, like the other null fields.
      return result + (classes != null ? classes.hashCode() : none);
   }

   @Override
   public final String toString() {
      return "CASInfo(chipId=" + this.chipId + ", uniqueAddress=" + this.uniqueAddress + ", networkState=" + this.networkState + ", activationState=" + this.activationState + ", versionInfo=" + this.versionInfo + ", soids=" + this.soids + ", soidLabels=" + this.soidLabels + ", classes=" + this.classes + ")";
   }
}
