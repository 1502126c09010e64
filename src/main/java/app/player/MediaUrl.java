/*
 * Value holder for one playable source: a required URL, a video type code, optional DRM and
 * SmartLib metadata, and an optional start position. equals compares all five fields, and hashCode
 * combines them with a 31 multiplier.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

public final class MediaUrl {
   public final String url;
   public final int videoType;
   public final DrmInfo drm;
   public final SmartLibMetadata smartLibMetadata;
   /**
    * Boxed, so it can be null. A null position adds 0 to the hash and equals only another null.
    */
   public final Long initialPosition;

   public MediaUrl(String url, int videoType, DrmInfo drm, SmartLibMetadata smartLibMetadata, Long initialPosition) {
      // url is the only field checked on construction, and a null url throws here.
      Intrinsics.checkNotNullParameter(url, "url");
      this.url = url;
      this.videoType = videoType;
      this.drm = drm;
      this.smartLibMetadata = smartLibMetadata;
      this.initialPosition = initialPosition;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof MediaUrl)) {
         return false;
      } else {
         MediaUrl mediaUrl = (MediaUrl)other;
         if(!Intrinsics.areEqual(this.url, mediaUrl.url)) {
            return false;
         } else if(this.videoType != mediaUrl.videoType) {
            return false;
         } else if(!Intrinsics.areEqual(this.drm, mediaUrl.drm)) {
            return false;
         } else if(!Intrinsics.areEqual(this.smartLibMetadata, mediaUrl.smartLibMetadata)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.initialPosition, mediaUrl.initialPosition);
         }
      }
   }

   @Override
   public final int hashCode() {
      // videoType is added before the sum is multiplied, unlike the fields after it. For example,
      // url hash 1, videoType 2 and the rest null give (2+31)*31 = 1023, then 31713, then 983103
      // as the final result.
      int result = (Integer.hashCode(this.videoType) + this.url.hashCode() * 31) * 31;
      DrmInfo drm = this.drm;
      result = (result + (drm == null ? 0 : drm.hashCode())) * 31;
      SmartLibMetadata metadata = this.smartLibMetadata;
      result = (result + (metadata == null ? 0 : metadata.hashCode())) * 31;
      Long position = this.initialPosition;
      return result + (position != null ? position.hashCode() : 0);
   }

   @Override
   public final String toString() {
      return "MediaUrl(url=" + this.url + ", videoType=" + this.videoType + ", drm=" + this.drm + ", smartLibMetadata=" + this.smartLibMetadata + ", initialPosition=" + this.initialPosition + ")";
   }
}
